/*
 * Stand-in for the Ximalaya open SDK's radio page (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.model.Paged;

import java.util.List;

public class RadioList extends Paged {
    private List<Radio> radios;

    /**
     * radioType: 1 national, 2 provincial (provinceCode), 3 network.
     */
    public static class Radio {
        private long id;
        private String radioName;
        private int radioType;
        private long provinceCode;
        private String coverUrlSmall;
        private String coverUrlLarge;
        private long radioPlayCount;
    }
}
