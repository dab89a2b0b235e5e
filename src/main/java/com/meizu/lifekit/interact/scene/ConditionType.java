/*
 * Integer codes for the conditions that can trigger a scene. ConditionEvent marks the two Wi-Fi
 * codes sticky, and SceneValue.getConditionValues maps several codes to their allowed value lists.
 */
package com.meizu.lifekit.interact.scene;

/**
 * 触发场景的条件的定义
 */
public class ConditionType {

    public static final int CLICK_START = 0x0101; // 手动点击执行

    public static final int TIMER_START = 0x0102; // 定时任务执行

    public static final int WIFI_STATE_ON = 0x0103; // Wifi 打开

    public static final int WIFI_STATE_OFF = 0x0104; // Wifi  关闭

    public static final int SWITCH_STATE = 0x0105; // 开关状态触发

    public static final int TEMPERATURE_CHANGE = 0x0106; // 温度变化触发

    public static final int PM25_CHANGE = 0x0107; // PM值变化触发

    public static final int HUMIDITY_CHANGE = 0x0108; // 湿度变化触发

    public static final int AIRCUBE_MODEL_CHANGE = 0x0109; // 空气魔方模式触发

    public static final int WIND_SPEED_CHANGE = 0x010A; // 风速变化触发

    public static final int AIRCONDITIONER_MODEL_CHANGE = 0x010C; // 空调模式触发

    public static final int LIGHT_INTENSITY = 0x010D; // 光照触发

    public static final int NOISE_INTENSITY = 0x010E; // 噪声触发

    /**
     * Declared out of numeric order; with it, each code from 0x0101 to 0x0112 is used exactly
     * once.
     */
    public static final int AIR_QUALITY_CHANGE = 0x010B; // 空气质量触发

    public static final int INFRARED_SENSOR_STATE = 0x010F; // 红外检测触发

    public static final int VOC_INTENSITY = 0x0110; // VOC值触发

    public static final int SLEEP_STATE = 0x0111; //入睡状态触发

    public static final int DOOR_SENSOR_STATE = 0x0112; //门磁触发
}
