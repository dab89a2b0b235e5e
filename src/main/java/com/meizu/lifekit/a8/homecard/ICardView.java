/*
 * The contract for a home card: refresh binds it to a device MAC, and destroy releases it.
 */
package com.meizu.lifekit.a8.homecard;

public interface ICardView {
    public void refresh(String deviceMac);

    public void destroy();
}
