/*
 * Converts between numeric string codes and the text of Region and Sex values, and derives a
 * Chinese zodiac sign name from a date string. getArea expands area codes into comma-joined region
 * names, and getRegionType maps region text back to a single code. getCountry turns region text
 * into a Chinese place name. getGender and getSex convert between Sex names and the codes "1" to
 * "3", falling back to male. Every method is static and keeps no state, and the region lookups
 * match by substring, so the first matching branch decides.
 */
package com.ixderex.utils;

import com.ixderex.music.model.Region;
import com.ixderex.music.model.Sex;

public class RegionAndSexUtil {
    
    /**
     * 获取区域
     */
    public static String getArea(String... region) {
        if (region == null)
            return "";
        
        StringBuilder area = new StringBuilder();
        for (String temRegion: region) {
            // The comma is written before the code is tested, so a code outside "1" to "5" still
            // leaves a separator with nothing after it.
            area.append(",");
            if (temRegion.equals("1")) {
                area.append(Region.MAN.toString());
            } else if (temRegion.equals("2")) {
                area.append(Region.TW.toString()).append(",").append(Region.HK.toString());
            } else if (temRegion.equals("4")) {
                area.append(Region.KR.toString()).append(",").append(Region.JP.toString());
            } else if (temRegion.equals("3")) {
                area.append(Region.INT.toString()).append(",").append(Region.US.toString());
            } else if (temRegion.equals("5")) {
                area.append(Region.OTHER.toString());
            }
        }
        // Drops the leading comma; for codes "1" and "4" the result is MAN's text, a comma, then
        // KR's text and JP's text.
        return area.substring(1);
    }

    /**
     * 获取国家
     */
    public static String getCountry(String country) {
        // Branches are tried in order and the first region text found anywhere in the string
        // decides, so text holding both MAN and TW gets the MAN name.
        if (country.contains(Region.MAN.toString()))
            return "中国";
        else if (country.contains(Region.TW.toString()))
            return "台湾";
        else if (country.contains(Region.HK.toString()))
            return "香港";
        else if (country.contains(Region.INT.toString()))
            return "欧洲";
        else if (country.contains(Region.US.toString()))
            return "美国";
        else if (country.contains(Region.KR.toString()))
            return "韩国";
        else if (country.contains(Region.JP.toString()))
            return "日本";
        else if (country.contains(Region.SG.toString()))
            return "新加坡";
        else if (country.contains(Region.MY.toString()))
            return "马来西亚";
        else if (country.contains(Region.OTHER.toString()))
            return "";
        
        // OTHER text and text that matches no region both give an empty string.
        return "";
    }

    /**
     * 获取区域
     */
    public static String getRegionType(String region) {
        // This is the inverse of getArea: OTHER maps to "5" here, as getArea expands "5" to
        // OTHER. SG, MY and unmatched text all fall through to "5".
        if (region.contains(Region.MAN.toString())) {
            return "1";
        } else if (region.contains(Region.HK.toString()) || region.contains(Region.TW.toString())) {
            return "2";
        } else if (region.contains(Region.INT.toString()) || region.contains(Region.US.toString())) {
            return "3";
        } else if (region.contains(Region.KR.toString()) || region.contains(Region.JP.toString())) {
            return "4";
        } else {
            return "5";
        }
    }

    /**
     * 获取性别
     */
    public static String getGender(String sex) {
        // Null, empty or the literal text "null" counts as empty and gets "1", the same code as
        // male.
        if (TextUtil.isEmpty(sex)) {
            return "1";
        }
        
        // The input is upper-cased before comparing, so "female" and "Female" both give "2"; a
        // match needs the constant's text to be upper case.
        if (Sex.MALE.toString().equals(sex.toUpperCase())) {
            return "1";
        } else if (Sex.FEMALE.toString().equals(sex.toUpperCase())) {
            return "2";
        } else if (Sex.GROUP.toString().equals(sex.toUpperCase())) {
            return "3";
        }
        return "1"; // 默认是男歌手
    }

    /**
     * 获取性别
     */
    public static String getSex(String sex) {
        // Inverse of getGender for codes "1" to "3"; "4", empty input and any other code all give
        // MALE.
        if (TextUtil.isEmpty(sex)) {
            return Sex.MALE.toString();
        }
        if ("1".equals(sex)) {
            return Sex.MALE.toString();
        } else if ("2".equals(sex)) {
            return Sex.FEMALE.toString();
        } else if ("3".equals(sex)) {
            return Sex.GROUP.toString();
        } else if ("4".equals(sex)) {
            return Sex.MALE.toString();
        }
        return Sex.MALE.toString();
    }
    
    /**
     * 通过出生日期给出星座
     */
    public static String getConstellation(String birthday) {
        if (birthday == null)
            return "";
        
        // Expects year, month and day joined by hyphens; fewer than three parts gives an empty
        // string.
        String[] ps = birthday.split("-");
        if (ps.length <= 2)
            return "";
        
        // A non-numeric month or day makes parseInt throw NumberFormatException.
        int month = Integer.parseInt(ps[1]), day = Integer.parseInt(ps[2]);
        
        // Each branch covers the tail of one month and the head of the next; for "1990-03-21",
        // month 3 with day 21 fails the first two tests and matches 白羊座.
        if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
            return "水瓶座";
        } else if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
            return "双鱼座";
        } else if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
            return "白羊座";
        } else if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
            return "金牛座";
        } else if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
            return "双子座";
        } else if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
            return "巨蟹座";
        } else if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
            return "狮子座";
        } else if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
            return "处女座";
        } else if ((month == 9 && day >= 23) || (month == 10 && day <= 23)) {
            return "天秤座";
        } else if ((month == 10 && day >= 24) || (month == 11 && day <= 22)) {
            return "天蝎座";
        } else if ((month == 11 && day >= 23) || (month == 12 && day <= 21)) {
            return "射手座";
        } else if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
            // This sign spans the year end, so its test covers December 22 onward and January up
            // to the 19th.
            return "摩羯座";
        }
        // Every day of months 1 to 12 is caught above, so only a month outside that range reaches
        // here.
        return "";
    }
    
}
