/*
 * Builds a pinyin spelling of a string one UTF-16 char at a time. It uses a single output format,
 * configured in the constructor and reused for every call.
 */
package com.meizu.lifekit.a8.device.util;

import android.util.Log;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音, for sorting song titles: each Chinese character becomes its (first) pinyin
 * reading in lower case without tone, every other character stays as it is.
 */
public class CharacterParser {
    private static final String TAG = CharacterParser.class.getSimpleName();
    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    public CharacterParser() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 女 comes out as "nv".
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** 例如 "周杰伦 Jay" → "zhoujielun Jay"; null gives "". */
    public String getSelling(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder selling = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                // pinyin4j returns null for a char that is not a Chinese character, and several
                // readings for a character that has more than one; only the first reading is kept.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                Log.e(TAG, "pinyin format: " + e);
            }
            selling.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return selling.toString();
    }
}
