/*
 * Static string helpers for zero-padding numbers, emptiness and character-class checks, and
 * joining or cleaning separated lists. isEmpty decides emptiness in one place and is reused by
 * isNumeric and the list helpers, so the literal text "null" is treated like a missing value
 * throughout.
 */
package com.ixderex.utils;

import android.support.annotation.Keep;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class TextUtil {
    /**
     * 把值转成n位数字符串,不足位数时在前面补零
     * 
     * @param value
     *            值
     * @param len
     *            字符串长度
     * @return 数字字符串
     */
    public static String fill0(int value, int len) {
        String sv = String.valueOf(value);
        int offset = len - sv.length();
        // A value already len characters or longer is returned unchanged; fill0(7, 3) prepends two
        // zeros to give "007".
        if (offset > 0)
            for (int i = 0; i < offset; i++)
                sv = "0" + sv;
        return sv;
    }
    
    public static boolean isEmpty(String s) {
        // The text "null" also counts as empty, as produced when a null reference is concatenated
        // into a string.
        return s == null || s.length() == 0 || s.equals("null");
    }
    
    public static boolean isEmpty(StringBuilder sb) {
        return isEmpty(sb.toString());
    }
    
    public static boolean isLetters(String n) {
        // matches() requires the whole string to be ASCII letters, and the + makes an empty string
        // fail.
        Pattern p = Pattern.compile("[a-zA-Z]+");
        Matcher m = p.matcher(n);
        return m.matches();
    }
    
    public static boolean isNumeric(String s) {
        if (isEmpty(s))
            return false;
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts non-ASCII Unicode digits, while a sign or decimal
            // point makes the result false.
            if (!Character.isDigit(s.charAt(i)))
              return false;
        }
        return true;
    }
    
    /**
     * 拼接这些字符串
     */
    public static String joinStrs(String[] strs, String separator) {
        if (strs == null)
            return null;
        
        StringBuilder sb = new StringBuilder();
        for (String s: strs) {
            if (!isEmpty(s))
                sb.append(separator).append(s);
        }
        
        // Each kept item is prefixed by the separator and the first one is then deleted; {"a", "",
        // "b"} with "," builds ",a,b" and returns "a,b", and with no kept items delete clamps to
        // the empty builder and yields an empty string.
        return sb.delete(0, separator.length()).toString();
    }
    
    /**
     * 去掉逗号分隔的各项左右的空白字符,并略去空项
     */
    public static String trimStrs(String str) {
        if (isEmpty(str))
            return "";
        
        String[] strs = str.split(",");
        
        StringBuilder sb = new StringBuilder();
        for (String s: strs) {
            if (!isEmpty(s)) {
                // Every kept item gets a trailing comma, which the final substring removes; " a ,
                // b" gives "a,b".
                sb.append(s.trim()).append(",");
            }
        }
        
        return sb.substring(0, sb.length() - 1);
    }
}
