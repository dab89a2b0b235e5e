/*
 * Holds one audio fingerprint result: an optional Music and an optional PCMInfo, each filled by
 * parse from its own JSON key. calculateMemSize adds the two parts' sizes and counts a missing
 * part as zero.
 */
package com.ixderex.music.audiofp;

import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Music;
import com.ixderex.utils.LogUtil;

import org.json.JSONObject;

class AudioFPResult extends BaseObject {
    private static final String TAG = "AudioFPResult";

    public Music music;
    public PCMInfo pcm;

    public long calculateMemSize() {
        long mem_size = 0;
        mem_size += (music == null) ? 0 : music.calculateMemSize();
        mem_size += (pcm == null) ? 0 : pcm.calculateMemSize();
        return mem_size;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        LogUtil.d(TAG, "parse : " + jsonObj.toString());

        if (jsonObj.has("song")) {
            music = new Music();
            JSONObject jsonSongObj = jsonObj.optJSONObject("song");
            music.parse(jsonSongObj.toString());
        }

        // Parsed after "song", so when both keys are present the songinfo value replaces the
        // earlier Music.
        if (jsonObj.has("songinfo")) {
            music = new Music();
            JSONObject jsonSongObj = jsonObj.optJSONObject("songinfo");
            music.parse(jsonSongObj.toString());
        }

        if (jsonObj.has("pcm")) {
            JSONObject jsonPCMObj = jsonObj.optJSONObject("pcm");
            pcm = new PCMInfo();
            pcm.parse(jsonPCMObj);
        }
    }

    @Override
    public String toString() {
        return "AudioFPResult [music=" + music + ", pcm=" + pcm + "]";
    }
}
