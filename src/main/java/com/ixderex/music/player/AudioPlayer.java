/*
 * Extends MediaPlayer with listener setters that take AudioPlayer-typed listeners. Each setter
 * wraps the listener in a MediaPlayer listener that forwards the call with this player, and a null
 * listener clears the callback. The parameter types differ, so these setters overload
 * MediaPlayer's rather than override them. The original setters stay callable, and a later call to
 * either kind replaces the callback set by the other.
 */
package com.ixderex.music.player;

import android.media.MediaPlayer;

/**
 * The streaming players' engine: a MediaPlayer whose info, error, completion and seek callbacks
 * hand back the AudioPlayer itself, so the players' listeners take this type.
 */
public class AudioPlayer extends MediaPlayer {

    public interface OnInfoListener {
        boolean onInfo(AudioPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(AudioPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(AudioPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(AudioPlayer mp);
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        // The listener returns true when it handled the info.
        super.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(AudioPlayer.this, what, extra);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        // Returning false from onError makes MediaPlayer go on to call the completion listener.
        super.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(AudioPlayer.this, what, extra);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Passes AudioPlayer.this rather than mp, so the listener gets this type without a
                // cast.
                listener.onCompletion(AudioPlayer.this);
            }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        super.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(AudioPlayer.this);
            }
        });
    }
}
