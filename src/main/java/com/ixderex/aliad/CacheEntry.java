/*
 * Represents one cached ad record, built either from explicit values or from the current row of a
 * database cursor. It carries tracking strings, a start and end time, a type code and click/skip
 * flags. It also maps each stored media address to a local file path under AdUtil's cache
 * directory: MD5Util.encode of the address plus a fixed extension. Third-party impression and
 * click lists are created only on their first add, so their getters return null until then. cid
 * and playTime come from neither constructor and are only set through their setters.
 */
package com.ixderex.aliad;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Keep;

import com.ixderex.utils.MD5Util;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Keep public class CacheEntry {
    /**
     * Filled only by the cursor constructor; entries built from explicit values keep 0.
     */
    private int _id;
    private int aid;
    private long endTime;
    private String dingXiang;
    private String dingXiangMD;
    private int atype;
    private int displayTime;
    private String datu;
    private String xiaotu;
    private String yinpin;
    private String url;
    private int enableClick;
    private int enableSkip;
    private String click;
    private String impression;
    private String event;
    private long startTime;

    private String playstart;
    private String download;

    private int cid;
    private int playTime;

    private List<String> thirdImp;
    private List<String> thirdClk;

    /**
     * The parameter order differs from the field order (click, impression, playstart, event come
     * in their own sequence), so callers must match this signature. _id, dingXiangMD, cid and
     * playTime keep their defaults.
     */
    public CacheEntry(int aid, String dingXiang, String datu, String xiaotu, String yinpin,
            String url, String click, String impression, String playstart, String event,
            String download, long startTime, long endTime, int atype, int displayTime,
            int enableClick, int enableSkip) {
        super();
        this.aid = aid;
        this.dingXiang = dingXiang;
        this.datu = datu;
        this.xiaotu = xiaotu;
        this.yinpin = yinpin;
        this.url = url;
        this.playstart = playstart;
        this.click = click;
        this.impression = impression;
        this.event = event;
        this.download = download;
        this.startTime = startTime;
        this.endTime = endTime;
        this.atype = atype;
        this.displayTime = displayTime;
        this.enableClick = enableClick;
        this.enableSkip = enableSkip;
    }

    /**
     * The cursor must be on a row holding every listed column; each column index is looked up by
     * name on every read.
     */
    public CacheEntry(Cursor c) {
        super();
        this._id = (int) c.getInt((c.getColumnIndex("_id")));
        this.aid = c.getInt(c.getColumnIndex("aid"));
        this.dingXiang = c.getString(c.getColumnIndex("ding_xiang"));
        // Unlike the value constructor, this one also loads dingXiangMD.
        this.dingXiangMD = c.getString(c.getColumnIndex("ding_xiang_md"));
        this.datu = c.getString(c.getColumnIndex("datu"));
        this.xiaotu = c.getString(c.getColumnIndex("xiaotu"));
        this.yinpin = c.getString(c.getColumnIndex("yinpin"));
        this.url = c.getString(c.getColumnIndex("url"));

        this.click = c.getString(c.getColumnIndex("click"));
        this.impression = c.getString(c.getColumnIndex("impression"));
        this.playstart = c.getString(c.getColumnIndex("playstart"));
        this.event = c.getString(c.getColumnIndex("event"));
        this.download = c.getString(c.getColumnIndex("download"));

        this.startTime = c.getLong(c.getColumnIndex("start_time"));
        this.endTime = c.getLong(c.getColumnIndex("end_time"));
        this.atype = c.getInt(c.getColumnIndex("atype"));
        this.displayTime = c.getInt(c.getColumnIndex("display_time"));
        this.enableClick = c.getInt(c.getColumnIndex("enable_click"));
        this.enableSkip = c.getInt(c.getColumnIndex("enable_skip"));

    }

    /**
     * Creates the list on first use; entries keep their insertion order, and duplicates are kept.
     */
    public void addThirdClk(String thirdClk) {
        if (this.thirdClk == null)
            this.thirdClk = new ArrayList<String>();

        this.thirdClk.add(thirdClk);
    }

    public void addThirdImp(String thirdImp) {
        if (this.thirdImp == null)
            this.thirdImp = new ArrayList<String>();

        this.thirdImp.add(thirdImp);
    }

    protected int getAid() {
        return aid;
    }

    protected int getAtype() {
        return atype;
    }

    public String getBigPic(Context context) {
        // Returns null when datu is empty; otherwise it builds cacheDir + separator +
        // MD5Util.encode(datu) + ".jpg". The path is computed, not checked, so the file may not
        // exist yet.
        return TextUtil.isEmpty(datu) ? null : new StringBuilder().append(AdUtil.getCacheDir(context)).append(File.separator)
            .append(MD5Util.encode(datu)).append(".jpg").toString();
    }

    public int getCid() {
        return cid;
    }

    protected String getClick() {
        return click;
    }

    protected String getDatu() {
        return datu;
    }

    protected String getDingXiang() {
        return dingXiang;
    }

    protected String getDingXiangMD() {
        return dingXiangMD;
    }

    public int getDisplayTime() {
        return displayTime;
    }

    protected String getDownload() {
        return download;
    }

    /**
     * Only the exact value 1 counts as enabled; any other number, such as 2 or -1, gives false.
     */
    public boolean getEnableClick() {
        return 1 == enableClick;
    }

    public boolean getEnableSkip() {
        return 1 == enableSkip;
    }

    protected long getEndTime() {
        return endTime;
    }

    protected String getEvent() {
        return event;
    }

    protected int getId() {
        return _id;
    }

    protected String getImpression() {
        return impression;
    }

    public String getMp3(Context context) {
        // Same naming as getBigPic, using yinpin and the ".mp3" extension.
        return TextUtil.isEmpty(yinpin) ? null : new StringBuilder().append(AdUtil.getCacheDir(context)).append(File.separator).append(MD5Util.encode(yinpin))
            .append(".mp3").toString();
    }

    public int getPlayTime() {
        return playTime;
    }

    protected String getPlaystart() {
        return playstart;
    }

    public String getSmallPic(Context context) {
        // Same naming as getBigPic, using xiaotu and the ".png" extension.
        return TextUtil.isEmpty(xiaotu) ? null : new StringBuilder().append(AdUtil.getCacheDir(context)).append(File.separator)
            .append(MD5Util.encode(xiaotu)).append(".png").toString();
    }

    protected long getStartTime() {
        return startTime;
    }

    /**
     * Returns the entry's own list, not a copy, so caller changes show up here; null if
     * addThirdClk was never called.
     */
    public List<String> getThirdClk() {
        return thirdClk;
    }

    public List<String> getThirdImp() {
        return thirdImp;
    }

    public String getUrl() {
        return url;
    }

    protected String getXiaotu() {
        return xiaotu;
    }

    protected String getYinpin() {
        return yinpin;
    }

    /**
     * True only when atype equals 9.
     */
    public boolean isOpeningAd() {
        return 9 == atype;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    /**
     * The only way to change dingXiangMD after construction; the value constructor never sets it.
     */
    protected void setDingXiangMD(String openingDingXiangMD) {
        this.dingXiangMD = openingDingXiangMD;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
