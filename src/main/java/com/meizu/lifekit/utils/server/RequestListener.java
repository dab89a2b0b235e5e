/*
 * Gets one request's reply text, or an "Error:"-prefixed failure message.
 */
package com.meizu.lifekit.utils.server;

public interface RequestListener
{
    void onSuccess(String response);
    void onError(String error);
}
