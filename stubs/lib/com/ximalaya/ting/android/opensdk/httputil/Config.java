/*
 * Stand-in for the Ximalaya open SDK's HTTP settings (com.ximalaya.ting.android.opensdk, outside
 * code that can't be had): the fields the app sets. The stand-in answers from its own catalogue,
 * so it connects nowhere and no proxy is used.
 */
package com.ximalaya.ting.android.opensdk.httputil;

public class Config {
    public boolean useProxy;
    public String proxyHost;
    public int proxyPort;
    public String authorization;
    public int connectionTimeOut;
    public int readTimeOut;
}
