/*
 * Integer codes for scene actions, plus BIT_POS, which maps some action codes to a bit position.
 * The values overlap numerically with ConditionType codes, so an int alone does not show which set
 * it comes from.
 */
package com.meizu.lifekit.interact.scene;

import java.util.HashMap;
import java.util.Map;

/**
 * 场景各种执行动作定义
 */
public class MissionOrderType {

    public static final int STATUS_SWITCH_ON = 0x0101; // 要求指定状态的开关打开

    public static final int STATUS_SWITCH_OFF = 0x0110; // 要求指定状态的开关关闭

    public static final int KONKE_AIR_CONDITIONER_REMOTE  = 0x0106; //远程空调

    public static final int RUN_MODE  = 0x0102; // 用于空调和空气魔方 运行模式

    public static final int WIND_SPEED_CHANGE  = 0x0103; // 用于空调和空气魔方 风速变化

    public static final int HUMIDITY_CHANGE = 0x0104;//用于改变空气魔方湿度

    public static final int TEMPERATURE_CHANGE = 0x0105;//中央空调温度控制

    public static final int KONKE_TV_REMOTE = 0x0109;//可可电视

    public static final int COMMON_STATUS = 0x0107;//设备公共执行命令

    public static final int TURN_OFF_ORDER = 0x0108;//设备公共关闭执行命令

    // 执行动作对应的位位置
    public static final Map<Integer, Integer> BIT_POS = new HashMap<>();
    static {
        BIT_POS.put(STATUS_SWITCH_ON, 0);

        // On and off share bit 0, and any code not put here, such as RUN_MODE, makes BIT_POS.get
        // return null.
        BIT_POS.put(STATUS_SWITCH_OFF, 0);

        BIT_POS.put(TURN_OFF_ORDER, 1);
    }
}
