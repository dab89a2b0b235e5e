/*
 * Builds a play report (type 1) for one song: the source, the waiting time, the stream URL as hex,
 * the last CDN IP and two error values. The song and singer ids are kept in fields and added by
 * the EndBuildXml overrides, so they are written just before the base class finishes the XML.
 */
package com.ixderex.statistics;

import com.ixderex.music.model.Music;
import com.ixderex.statistics.storage.CdnIpProvider;
import com.ixderex.utils.TextUtil;

public class PlayInfoStatics extends StatisticsXmlBuilder {
    public static final String TAG = "PlayInfoStatics";

    private String singerId = "";
    private String songId   = "";

    public PlayInfoStatics(Music info, long waitingTime, int from, String url, int errCode, int cdnIsWrong) {

        super(1);
        // Set before EndBuildXml runs below, because the overrides read these fields.
        setSongID(info.mId);
        setSingerId(info.mArtistId);
        addValue("reportType", 1L);
        addValue("from", from);
        addValue("time", waitingTime);
        addValue("streamurl", toHexString(url));
        addValue("cdnip", CdnIpProvider.getInstance().getLastCdnIp());
        // err gets errCode, while errcode gets cdnIsWrong.
        addValue("err", errCode);
        addValue("errcode", cdnIsWrong);

        StatisticsLog.logDebug("FROM_TAG", "from in PlayInfoStatics = " + from);

        EndBuildXml(true);
    }

    @Override
    public void EndBuildXml(boolean writeFromTag) {
        addValue("songid", songId);
        addValue("singerid", singerId);
        super.EndBuildXml(writeFromTag);
        StatisticsLog.logInfo(TAG, "PlayReporter" + " EndBuildXml():" + getStringBuffer().toString());
    }

    @Override
    public void EndBuildXmlNotPush() {
        addValue("songid", songId);
        addValue("singerid", singerId);
        super.EndBuildXmlNotPush();
    }

    public void setSingerId(String id) {
        singerId = id;
    }

    public void setSongID(String Id) {
        songId = Id;
    }

    /**
     * Returns "" for a null or empty URL or on any exception; otherwise two lowercase hex digits
     * per byte of the URL.
     */
    public String toHexString(String needCompressURL) {
        String revisedURL = "";
        if (TextUtil.isEmpty(needCompressURL))
            return revisedURL;

        needCompressURL = "" + needCompressURL;
        byte[] tempBytes = needCompressURL.getBytes();
        if (null != tempBytes && tempBytes.length != 0) {
            try {
                revisedURL = CompressUtil.bytesToHex(tempBytes);
                StatisticsLog.logDebug("PlayInfoStatics", "压缩后的：" + revisedURL);

                if (TextUtil.isEmpty(revisedURL))
                    revisedURL = "";

            } catch (Exception e) {
                e.printStackTrace();
                StatisticsLog.logError("PlayInfoStatics", e.toString());
                return "";
            }
        }
        return revisedURL;
    }
}
