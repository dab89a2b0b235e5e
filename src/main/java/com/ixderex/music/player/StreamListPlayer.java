/*
 * Plays a list of Music items through a StreamPlayer and decides which song comes next when the
 * caller asks for next or previous, or when playback completes. prepare stores the list, the
 * current song and the bitrate, and every later move reuses them, so prepare must run before next,
 * prev or addList. The constructor installs its own completion and music listeners on the player.
 * On completion it first calls the forwarded listener and then prepares the following song by play
 * mode. The music listener keeps the current song up to date. Play mode is kept in preferences, so
 * every instance shares it.
 */
package com.ixderex.music.player;

import android.content.Context;

import com.ixderex.music.helper.PreferencesHelper;
import com.ixderex.music.model.Music;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.List;
import java.util.Random;

public class StreamListPlayer {
    
    private static final String TAG = StreamListPlayer.class.getSimpleName();
    
    public static final int PLAY_MODE_SINGLE = 1;
    
    public static final int PLAY_MODE_LIST = 2;
    
    public static final int PLAY_MODE_RANDOM = 3;
    
    private OnListPrepareListener mListPrepareListener;
    
    /**
     * Preferences key for the play mode, read by getPlayMode and written by setPlayMode.
     */
    private final static String LIST_PLAY_MODE = "list_play_mode";
    
    /**
     * Bitrate from the last prepare, reused by next, prev and auto-advance.
     */
    private String mBitrate;
    
    private Context mContext;
    
    /**
     * Called on every completion before the list advances; it starts as the listener the player
     * held when this object was built.
     */
    private StreamPlayer.OnCompletionListener mCompletionListener;
    
    private StreamPlayer mStreamPlayer;
    
    /**
     * Fixed seed, so each instance yields the same sequence of random picks for the same list and
     * moves.
     */
    private final Random mRandom = new Random(19830901L);
    
    private List<Music> mSongs;
    
    private Music mSong;
    
    private static final String DEFAULT_LISTEN_BITRATE = "MP3-128K-FTD";

    public StreamListPlayer(Context context, StreamPlayer player) {
        mContext = context;
        mStreamPlayer = player;
        
        // Keep the player's existing completion listener so it still hears completions once the
        // next line replaces it.
        mCompletionListener = mStreamPlayer.getOnCompletionListener();
        mStreamPlayer.setOnCompletionListener(new OnCompletionListener());
        mStreamPlayer.setOnMusicListener(new OnMusicListener());
    }

    /**
     * Matches by equal mId, not by object identity. Entries with a null or empty id are skipped.
     * It returns -1 for an empty list, a null target or no match.
     */
    private int indexOf(List<Music> songs, Music target) {
        if (CollectionUtil.isEmpty(songs) || null == target) {
            return -1;
        }
        final int size = songs.size();
        for (int index = 0; index < size; index++) {
            Music song = songs.get(index);
            if (null != song && !TextUtil.isEmpty(song.mId) && song.mId.equals(target.mId)) {
                return index;
            }
        }
        return -1;
    }
    
    /**
     * Wraps at the end: in a 3-song list, index 2 gives 3, which wraps to 0. A song not in the
     * list gives -1 + 1 = 0, the first entry.
     */
    private int nextIndex(List<Music> songs, Music song) {
        int index = indexOf(songs, song) + 1;
        if (index >= mSongs.size()) {
            index = 0;
        }
        return index;
    }
    /**
     * Wraps at the start: index 0 gives -1, which becomes size - 1. A song not in the list gives
     * -2 and also ends at the last entry.
     */
    private int prevIndex(List<Music> songs, Music song) {
        int index = indexOf(songs, song) - 1;
        if (index < 0) {
            index = mSongs.size() - 1;
        }
        return index;
    }
    /**
     * Draws until the pick differs from the current index, so the same song is never chosen twice
     * in a row. If the current song is not in the list, its index is -1 and the first draw is
     * kept.
     */
    private int randomIndex(List<Music> songs, Music song) {
        int size = songs.size();
        // a single song has no other index to pick
        if (size == 1) {
            return 0;
        }
        int index = indexOf(songs, song);
        int value = index;
        while (index == value) {
            value = mRandom.nextInt(size);
        }
        return value;
    }

    /**
     * Appends to the list stored by prepare, which is the caller's own list object, so that list
     * grows too. It throws only when both lists are empty.
     */
    public void addList(List<Music> songs) {
        if (CollectionUtil.isEmpty(mSongs) && CollectionUtil.isEmpty(songs)) {
            throw new IllegalArgumentException("the songs is null");
        }
        mSongs.addAll(songs);
    }

    public long downloadProgress() {
        return mStreamPlayer.downloadProgress();
    }

    public int duration() {
        return mStreamPlayer.duration();
    }

    /**
     * A stored value of zero or less counts as unset and gives PLAY_MODE_LIST. Any value other
     * than 1 or 3 acts as list mode in the switches.
     */
    public int getPlayMode() {
        int mode = PreferencesHelper.getPreferences(mContext).getInt(LIST_PLAY_MODE);
        if (mode <= 0) {
            mode = PLAY_MODE_LIST;
        }
        return mode;
    }

    public Music getSong() {
        return mSong;
    }

    public boolean isPlaying() {
        return mStreamPlayer.isPlaying();
    }
    
    /**
     * Random mode picks another random song; every other mode, single included, steps forward with
     * wrap-around.
     */
    public void next() {
        LogUtil.d(TAG, "next");
        if (CollectionUtil.isEmpty(mSongs)) {
            throw new IllegalArgumentException("StreamListPlayer songs is null");
        }
        switch (getPlayMode()) {
        case PLAY_MODE_RANDOM:
            int index = randomIndex(mSongs, mSong);
            mSong = mSongs.get(index);
            break;
        default:
            index = nextIndex(mSongs, mSong);
            mSong = mSongs.get(index);
            break;
        }
        // Song ids must be decimal strings, or Long.parseLong throws NumberFormatException.
        mStreamPlayer.prepare(Long.parseLong(mSong.mId), mBitrate);
    }

    public void pause() {
        mStreamPlayer.pause();
    }

    public int position() {
        return mStreamPlayer.position();
    }

    public void prepare(List<Music> songs, Music song) {
        prepare(songs, song, DEFAULT_LISTEN_BITRATE);
    }

    /**
     * 播放歌单中指定的歌曲
     * @param songs 歌单
     * @param song 歌曲
     * @param bitrate 播放的品质
     */
    public void prepare(List<Music> songs, Music song, String bitrate) {
        if (CollectionUtil.isEmpty(songs)) {
            throw new IllegalArgumentException("the songs is null");
        }
        if (null == song || TextUtil.isEmpty(song.mId)) {
            throw new IllegalArgumentException("the song is null");
        }
        // The list is kept by reference, not copied.
        mSongs = songs;
        mSong = song;
        mBitrate = bitrate;
        
        mStreamPlayer.prepare(Long.parseLong(song.mId), bitrate);
    }

    public void prepare(List<Music> songs, String songId) {
        prepare(songs, songId, DEFAULT_LISTEN_BITRATE);
    }

    /**
     * Prepares the first song whose mId equals songId. If none matches, it returns without
     * preparing anything or changing any state.
     */
    public void prepare(List<Music> songs, String songId, String bitrate) {
        if (CollectionUtil.isEmpty(songs)) {
            throw new IllegalArgumentException("the songs is null");
        }
        if (TextUtil.isEmpty(songId)) {
            throw new IllegalArgumentException("the song is null");
        }
        
        for (Music song : songs) {
            if (songId.equals(song.mId)) {
                prepare(songs, song, bitrate);
                break;
            }
        }
    }

    /**
     * Mirror of next: random mode picks another random song, and every other mode, single
     * included, steps back with wrap-around.
     */
    public void prev() {
        LogUtil.d(TAG, "prev");
        if (CollectionUtil.isEmpty(mSongs)) {
            throw new IllegalArgumentException("StreamListPlayer songs is null");
        }
        switch (getPlayMode()) {
        case PLAY_MODE_RANDOM:
            int index = randomIndex(mSongs, mSong);
            mSong = mSongs.get(index);
            break;
        default:
            index = prevIndex(mSongs, mSong);
            mSong = mSongs.get(index);
            break;
        }
        mStreamPlayer.prepare(Long.parseLong(mSong.mId), mBitrate);
    }
    
    /**
     * With the list cleared, a later completion skips auto-advance, and next or prev throw until
     * prepare runs again.
     */
    public void release() {
        mSong = null;
        mSongs = null;
        
        mStreamPlayer.release();
    }
    
    /**
     * This also replaces the listener captured from the player in the constructor.
     */
    public void setOnCompletionListener(StreamPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }
    
    public void setOnListPrepareListener(OnListPrepareListener listener) {
        mListPrepareListener = listener;
    }
    
    /**
     * Stored as given, with no range check; getPlayMode maps zero or less back to list mode.
     */
    public void setPlayMode(int mode) {
        PreferencesHelper.getPreferences(mContext).setInt(LIST_PLAY_MODE, mode);
    }
    
    public void start() {
        mStreamPlayer.start();
    }
    
    public void stop() {
        mStreamPlayer.stop();
    }
    
    private class OnCompletionListener implements StreamPlayer.OnCompletionListener {

        /**
         * Forwards first, then moves on. In single mode mSong is unchanged, so the same song is
         * prepared again and repeats. Random and list modes move as next does.
         */
        @Override
        public void onCompletion() {
            LogUtil.d(TAG, "onCompletion");
            if (null != mCompletionListener) {
                mCompletionListener.onCompletion();
            }
            // A released or never-prepared player has no list, so nothing is prepared.
            if (!CollectionUtil.isEmpty(mSongs)) {
                switch (getPlayMode()) {
                case PLAY_MODE_SINGLE:
                    LogUtil.d(TAG, "PLAY_MODE_SINGLE");
                    break;
                case PLAY_MODE_RANDOM:
                    LogUtil.d(TAG, "PLAY_MODE_RANDOM");
                    int index = randomIndex(mSongs, mSong);
                    mSong = mSongs.get(index);
                    break;
                default:
                    LogUtil.d(TAG, "PLAY_MODE_LIST");
                    index = nextIndex(mSongs, mSong);
                    mSong = mSongs.get(index);
                    break;
                }
                if (null != mSong) {
                    mStreamPlayer.prepare(Long.parseLong(mSong.mId), mBitrate);
                }
            }
        }
    }

    public class OnMusicListener implements StreamPlayer.OnMusicListener {

        @Override
        public void onGetMusic(Music song) {
            mSong = song;
            if (null != mListPrepareListener) {
                mListPrepareListener.onPrepare(mSong);
            }
        }
        
    }
    public interface OnListPrepareListener {
        public void onPrepare(Music song);
    }
}
