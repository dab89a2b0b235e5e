/*
 * Contract for a card view that can be refreshed for the device with a given MAC and then torn
 * down.
 */
package com.meizu.lifekit.host;

public interface ICardView {

    public void refresh(String fromDeviceMac);

    public void destroy();
}
