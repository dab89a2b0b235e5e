/*
 * Wraps built request parameters into the common XML envelope, tagged with the app's version code
 * from DeviceInfo.
 */
package com.ixderex.tmead.request;

import android.content.Context;

import com.ixderex.statistics.CommonXmlBuilder;

/**
 * Request bodies for the ad CGI: the parameters inside the envelope of common device and SDK
 * fields.
 */
public class RequestSender {

    /**
     * @param params the elements RequestParams.build gives
     */
    public static String buildRequestBody(Context context, String params) {
        // DeviceInfo here is the request package's class, whose version code is 0 when the package
        // is not found.
        return CommonXmlBuilder.buildRequestXml(params, DeviceInfo.getAppVersion(context));
    }
}
