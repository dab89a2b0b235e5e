/*
 * Single-method contract; AbsEvent builds the key from condition type, MAC and value.
 */
package com.meizu.lifekit.interact.core.event;

/**
 * 事件接口， 用来获取事件的cacheKey
 */
public interface IEvent {

    String getCacheKey();
}
