/*
 * Keeps a lazily created shared instance that stores the context from its first creation, and
 * declares the listener type for HD song lists; the class makes no requests itself.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.model.MusicList;

/**
 * Hdmusic
 */
@Keep
public class HDMusicManager {
    private static HDMusicManager instance;
    private Context mContext;

    @SuppressWarnings("unused")
    private HDMusicManager() {

    }

    private HDMusicManager(Context context) {
        mContext = context;
    }

    /**
     * Later calls return the first instance, which keeps the first context even when a different
     * one is passed.
     */
    protected static HDMusicManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HDMusicManager.class) {
                if (instance == null) {
                    instance = new HDMusicManager(context);
                }
            }
        }

        return instance;
    }


    /**
     * hd 歌曲监听
     */
    @Keep
    public interface HDMusicListener {


        /**
         * @param hdMusicList hd 歌曲列表
         */
        void onGetHDMusic(MusicList hdMusicList);

    }
}
