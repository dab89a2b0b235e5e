/*
 * Callback for a request: success delivers an object, failure a code and message.
 */
package com.meizu.lifekit.a8.device.ximalaya;

public interface XimalayaResponse {
    public void onSuccess(Object object);
    public void onError(int code, String message);
}
