/*
 * Builds one click report: report type 3, a click id of 0 and the code of the clicked item, and
 * the XML is finished at once.
 */
package com.ixderex.statistics;

public class ClickStatistics extends StatisticsXmlBuilder{

    private final String clickIdKey        = "clickid";
    private final String clickTypeKey    = "clicktype";      // 点击的标签

    private final String reportTypeKey    = "reportType";

    /**
     * 点击Banner
     */
    public static final int CLICK_BANNER = 1001;
    /**
     * 点击新歌
     */
    public static final int CLICK_NEW_SONG = 1002;
    /**
     * 点击热门歌单
     */
    public static final int CLICK_HOT_FOLDER = 1003;
    /**
     * 点击每日推荐
     */
    public static final int CLICK_DAILY_RECOMMOND = 1004;
    /**
     * 点击歌曲分类
     */
    public static final int CLICK_CATEGORY = 1005;
    /**
     * 点击歌曲歌手
     */
    public static final int CLICK_SINGER_LIST = 1006;
    
    /**
     * 点击电台
     */
    public static final int CLICK_RADIO = 1007;
    
    /**
     * 打开K歌
     */
    public static final int CLICK_OPEN_KSONG = 5001;
    

    /**
     * clickType takes a CLICK_ code such as CLICK_BANNER (1001), which goes unchanged into the
     * clicktype field.
     */
    public ClickStatistics(int clickType) {
        super(3);
        addValue(reportTypeKey, 3L);
        addValue(clickIdKey, 0L);

        addValue(clickTypeKey, clickType);
        EndBuildXml();
    }
}
