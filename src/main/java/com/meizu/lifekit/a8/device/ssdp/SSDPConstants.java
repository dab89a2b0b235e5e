/*
 * Holds the SSDP multicast address and port, plus the header strings used to build searches and to
 * match replies.
 */
package com.meizu.lifekit.a8.device.ssdp;

public class SSDPConstants {

    public static final String ADDRESS = "239.255.255.250";
    public static final int PORT = 1900;
    public static final String SL_MSEARCH = "M-SEARCH * HTTP/1.1";
    public static final String SL_OK =      "HTTP/1/1 200 OK";
    public static final String SL_PRODUCT = "ST:urn:schemas-upnp-org:device:Server:1";
    /**
     * Root is a whole ST header line used in the search, while FOUND is the bare type compared
     * with ST and NT values.
     */
    public static final String Root = "ST: urn:schemas-upnp-org:device:WebServer:1";
    public static final String FOUND = "urn:schemas-upnp-org:device:WebServer:1";

    public static final String NEWLINE = "\r\n";
}
