package com.meizu.lifekit.utils.server;

import java.util.Map;

/**
 * Plain holder for one request. A null header means the Volley default headers are used.
 */
public class RequestInfo
{
    public String url;

    /**
     * Can be one of GET、POST and others
     */
    public int method;
    public Map<String,String> header;
    public String body;

}
