/*
 * Models a station category with pricing, popularity counters, paging values and a track list.
 * parse copies every field from one flat JSON object using the opt methods, so absent keys give
 * empty strings, 0 or NaN instead of exceptions. It also loads stationItems into Music objects.
 * Getters expose each field read-only, and calculateMemSize estimates size from string lengths
 * plus fixed widths for the numbers.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubMusicPack extends BaseObject implements ImagePath {

    private String categoryId;
    private String categoryCode;
    private String categoryType;
    private String categoryName;
    private String description;
    private String picBig;
    private String picMiddle;
    private String picSmall;
    private int rank;
    private int favorivateCount;
    private int listenCount;
    private int likeCount;
    private String tag;
    private double unitPrice;
    private int periodOfValidity;
    private String modifyDate;
    private int offset;
    private int size;
    private int total;
    private int havemore;
    private List<Music> items;

    /**
     * The local size shadows the size field, which is not read here. Strings add their lengths,
     * the nine int fields add 4 each and unitPrice adds 8, for a fixed 44, plus each track's
     * estimate. categoryId "7" and name "ab" with no items give 44 + 3 = 47.
     */
    public long calculateMemSize() {
        long size = 0;
        size += categoryId == null ? 0 : categoryId.length();
        size += categoryCode == null ? 0 : categoryCode.length();
        size += categoryType == null ? 0 : categoryType.length();
        size += categoryName == null ? 0 : categoryName.length();
        size += description == null ? 0 : description.length();
        size += picBig == null ? 0 : picBig.length();
        size += picMiddle == null ? 0 : picMiddle.length();
        size += picSmall == null ? 0 : picSmall.length();
        size += 4;
        size += 4;
        size += 4;
        size += 4;
        size += tag == null ? 0 : tag.length();
        size += 8;
        size += 4;
        size += modifyDate == null ? 0 : modifyDate.length();
        size += 4;
        size += 4;
        size += 4;
        size += 4;

        if (!CollectionUtil.isEmpty(items)) {
            for (Music music : items) {
                size += music.calculateMemSize();
            }
        }
        return size;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public String getDescription() {
        return description;
    }

    public int getFavorivateCount() {
        return favorivateCount;
    }

    public int getHavemore() {
        return havemore;
    }

    public List<Music> getItems() {
        return items;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getListenCount() {
        return listenCount;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public int getOffset() {
        return offset;
    }

    public int getPeriodOfValidity() {
        return periodOfValidity;
    }

    public String getPicBig() {
        return picBig;
    }

    public String getPicMiddle() {
        return picMiddle;
    }

    public String getPicSmall() {
        return picSmall;
    }

    public int getRank() {
        return rank;
    }

    public int getSize() {
        return size;
    }

    public String getTag() {
        return tag;
    }

    public int getTotal() {
        return total;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    @Override
    protected void parse(JSONObject json) {
        categoryId = json.optString("categoryID");
        categoryCode = json.optString("categoryCode");
        categoryType = json.optString("categoryType");
        categoryName = json.optString("name");
        description = json.optString("description");
        // The three images come from the station keys: NXN for picBig, 600x600 for picMiddle and
        // 320x320 for picSmall.
        picBig = getImagePath(json, "JPG-NXN-STATION");
        picMiddle = getImagePath(json, "JPG-600X600-STATION");
        picSmall = getImagePath(json, "JPG-320X320-STATION");
        rank = json.optInt("rank");
        favorivateCount = json.optInt("favorivateCount");
        listenCount = json.optInt("listenCount");
        likeCount = json.optInt("likeCount");

        tag = json.optString("tag");
        // optDouble returns NaN, not 0, when unitPrice is absent or not numeric.
        unitPrice = json.optDouble("unitPrice");
        periodOfValidity = json.optInt("periodOfValidity");
        modifyDate = json.optString("modifydate");
        // The paging values are copied as given and are 0 when absent.
        offset = json.optInt("offset");
        size = json.optInt("size");
        total = json.optInt("total");
        havemore = json.optInt("havemore");

        JSONArray stationItems = json.optJSONArray("stationItems");
        // This runs even when stationItems is absent, in which case optJSONArray gives null and
        // that null is passed to the helper.
        items = new JSONHelper<Music>().parseJSONArray(stationItems, new Music());
    }
}
