/*
 * Formats an SSDP discovery request, and toString gives the whole message to send.
 */
package com.meizu.lifekit.a8.device.ssdp;

/**
 * An SSDP M-SEARCH request for one search target line (e.g. SSDPConstants.Root).
 */
public class SSDPSearchMsg {
    /**
     * Devices may delay their reply by up to MX seconds.
     */
    private static final int MX = 3;
    private final String mSt;

    public SSDPSearchMsg(String stLine) {
        mSt = stLine;
    }

    @Override
    public String toString() {
        return SSDPConstants.SL_MSEARCH + SSDPConstants.NEWLINE
                + "HOST: " + SSDPConstants.ADDRESS + ":" + SSDPConstants.PORT + SSDPConstants.NEWLINE
                + "MAN: \"ssdp:discover\"" + SSDPConstants.NEWLINE
                + "MX: " + MX + SSDPConstants.NEWLINE
                + mSt + SSDPConstants.NEWLINE
                + SSDPConstants.NEWLINE;
    }
}
