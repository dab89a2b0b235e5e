/*
 * Asks the system media scanner to scan one file and passes the path and the resulting media URI
 * to a listener set beforehand.
 */
package com.ixderex.music.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands a saved file to the system media scanner and reports the media row it got.
 */
public class MediaScanner {

    public interface MediaScannerListener {
        void onScanCompleted(String path, Uri uri);
    }

    private final Context mContext;
    /**
     * Read only when a scan completes, so setting or clearing it before then still applies to a
     * scan already started.
     */
    private MediaScannerListener mListener;

    public MediaScanner(Context context) {
        mContext = context;
    }

    public void setMediaScannerListener(MediaScannerListener listener) {
        mListener = listener;
    }

    /**
     * @param mimeType e.g. "audio/mpeg"; null lets the scanner take it from the file extension
     */
    public void scanFile(String path, String mimeType) {
        // Path and type go in as one-element arrays, the shape the static
        // MediaScannerConnection.scanFile takes; the uri given back is null when the file was not
        // added to the media database.
        MediaScannerConnection.scanFile(mContext, new String[]{path}, new String[]{mimeType},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // With no listener set, the result is dropped.
                        if (mListener != null) {
                            mListener.onScanCompleted(path, uri);
                        }
                    }
                });
    }
}
