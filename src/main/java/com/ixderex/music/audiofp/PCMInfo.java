/*
 * Holds the PCM description inside a fingerprint result as eleven string fields, each filled by
 * parse from the JSON key of the same name. calculateMemSize gives AudioFPResult its size
 * estimate, which it adds to the Music size.
 */
package com.ixderex.music.audiofp;

import com.ixderex.music.model.BaseObject;

import org.json.JSONObject;

class PCMInfo extends BaseObject{
    public String  version       ; // 根据安卓版本决定，ios用不到此字段
    public String  mode          ; // 字符串类型，MODE_NORMAL表示普通歌曲、MODE_JF表示佳符歌曲，后续此字段扩展
    public String  channel_num   ; // 字符串，声道数，如2
    public String  bit_rate      ; // 字符串，单位：bps 位/秒，用于存储声音按比特
    public String  bgn_time      ; // 字符串，单位：ms，歌曲开始时间
    public String  end_time      ; // 字符串，单位：ms，歌曲结束时间
    public String  pcm_rate      ;
    public String  pcm_offset1   ;
    public String  pcm_offset2   ;
    public String  md5_bgn       ;
    public String  md5_end       ;
    
    @Override
    protected void parse(JSONObject jsonPCM) {
        // optString yields an empty string for a missing key, so after parse every field is
        // non-null even when the object lacks it.
        version     = jsonPCM.optString("version");
        mode        = jsonPCM.optString("mode");
        channel_num = jsonPCM.optString("channel_num");
        bit_rate    = jsonPCM.optString("bit_rate");
        bgn_time    = jsonPCM.optString("bgn_time");
        end_time    = jsonPCM.optString("end_time");
        pcm_rate    = jsonPCM.optString("pcm_rate");
        pcm_offset1 = jsonPCM.optString("pcm_offset1");
        pcm_offset2 = jsonPCM.optString("pcm_offset2");
        md5_bgn     = jsonPCM.optString("md5_bgn");
        md5_end     = jsonPCM.optString("md5_end");
    }

    @Override
    public String toString() {
        return "PCMInfo [version=" + version + ", mode=" + mode
                + ", channel_num=" + channel_num + ", bit_rate=" + bit_rate
                + ", bgn_time=" + bgn_time + ", end_time=" + end_time
                + ", pcm_rate=" + pcm_rate + ", pcm_offset1=" + pcm_offset1
                + ", pcm_offset2=" + pcm_offset2 + ", md5_bgn=" + md5_bgn
                + ", md5_end=" + md5_end + "]";
    }

    /**
     * Counts characters, not bytes, with no per-object overhead; for example, version "4.4", mode
     * "MODE_NORMAL" and nine empty fields give 3 + 11 = 14.
     */
    public long calculateMemSize() {
        long mem_size = 0;
        
        mem_size += (version     == null) ? 0 : version.length();
        mem_size += (mode        == null) ? 0 : mode       .length();
        mem_size += (channel_num == null) ? 0 : channel_num.length();
        mem_size += (bit_rate    == null) ? 0 : bit_rate   .length();
        mem_size += (bgn_time    == null) ? 0 : bgn_time   .length();
        mem_size += (end_time    == null) ? 0 : end_time   .length();
        mem_size += (pcm_rate    == null) ? 0 : pcm_rate   .length();
        mem_size += (pcm_offset1 == null) ? 0 : pcm_offset1.length();
        mem_size += (pcm_offset2 == null) ? 0 : pcm_offset2.length();
        mem_size += (md5_bgn     == null) ? 0 : md5_bgn    .length();
        mem_size += (md5_end     == null) ? 0 : md5_end    .length();

        return mem_size;
    }
}
