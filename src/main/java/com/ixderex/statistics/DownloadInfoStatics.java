/*
 * Builds a download report (type 2) from a song, its request URL, the size and two error values.
 * It adds the song and artist ids, the user's VIP flag, the fromtag parameter taken from the URL,
 * the URL as hex and the last CDN IP, then the size and the errors. The XML is finished at once,
 * with the from tag written.
 */
package com.ixderex.statistics;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.User;
import com.ixderex.statistics.storage.CdnIpProvider;
import com.ixderex.utils.TextUtil;

public class DownloadInfoStatics extends StatisticsXmlBuilder {
    private final String reportTypeKey    = "reportType";
    public final String Key_cdn            = "cdn";
    public final String Key_cdnip        = "cdnip";

    private final String songIdKey        = "songid";
    private final String singerIdKey    = "singerid";
    private final String songTypeKey    = "songtype";
    private final String timeKey        = "time";

    private final String qualityKey        = "quality";
    private final String highKey        = "high";
    private final String vipKey            = "vip";
    private final String errKey            = "err";
    
    private final String errCodeKey        = "errcode";

    private final String fromKey        = "from";
    private final String fromTagKey        = "fromtag";
    private final String urlKey            = "url";
    private final String speedKey        = "speed";

    private final String sizeKey        = "size";

    private final String streamUrlKey    = "streamurl";
    private final String fUrlKey        = "fURL";
    private final String writeErr2Key    = "writeErr2";
    private final String vipLevelKey    = "vip_level";
    private final String vidKey            = "vid";

    public DownloadInfoStatics(Music mediaInfomation, String url, long size, int err, int errCode) {
        super(2);
        addValue(reportTypeKey, 2L);
        addValue(songIdKey, mediaInfomation.mId);
        addValue(singerIdKey, mediaInfomation.mArtistId);
        User user = SDKEngine.getInstance().getUser();
        // 1 only when SDKEngine holds a user and that user is VIP; no user counts as 0.
        addValue(vipKey, user != null && user.isVip() ? 1 : 0);

        if (null != url && url.lastIndexOf("fromtag=") > 0) {
            String from = url.substring(url.lastIndexOf("fromtag=") + "fromtag=".length());
            int index = from.indexOf("&");
            if (index != -1) {
                from = from.substring(0, index);
            }

            addValue(fromTagKey, from);
        }

        // The whole URL is stored as two hex digits per byte, so the value holds only 0-9 and a-f.
        addValue(streamUrlKey, toHexString(url));
        addValue(Key_cdnip, CdnIpProvider.getInstance().getLastCdnIp());

        addValue(sizeKey, size);
        
        addValue(errKey, err);

        addValue(errCodeKey, errCode);

        StatisticsLog.logDebug("report-download", getStringBuffer().toString());
        EndBuildXml(true);
    }

    /**
     * Returns "" for a null or empty URL and on any exception. Otherwise it returns the hex of the
     * string's bytes in the platform default charset, so "ab" becomes "6162".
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
                StatisticsLog.logDebug("DownloadInfoStatics", "压缩后的：" + revisedURL);

                if (TextUtil.isEmpty(revisedURL))
                    revisedURL = "";

            } catch (Exception e) {
                e.printStackTrace();
                StatisticsLog.logError("DownloadInfoStatics", e.toString());
                return "";
            }
        }
        return revisedURL;
    }

}
