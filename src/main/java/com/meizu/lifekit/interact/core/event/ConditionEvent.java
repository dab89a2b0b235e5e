/*
 * Concrete event that sources fill in for matching. The constructor marks Wi-Fi on and off events
 * sticky, and every other condition type starts with sticky false.
 */
package com.meizu.lifekit.interact.core.event;

import com.meizu.lifekit.interact.scene.ConditionType;

/**
 * 场景事件定义，由各种事件源收集，封装好之后在Engine中做匹配
 */
public class ConditionEvent extends AbsEvent {

    public ConditionEvent(int conditionType, String deviceMac, String value) {
        super(conditionType, deviceMac, value);
        if(conditionType == ConditionType.WIFI_STATE_ON || conditionType == ConditionType.WIFI_STATE_OFF){
            this.sticky = true;
        }
    }
}
