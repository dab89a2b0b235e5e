/*
 * Catalog of the string values that scene conditions and actions can take, grouped in nested
 * classes whose static lists are filled in static blocks. getMissionValues picks a list by action
 * code and then by detail product id, getConditionValues picks one by condition code alone, and
 * COMMON_VALUES indexes two lists by product id. Every lookup hands out the shared static list
 * itself, or null when nothing matches, so a change made to a returned list is seen by all later
 * lookups.
 */
package com.meizu.lifekit.interact.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统中所有的值列表
 */
public class SceneValue {

    // 按二级设备id索引的公共值列表
    public static final Map<Integer, List<String>> COMMON_VALUES = new HashMap<>();
    static {
        // Keys are detail product ids; get returns null for any id not put here.
        COMMON_VALUES.put(774, S1Status.VALUES);
        COMMON_VALUES.put(2051, CurtainStatus.VALUES);
    }

    /**
     * Only RUN_MODE, HUMIDITY_CHANGE and WIND_SPEED_CHANGE are handled, and only for ids 514, 515
     * and 516. For example, (515, WIND_SPEED_CHANGE) returns the six-entry WindSpeed.CUBE_VALUES,
     * while (514, TEMPERATURE_CHANGE) or (600, RUN_MODE) returns null.
     */
    public static List<String> getMissionValues(int detailProductedId, int missionType){
        List<String> result = null;
        switch (missionType){
            case MissionOrderType.RUN_MODE:
                // 尝试获取公共任务值
                switch (detailProductedId){
                    case 514:
                        result = AirConditionerModel.VALUES;
                        break ;
                    case 515:
                        result = AirCubeModel.CUBE_VALUES;
                        break ;
                    case 516:
                        result = AirCubeModel.CUBE2_VALUES;
                        break ;
                    default:break ;
                }
                break ;
            case MissionOrderType.HUMIDITY_CHANGE:
                switch (detailProductedId){
                    // All three ids share one humidity list of 11 entries.
                    case 514:
                    case 515:
                    case 516:
                        result = Humidity.AIR_CONDITION_VALUES;
                        break ;
                    default:break ;
                }
                break;
            case MissionOrderType.WIND_SPEED_CHANGE:
                // Id 514 gets the four-step list, while 515 and 516 share the six-step one.
                switch (detailProductedId) {
                    case 514:
                        result = WindSpeed.CONDITIONER_VALUES;
                        break;
                    case 515:
                    case 516:
                        result = WindSpeed.CUBE_VALUES;
                        break;
                    default:
                        break;
                }
                break ;
            default:break ;
        }
        return result ;
    }

    /**
     * detailProductedId is not read, so the result depends only on the condition code. The switch
     * has no default, so codes without a case, such as TEMPERATURE_CHANGE or CLICK_START, leave
     * result null.
     */
    public static List<String> getConditionValues(int detailProductedId, int conditionType){
        List<String> result = null;
        switch (conditionType) {
            case ConditionType.PM25_CHANGE:
                result = PM2_5.VALUES;
                break;
            case ConditionType.HUMIDITY_CHANGE:
                // The condition uses only the nine numeric steps, unlike the HUMIDITY_CHANGE
                // action list, which also offers auto and continue.
                result = Humidity.EAIR_VALUES;
                break;
            case ConditionType.AIR_QUALITY_CHANGE:
                // AirQuality, PM2_5 and VOC hold the same four strings, so a value alone cannot
                // tell these conditions apart; the condition type does.
                result = AirQuality.VALUES;
                break;
            case ConditionType.VOC_INTENSITY:
                result = VOC.VALUES;
                break;
            case ConditionType.INFRARED_SENSOR_STATE:
                result = InfraredSensor.VALUES;
                break;
            case ConditionType.NOISE_INTENSITY:
                result = Noise.VALUES;
                break;
            case ConditionType.LIGHT_INTENSITY:
                result = Light.VALUES;
                break;
            case ConditionType.DOOR_SENSOR_STATE:
                result = DoorSensor.VALUES;
                break;
        }
        return result ;
    }

    /**
     * Values indexed by COMMON_VALUES under id 774.
     */
    public static class S1Status {
        // 增加此值之后,请更新List
        public static final String GO_OUT_WARNING = "go_out_warning";
        public static final String HOME_WARNING = "home_warning";
        public static final String CANCEL_WARNING = "cancel_warning";

        /**
         * ArrayList keeps insertion order, so list positions follow the add calls here and in
         * every other nested class.
         */
        public static final List<String> VALUES = new ArrayList<>();
        static {
            VALUES.add(GO_OUT_WARNING);
            VALUES.add(HOME_WARNING);
            VALUES.add(CANCEL_WARNING);
        }
    }

    /**
     * Registered in COMMON_VALUES under id 2051.
     */
    public static class CurtainStatus {
        // 增加此值之后,请更新List
        public static final String OPEN = "open";
        public static final String CLOSE = "close";
        public static final String OPEN_HALF = "open_half";
        public static final String OPEN_THIRTY_PERCENT = "open_thirty_percent";

        public static final List<String> VALUES = new ArrayList<>();
        static {
            VALUES.add(OPEN);
            VALUES.add(CLOSE);
            VALUES.add(OPEN_HALF);
            VALUES.add(OPEN_THIRTY_PERCENT);
        }
    }

    // 指定开关联动状态
    public static class SwitchState {
        // 增加此值之后,请更新List
        public static final String TURN_ON = "turn_on";

        public static final String TURN_OFF = "turn_off";

        public static final List<String> VALUES = new ArrayList<>();
        static {
            VALUES.add(TURN_ON);
            VALUES.add(TURN_OFF);
        }
    }

    public static class AirQuality {

        // 增加此值之后，请见更新list：VALUES
        public static final String EXCELLENT = "excellent";

        public static final String GOOD = "good";

        public static final String MEDIUM = "medium";

        public static final String POOR = "poor";

        /**
         * Entries run from excellent to poor, and PM2_5 and VOC use the same order.
         */
        public static final List<String> VALUES = new ArrayList<>();
        static {
            VALUES.add(EXCELLENT);
            VALUES.add(GOOD);
            VALUES.add(MEDIUM);
            VALUES.add(POOR);
        }
    }

    public static class PM2_5 {

        // 增加此值之后，请见更新list：VALUES
        public static final String EXCELLENT = "excellent"; // 优

        public static final String GOOD = "good"; // 良

        public static final String MEDIUM = "medium"; // 中

        public static final String POOR = "poor"; // 差

        public static final List<String> VALUES = new ArrayList<>();
        static {
            VALUES.add(EXCELLENT);
            VALUES.add(GOOD);
            VALUES.add(MEDIUM);
            VALUES.add(POOR);
        }
    }

    public static class VOC {

        // 增加此值之后，请见更新list：VALUES
        public static final String EXCELLENT = "excellent"; // 优

        public static final String GOOD = "good"; // 良

        public static final String MEDIUM = "medium"; // 中

        public static final String POOR = "poor"; // 差

        public static final List<String> VALUES = new ArrayList<>();
        static {
            VALUES.add(EXCELLENT);
            VALUES.add(GOOD);
            VALUES.add(MEDIUM);
            VALUES.add(POOR);
        }
    }

    public static class Humidity {

        /**
         * MIN and MAX equal the bounds of the generated steps, but the loops below use literals,
         * so changing these constants does not change either list.
         */
        public static final int MIN = 10;

        public static final int MAX = 90;

        public static final String AUTO = "auto"; //自动

        public static final String CONTINUE = "continue"; //持续

        /**
         * Shared by ids 514, 515 and 516 through getMissionValues.
         */
        public static final List<String> AIR_CONDITION_VALUES = new ArrayList<>();

        public static final List<String> EAIR_VALUES = new ArrayList<>();

        static {
            AIR_CONDITION_VALUES.add(AUTO);
            AIR_CONDITION_VALUES.add(CONTINUE);
            // i runs from 0 to 8, giving 10 + i*10 = 10, 20, ..., 90; with auto and continue
            // first, the list has 11 entries.
            for (int i = 0; i < 9; i++) {
                AIR_CONDITION_VALUES.add(String.valueOf(10 + i * 10));
            }

            // Same nine steps without auto or continue, so EAIR_VALUES has 9 entries, the first
            // being "10".
            for (int i = 0; i < 9; i++) {
                EAIR_VALUES.add(String.valueOf(10 + i * 10));
            }

        }
    }

    public static class WindSpeed {

        public static final String HIGH = "high"; // 高

        public static final String LOW = "low"; // 低

        public static final String MEDIUM = "medium"; // 中

        public static final String AUTO = "auto"; // 自动

        public static final String STRONG = "strong"; // 强

        public static final String MUTE = "mute"; // 静音

        public static final List<String> CONDITIONER_VALUES = new ArrayList<>();

        public static final List<String> CUBE_VALUES = new ArrayList<>();

        static {
            CONDITIONER_VALUES.add(AUTO);
            CONDITIONER_VALUES.add(LOW);
            CONDITIONER_VALUES.add(MEDIUM);
            CONDITIONER_VALUES.add(HIGH);

            // Six entries running auto, mute, low, medium, high, strong, an order that differs
            // from the constant declarations; the conditioner list is the same minus mute and
            // strong.
            CUBE_VALUES.add(AUTO);
            CUBE_VALUES.add(MUTE);
            CUBE_VALUES.add(LOW);
            CUBE_VALUES.add(MEDIUM);
            CUBE_VALUES.add(HIGH);
            CUBE_VALUES.add(STRONG);
        }
    }

    public static class AirConditionerModel {

        public static final String REFRIGERATION = "refrigeration";

        public static final String HEATING = "heating";

        public static final String INTELLIGENCE = "intelligence";// 智能

        public static final String DEHUMIDIFICATION = "dehumidification";//除湿

        public static final String WIND = "wind";//送风

        public static final List<String> VALUES = new ArrayList<>();

        static {
            // INTELLIGENCE comes first, ahead of its declaration order; its string and
            // DEHUMIDIFICATION's also appear in AirCubeModel.
            VALUES.add(INTELLIGENCE);
            VALUES.add(REFRIGERATION);
            VALUES.add(DEHUMIDIFICATION);
            VALUES.add(HEATING);
            VALUES.add(WIND);
        }

    }

    public static class AirCubeModel {

        public static final String MANUAL = "manual";

        public static final String INTELLIGENCE = "intelligence";// 智能

        public static final String PURIFY = "purify";//智能净化模式

        public static final String HUMIDIFICATION = "humidification";//智能加湿模式

        public static final String PURIFY_HUMIDIFICATION = "purify_humidification";//智能净化加湿模式

        public static final String DEHUMIDIFICATION = "dehumidification";//智能除湿模式

        public static final String PURIFY_DEHUMIDIFICATION = "purify_dehumidification";//智能净化除湿模式

        public static final String AIR = "air";//智能送风模式

        public static final String SLEEP = "sleep"; // 睡眠

        public static final String STERILIZE = "sterilize";// 杀菌

        public static final String FRESH = "fresh"; // 清新

        public static final String FAST_PURIFY = "fast_purify";

        public static final List<String> CUBE_VALUES = new ArrayList<>();

        public static final List<String> CUBE2_VALUES = new ArrayList<>();

        static {
            // CUBE_VALUES holds 7 modes for id 515 and CUBE2_VALUES holds 7 for id 516. Only
            // intelligence and purify appear in both, and DEHUMIDIFICATION is used only by the
            // first list.
            CUBE_VALUES.add(INTELLIGENCE);
            CUBE_VALUES.add(PURIFY);
            CUBE_VALUES.add(HUMIDIFICATION);
            CUBE_VALUES.add(PURIFY_HUMIDIFICATION);
            CUBE_VALUES.add(DEHUMIDIFICATION);
            CUBE_VALUES.add(PURIFY_DEHUMIDIFICATION);
            CUBE_VALUES.add(AIR);

            CUBE2_VALUES.add(MANUAL);
            CUBE2_VALUES.add(INTELLIGENCE);
            CUBE2_VALUES.add(SLEEP);
            CUBE2_VALUES.add(STERILIZE);
            CUBE2_VALUES.add(FRESH);
            CUBE2_VALUES.add(PURIFY);
            CUBE2_VALUES.add(FAST_PURIFY);
        }
    }


    public static class Light {

        public static final String BRIGHTNESS = "brightness"; //明亮

        public static final String NORMAL = "normal";

        public static final String DARK = "dark";

        public static final List<String> VALUES = new ArrayList<>();

        static {
            // Three entries from brightness to dark, returned for LIGHT_INTENSITY.
            VALUES.add(BRIGHTNESS);
            VALUES.add(NORMAL);
            VALUES.add(DARK);
        }
    }

    public static class Noise {

        public static final String HIGH = "high";

        public static final String MEDIUM = "medium";

        public static final String LOW = "low";

        public static final List<String> VALUES = new ArrayList<>();

        static {
            // Noise runs from high to low, the reverse of WindSpeed's low-to-high order; the
            // strings match WindSpeed's, but the lists are separate.
            VALUES.add(HIGH);
            VALUES.add(MEDIUM);
            VALUES.add(LOW);
        }
    }

    public static class InfraredSensor {

        public static final String RESPONSE = "response"; //有人经过

        public static final String NORMAL = "normal"; //正常

        public static final List<String> VALUES = new ArrayList<>();

        static {
            // Returned for INFRARED_SENSOR_STATE; response is listed before normal.
            VALUES.add(RESPONSE);
            VALUES.add(NORMAL);
        }
    }

    public static class DoorSensor {

        public static final String OPEN = "open"; //打开

        public static final String CLOSE = "close"; //关闭

        public static final List<String> VALUES = new ArrayList<>();

        static {
            // Returned for DOOR_SENSOR_STATE; its strings equal CurtainStatus.OPEN and CLOSE.
            VALUES.add(OPEN);
            VALUES.add(CLOSE);
        }
    }

    public static class SleepState {

        public static final String ASLEEP = "asleep"; //人体静止，已入睡

        public static final String WAKE_UP = "wake_up"; //人体体动，已醒

        public static final List<String> VALUES = new ArrayList<>();

        static {
            // Two entries, asleep then wake_up; reached by direct field access, as neither lookup
            // method returns it.
            VALUES.add(ASLEEP);
            VALUES.add(WAKE_UP);
        }
    }
}
