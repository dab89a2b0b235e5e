/*
 * Parses timed lyric text in LRC style into a list of LyricSentence entries sorted by start time,
 * and serves them by index. Text comes from the String constructor, from init(String), or from
 * init(File), which reads the file as UTF-8 and then calls init(String). Each line goes through
 * parseLine, which splits bracket tags from the text and turns each tag into a time or an offset.
 * After parsing, every sentence ends one ms before the next one starts. A weakly held
 * ParserHandler is told of start, failure and, from init(File), completion; if that handler is
 * gone, nothing is parsed.
 */
package com.ixderex.music.model;

import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lyric {
    private static final String   TAG          = "Lyric";

    public static final String    OFFSET       = "offset";
    public static final String    BY           = "by";
    public static final String    AL           = "al";
    public static final String    TI           = "ti";
    public static final String    AR           = "ar";
    /**
     * Lazily matches the text between each [ and the next ], without the brackets;
     * "[00:12.34][ar:x]" yields "00:12.34" and then "ar:x".
     */
    private static final Pattern  pattern      = Pattern.compile("(?<=\\[).*?(?=\\])");

    private ArrayList<LyricSentence> mSentences   = null;
    private long                  mAudioId     = -1;
    private File                  mLyricFile;
    private String                mLyricFilePath;
    private WeakReference<ParserHandler> mParserHandler;

    /**
     * Set by parseTime from an offset tag on a line that has text, and only while it is still 0;
     * adjustTime adds to this value rather than to mOffset.
     */
    private int                   mOverallOffset   = 0;
    /**
     * Set through setOffset, either from a bare offset line in parseLine or from adjustTime; this
     * class only stores and returns it.
     */
    public int                   mOffset          = 0;

    /**
     * -1 means no current sentence; isFirst treats it as first.
     */
    private int                   mCurrentIndex    = -1;
    /**
     * Read as seconds: init(String) turns it into the last sentence's end time as
     * mDuration*1000+1000, and 0 means no end.
     */
    private long                  mDuration;

    // 是否初始化完成
    private boolean               initDone         = false;

    public Lyric(WeakReference<ParserHandler> handler) {
        super();
        mSentences = new ArrayList<LyricSentence>();
        mParserHandler = handler;
    }

    /**
     * Parses at once; initDone becomes true even when init returned early or reported an error.
     */
    public Lyric(String content, WeakReference<ParserHandler> handler) {
        super();
        mSentences = new ArrayList<LyricSentence>();
        mParserHandler = handler;
        init(content);
        initDone = true;
    }

    /**
     * The new offset is relative to mOverallOffset, so calls do not pile up: with mOverallOffset
     * 0, two calls of adjustTime(200) leave mOffset at 200.
     */
    public void adjustTime(int offset) {
        if (mSentences.size() == 1) {
            return;
        }
        setOffset(mOverallOffset + offset);
    }

    /**
     * mSentences is set to null only when it held sentences; an empty list is kept.
     */
    public void clear() {
        mLyricFile = null;
        mLyricFilePath = null;
        mParserHandler = null;
        if (mSentences != null && !mSentences.isEmpty()) {
            mSentences.clear();
            mSentences = null;
        }
    }

    /**
     * Splits on ':' or '.' and returns milliseconds, or -1 for metadata tags, malformed numbers or
     * out-of-range parts; "01:02.50" gives 62500.
     */
    private long parseTime(String timestr) {
        long Duration = -1;
        String[] times = timestr.split("\\:|\\.");
        if (times.length < 2) {
            Duration = -1;
        } else if (times.length == 3) {// 时间戳精确到 ms
            try {
                int min = Integer.parseInt(times[0]);
                int sec = Integer.parseInt(times[1]);
                int mil = Integer.parseInt(times[2]);
                if (min < 0 || sec < 0 || sec >= 60 || mil < 0 || mil > 999) {
                    throw new RuntimeException("数字不合法!");
                }
                // Fractions below 100 are read as hundredths: ".50" gives mil 50, which becomes
                // 500 ms.
                if (mil < 100) {
                    mil *= 10;
                }
                Duration = (min * 60 + sec) * 1000L + mil;
            } catch (Exception e1) {
                Duration = -1;
            }
        } else if (times.length == 2) {
            try {
                // "offset:300" splits into ["offset","300"]; only the first such tag is taken,
                // because the check needs mOverallOffset still at 0.
                if (mOverallOffset == 0 && times[0].equalsIgnoreCase(OFFSET)) {
                    mOverallOffset = Integer.parseInt(times[1]);
                    LogUtil.d(TAG, "++++the offset is：" + mOverallOffset);
                    Duration = -1;
                } else if (times[0].equalsIgnoreCase(AR)) {// 艺人
                    Duration = -1;
                } else if (times[0].equalsIgnoreCase(TI)) {// 歌名
                    Duration = -1;
                } else if (times[0].equalsIgnoreCase(AL)) {// 专集
                    Duration = -1;
                } else if (times[0].equalsIgnoreCase(BY)) {// 作者
                    Duration = -1;
                } else {
                    int min = Integer.parseInt(times[0]);
                    int sec = Integer.parseInt(times[1]);
                    if (min < 0 || sec < 0 || sec >= 60) {
                        throw new RuntimeException("数字不合法!");
                    }
                    // Two-part times have no fraction: "02:05" gives 125000 ms.
                    Duration = (sec + min * 60) * 1000L;
                }
            } catch (Exception e2) {
                Duration = -1;
            }
        }
        return Duration;
    }

    /**
     * Returns Integer.MAX_VALUE when the tag is not "offset:N"; a non-numeric N makes parseInt
     * throw, and the catch in parseLine absorbs it.
     */
    private int parseOffset(String timestr) {
        int offset = Integer.MAX_VALUE;
        String[] times = timestr.split("\\:");
        if (times.length == 2 && times[0].equalsIgnoreCase(OFFSET)) {
            offset = Integer.parseInt(times[1]);
            LogUtil.d(TAG, "整体的偏移量：" + offset);
        }
        return offset;
    }

    /**
     * Collects tags that sit next to each other into timeList and makes one LyricSentence per
     * valid time for the text that follows them; text that appears between tags closes the current
     * group.
     */
    private void parseLine(String line) {
        if (line.equals("")) {
            return;
        }
        final Matcher matcher = pattern.matcher(line);
        List<String> timeList = new ArrayList<String>();
        int preTimeEnd = -1;
        int preTagLen = -1;
        while (matcher.find()) {
            String tag = matcher.group();
            int timeStart = line.indexOf("[" + tag + "]");
            // Example "[00:01.00]A[00:02.00]B": the second tag starts at 11, and 11-0 exceeds 8+2,
            // so "A" is added at 1000 ms before "00:02.00" starts a new group that later gets "B".
            if (preTimeEnd != -1 && timeStart - preTimeEnd > (preTagLen + 2)) {
                // 如果上一个时间戳与这个时间戳没有紧挨着，则说时间上一个时间戳包含多个时间戳
                String content = line.substring(preTimeEnd + preTagLen + 2, timeStart);
                for (String temptime : timeList) {
                    long t = parseTime(temptime);
                    if (t != -1) {
                        mSentences.add(new LyricSentence(content, t));
                    }
                }
                timeList.clear();
            }
            timeList.add(tag);
            preTimeEnd = timeStart;
            preTagLen = tag.length();
        }
        if (!timeList.isEmpty()) {
            try {
                // Index just past the last "]"; it is capped at the line length so that substring
                // never goes past the end.
                int textStart = preTimeEnd + 2 + preTagLen;
                String content = line.substring((textStart > line.length()) ? line.length()
                        : textStart);

                // With no text after the tags and no overall offset read yet, the tags are only
                // scanned for an offset, so a bare timestamp line then adds no sentence.
                if (content.equals("") && mOverallOffset == 0) {
                    for (String t : timeList) {
                        int offset = parseOffset(t);
                        if (offset != Integer.MAX_VALUE) {
                            setOffset(offset);
                            return;
                        }
                    }
                } else {
                    for (String temptime : timeList) {
                        long t = parseTime(temptime);
                        if (t != -1) {
                            mSentences.add(new LyricSentence(content, t));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public long getAudioId() {
        return mAudioId;
    }

    public int getCurIndex() {
        return mCurrentIndex;
    }

    public int getLines() {
        return mSentences.size();
    }

    public File getLyricFile() {
        return mLyricFile;
    }

    public String getLyricPath() {
        return mLyricFilePath;
    }

    public int getMaxSentence() {
        int index = -1;
        if (mSentences == null || mSentences.isEmpty()) {
            return index;
        }
        index = 0;
        String maxSentence = mSentences.get(0).getContent();
        for (LyricSentence sentence : mSentences) {
            String content = sentence.getContent();
            if (content.length() > maxSentence.length()) {
                maxSentence = content;
            }
            index++;
        }
        return index;
    }

    public int getOffset() {
        return mOffset;
    }

    /**
     * A negative index or an empty or null list gives null; an index past the end gives the last
     * sentence.
     */
    public LyricSentence getSentence(int sentenceIndex) {
        if (sentenceIndex >= 0 && mSentences != null && !mSentences.isEmpty()) {
            if (sentenceIndex >= mSentences.size()) {
                return mSentences.get(mSentences.size() - 1);
            } else {
                return mSentences.get(sentenceIndex);
            }
        }
        return null;
    }

    /**
     * Same clamping as getSentence, but returns an empty string instead of null.
     */
    public String getSentenceContent(int postion) {
        if (postion >= 0 && mSentences != null && !mSentences.isEmpty()) {
            if (postion >= mSentences.size()) {
                return mSentences.get(mSentences.size() - 1).getContent();
            } else {
                return mSentences.get(postion).getContent();
            }
        }
        return "";
    }

    public ArrayList<LyricSentence> getTotalSentences() {
        return mSentences;
    }

    /**
     * Returns without any callback if the handler is missing or collected. onComplete receives
     * this object even when init(String) has already called onError for a file without timed
     * lines, and receives null only if reading the file throws.
     */
    public void init(File lyricFile) {
        if (mParserHandler == null) {
            return;
        }
        ParserHandler parserHandler = mParserHandler.get();
        if (parserHandler == null) {
            return;
        }
        this.mLyricFile = lyricFile;
        // reported to the handler; null when the file could not be read
        Lyric lyric = this;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(lyricFile),
                    "UTF-8"));
            StringBuilder content = new StringBuilder();
            String temp;
            while ((temp = reader.readLine()) != null) {
                temp = new String(temp.getBytes(), "UTF-8");
                content.append(temp).append("\n");
            }
            init(content.toString());
            // Set after init(String) returns, whether or not that call found any sentence.
            initDone = true;
        } catch (Exception e1) {
            LogUtil.d(TAG, e1.toString());
            lyric = null;
        } finally {
            try {
                reader.close();
            } catch (Exception e2) {
                LogUtil.d(TAG, e2.toString());
            }
            reader = null;
        }
        parserHandler.onComplete(lyric);
    }
    
    /**
     * Does nothing for empty text or a missing handler. Otherwise it calls onInit, parses every
     * trimmed line, sorts the result and links end times. Any exception is logged, and the
     * sentences parsed up to that point are kept.
     */
    public void init(String content) {
        if (TextUtil.isEmpty(content)) {
            return;
        }
        if (mParserHandler == null) {
            LogUtil.i(TAG, "ParserLyric mParserHandler is null");
            return;
        }
        ParserHandler parserHandler = mParserHandler.get();
        if (parserHandler == null) {
            LogUtil.i(TAG, "ParserLyric parserHandler is null");
            return;
        }
        LogUtil.i(TAG, "ParserLyric onInit");
        parserHandler.onInit();
        try {
            BufferedReader br = null;
            try {
                // On OutOfMemoryError the method logs and returns without calling onError.
                br = new BufferedReader(new StringReader(content));
            } catch (OutOfMemoryError e) {
                LogUtil.d(TAG, "OutOfMemoryError Lyric Content Length : " + content.length());
                LogUtil.e(TAG, "OutOfMemoryError : " + e.getMessage());
                return;
            }
            String temp;
            while ((temp = br.readLine()) != null) { // 一句一句来
                parseLine(temp.trim());
            }
            br.close();
            // Sorts by start time, since tags from different lines and lines with several
            // timestamps add sentences out of order.
            Collections.sort(mSentences, new Comparator<LyricSentence>() {
                @Override
                public int compare(LyricSentence arg0, LyricSentence arg1) {
                    return (int) (arg0.getFromTime() - arg1.getFromTime());
                }
            });

            if (mSentences.size() == 0) {
                // init(String) passes 0 here when no timed line was found, and end times are then
                // not set.
                parserHandler.onError(0);
                return;
            }
            int count = mSentences.size();
            for (int i = 0; i < count; i++) {
                LyricSentence afterSentence = null;
                if ((i + 1) < count) {
                    afterSentence = mSentences.get(i + 1);
                }
                LyricSentence sentence = mSentences.get(i);
                if (afterSentence != null) {
                    // A sentence ends one ms before the next starts: starts of 1000 and 5000 give
                    // the first an end of 4999.
                    sentence.setToTime(afterSentence.getFromTime() - 1);
                }
            }
            mSentences
                    .get(mSentences.size() - 1)
                    .setToTime(mDuration == 0 ? Long.MAX_VALUE : (mDuration * 1000 + 1000));
        } catch (Exception e) {
            LogUtil.d(TAG, e.toString());
        }
    }

    /**
     * True for an empty list or for an index of 0 or -1.
     */
    public boolean isFirst() {
        return mSentences.size() == 0 || mCurrentIndex <= 0;
    }

    public boolean isInitDone() {
        return initDone;
    }

    /**
     * True for an empty list or when the index is at or past the last sentence.
     */
    public boolean isLast() {
        return mSentences.size() == 0 || mCurrentIndex + 1 >= mSentences.size();
    }

    public void setLyricPath(String path) {
        this.mLyricFilePath = path;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    /**
     * Callbacks for parse progress; each is reached only while the weak reference still holds the
     * handler.
     */
    public interface ParserHandler {

        public static final int ERROR_PARSE_FAIL  = 1;
        public static final int ERROR_PATH_INVALID = 2;

        boolean onComplete(Lyric lyric);

        boolean onError(int error);

        boolean onInit();
    }

}
