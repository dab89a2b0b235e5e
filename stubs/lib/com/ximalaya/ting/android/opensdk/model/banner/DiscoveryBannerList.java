/*
 * Stand-in for the Ximalaya open SDK's discovery banners (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.banner;

import java.util.List;

public class DiscoveryBannerList {
    private List<Banner> bannerList;

    public List<Banner> getBannerList() {
        return bannerList;
    }

    /**
     * bannerContentType: 2 an album, 3 a track, 5 a column; bannerContentId is its id.
     */
    public static class Banner {
        private long bannerId;
        private String bannerTitle;
        private String bannerUrl;
        private int bannerContentType;
        private long bannerContentId;
    }
}
