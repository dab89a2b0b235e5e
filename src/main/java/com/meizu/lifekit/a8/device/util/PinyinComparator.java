/*
 * Orders tracks by sortLetters, with "#" entries after all others and equal to one another. For
 * example, "B" against "#" returns -1, so B comes first.
 */
package com.meizu.lifekit.a8.device.util;

import com.meizu.lifekit.a8.entity.Track;

import java.util.Comparator;

/**
 * 按首字母排序: tracks by their sort letter A–Z, those under "#" (no letter) last.
 */
public class PinyinComparator implements Comparator<Track> {

    @Override
    public int compare(Track o1, Track o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        // This is plain String order, so it is case-sensitive, and a null sortLetters throws here.
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
