/*
 * Holds one lyric line's text and start time; the end time is not known at construction, is set
 * later through setToTime, and stays 0 until then.
 */
package com.ixderex.music.model;

/**
 * One timed line of LRC lyrics: its text and the time span, in ms, in which it is shown.
 */
public class LyricSentence {
    private final String mContent;
    private final long mFromTime;
    private long mToTime;

    public LyricSentence(String content, long fromTime) {
        mContent = content;
        mFromTime = fromTime;
    }

    public String getContent() {
        return mContent;
    }

    public long getFromTime() {
        return mFromTime;
    }

    public void setToTime(long toTime) {
        mToTime = toTime;
    }
}
