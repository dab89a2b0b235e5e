/*
 * Measures and trims strings by a display width in which chars below 0x80 count 1 and all other
 * chars count 2. length returns the total width, and cutText keeps the longest prefix whose width
 * fits.
 */
package com.meizu.lifekit.utils.common;

public class CharacterLengthUtil {

    public static int length(String str) {
        if(str == null) {
            return 0;
        }
        char[] c = str.toCharArray();
        int len = 0;
        for (int i = 0; i < c.length; i++) {
            len++;
            if (!isLetter(c[i])) {
                len++;
            }
        }
        return len;
    }

    private static boolean isLetter(char c) {
        int k = 0x80;
        // For a char, c / 0x80 is 0 only when c is below 128.
        return c / k == 0 ? true : false;
    }

    public static String cutText(String str, int length) {
        if(str == null) {
            return null;
        }

        char[] c = str.toCharArray();
        int curCount = 0;
        for(int i = 0; i < c.length; i ++) {
            curCount ++;
            if(!isLetter(c[i])) {
                curCount ++;
            }
            if(curCount == length) {
                return String.copyValueOf(c, 0, i + 1);
            }else if(curCount > length) {
                // Stops before a 2-wide char that would overshoot: "ab中" with length 3 gives "ab"
                // (widths 1, 2, then 4).
                return String.copyValueOf(c, 0, i);
            }
        }
        return String.copyValueOf(c, 0, c.length);
    }
}
