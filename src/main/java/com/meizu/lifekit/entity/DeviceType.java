/*
 * DeviceType holds the integer codes that fill Device's productType, zoneType, detailTypeId,
 * connectType and detailProductId fields, with one nested class per field. The codes are
 * compile-time constants, so DeviceUtil.createDevice can use them as switch case labels. The same
 * number can mean different things in different groups. For example, 0x101 is OLD_HOME_AIR,
 * TYPE_SOCKET and ROUTER_MINI. A value can only be read correctly together with the Device field
 * that holds it.
 */
package com.meizu.lifekit.entity;

public class DeviceType {
    /**
     * Category codes for Device.productType. The current values are 0x100, 0x200, 0x400, 0x800 and
     * 0xA00, and the OLD_ values lie between 0x101 and 0x10A.
     */
    public class ProductType{
        public static final int UNKNOWN = 0x0 ;
        public static final int HOME_BASE = 0x100 ; // 家居基础
        public static final int OLD_HOME_BASE = 0x10A ; // 家居基础
        public static final int HOME_AIR = 0x400 ; // 空气净化
        public static final int OLD_HOME_AIR = 0x101 ; // 空气净化
        public static final int HOME_COOKING = 0x200 ;
        public static final int OLD_HOME_COOKING = 0x102 ;
        public static final int HOME_HEALTH = 0x800; //健康健身
        public static final int OLD_HOME_HEALTH  = 0x104 ; //健康健身
        public static final int HOME_FUN =  0xA00 ; // 影音娱乐
        public static final int OLD_HOME_FUN =  0x108 ; // 影音娱乐
        public static final int WEARABLE = 0x1000 ;
        public static final int CAR_USE = 0x2000 ;

        /**
         * Negative values can never collide with any of the positive category codes above.
         */
        public static final int BTN = -100 ; // 情景开关
        public static final int INTELLIGENT_SCENE = -200 ; // 智能情景
    }


    /**
     * Codes for Device.zoneType. Each RM_ value ends in the hex digit 3, the value of ROME. For
     * example, 0x43 & 0xF gives 0x3.
     */
    public class ZoneType{
        public static final int UNKNOWN = 0x0;
        public static final int RM_LIVING = 0x13;
        public static final int RM_COOKING = 0x23;
        public static final int RM_BEDROOM = 0x43;
        public static final int RM_WASHROOM = 0x83;
        public static final int HOME = 0x1;
        public static final int OUT_HOME = 0x1000;
        public static final int ROME = 0x3;
        public static final int CAR = 0x1001;
    }


    /**
     * Codes for Device.detailTypeId. Most of them share their high bits with a ProductType code:
     * TYPE_AIR_DETECTOR 0x402 sits under HOME_AIR 0x400, and TYPE_CLEANING_ROBOT 0x209 under
     * HOME_COOKING 0x200. createDevice pairs them that way, though not in every case.
     */
    public class DetailTypeId{
        public static final int TYPE_UNKNOWN = 0x0  ;

        public static final int TYPE_SOCKET = 0x101 ;
        public static final int TYPE_LIGHTS = 0x102 ;
        public static final int TYPE_FAN = 0x103 ;
        public static final int TYPE_CURTAIN = 0x104 ;
        public static final int TYPE_LOCK = 0x105 ;
        public static final int TYPE_ROUTER = 0x106 ;


        public static final int TYPE_ELECTRIC_OVEN = 0x201  ;
        public static final int TYPE_RICE_COOKER = 0x202 ;
        public static final int TYPE_MICRO_WAVE_OVEN = 0x203  ;
        public static final int TYPE_WATER_BOTTLE = 0x204 ;
        public static final int TYPE_WATER_DEISPENSER = 0x205 ;
        public static final int TYPE_WASHING = 0x208  ;
        public static final int TYPE_CLEANING_ROBOT = 0x209;
        public static final int TYPE_REFRIGERATOR = 0x206  ;


        public static final int TYPE_SPHYGMOMANOMETER = 0x801 ;
        public static final int TYPE_GLUCOMETER = 0x802 ;


        public static final int TYPE_AIR_CONDITIION = 0x401 ;
        public static final int TYPE_AIR_DETECTOR = 0x402 ;
        public static final int TYPE_AIR_CLEANER = 0x403 ;

        public static final int TYPE_TV_BOX = 0xA01 ;
        public static final int TYPE_SPEAKER = 0xA02 ;

        /**
         * The 0x3xx range has no matching ProductType; createDevice stores this value with
         * HOME_BASE.
         */
        public static final int TYPE_REMOTE_CONTROL =0x0301  ;

        public static final int TYPE_WATER_HEATER =0x207 ;
        public static final int TYPE_BALANCE  = 0x803 ;
        public static final int TYPE_CAMERA  = 0x107 ;

        /**
         * TYPE_WEARABLE and TYPE_CAR_USE equal ProductType.WEARABLE and CAR_USE, and the codes
         * after each of them continue from that base.
         */
        public static final int TYPE_SAFETY = 0x3000 ;
        public static final int TYPE_WEARABLE = 0x1000 ;
        public static final int TYPE_WATCH = 0x1002 ;
        public static final int TYPE_BRACELET = 0x1001 ;
        public static final int TYPE_PHONE = 0x1003 ;

        public static final int TYPE_CAR_USE  = 0x2000 ;
        public static final int TYPE_CAR_DETECTOR  = 0x2001 ;
        public static final int TYPE_CAR_RECODER  = 0x2002 ;
    }

    /**
     * Codes for Device.connectType. Each non-zero value is a distinct power of two; createDevice
     * stores just one of them per device.
     */
    public class ConnectType{
        public static final int UNKNOWN = 0 ;
        public static final int WIFI = 1 ;
        public static final int BLE = 2 ;
        public static final int BT_2_0 = 0x4 ;
        public static final int PHONE_SELF = 0x1000 ;

    }

    /**
     * Codes for Device.detailProductId, the value createDevice switches on. Most entries come in
     * blocks: one block value ending in 00, often named with UNKNOW or UNKNOWN, followed by model
     * values above it that share its high bits.
     */
    public class DetailProductId{
        public static final int AIR_BOX = 0x0201;
        public static final int AIR_CABINET_CONDITION = 0x020A;
        public static final int AIR_CONDITION = 0x0202;   //空调伴侣
        public static final int AIR_CUBE = 0x0203;        //空气魔方
        public static final int AIR_CUBE2 = 0x0204;        //空气魔方

        public static final int BARREL_WASHING_YUNSHANG = 0x0205;        //桶筒洗衣机
        public static final int PULSATOR_WASHING_10 = 0x0206;         //波轮洗衣机
        public static final int OVEN = 0x0207;
        public static final int FRIDGE = 0x0208;
        public static final int WATER_HEATER = 0x0209;

        /**
         * ME_HOME 0x0E01 is the single model above its block value 0x0E00; createDevice files it
         * under CAR_USE and ZoneType.CAR.
         */
        public static final int ME_HOME = 0x0E01 ;
        public static final int ME_HOME_UNKNOW = 0x0E00 ;

        public static final int SPEAKER_A8 = 0x102 ;
        public static final int ROUTER_MINI = 0x101 ;

        public static final int CLEAN_ROBOT = 0x0801 ;
        public static final int HUNTKEY_OUTLET = 0x802 ;
        public static final int CURTAIN = 0x0803 ;
        public static final int CEILING_LIGHT = 0x0804;

        public static final int YUNMAI = 0xD01 ;
        public static final int YUNMAI_UNKNOW = 0xD00 ;

        // Ali 小智
        public static final int ALI_XIAOZHI = 0x0800 ;

        public static final int JIMI = 0xF01 ;
        public static final int JIMI_UNKNOWN = 0xF00 ;

        /**
         * The BLE and WIFI variants get separate ids here, and createDevice gives them different
         * ConnectType values.
         */
        public static final int LIFESENSE_UNKNOWN = 0xA00 ;
        public static final int LIFESENSE_BLE = 0xA01 ;
        public static final int LIFESENSE_WIFI = 0xA02 ;

        public static final int GOOD_DRIVER_UNKNOWN = 0x900 ;
        public static final int GOOD_DRIVER = 0x901 ;

        public static final int BONG_UNKOWN = 0x600 ;
        public static final int BONG_X = 0x601 ;
        public static final int BONG_X2 = 0x607 ;
        public static final int BONG_2P = 0x604 ;
        public static final int BONG_2PH = 0x608 ;
        public static final int BONG_2S = 0x603 ;
        public static final int BONG_XX = 0x602 ;
        public static final int BONG_1 = 0x605 ;
        public static final int BONG_2 = 0x606 ;

        //魔力盒
        public static final int MAGIC_BOX = 0x701 ;

        public static final int UNKNOWN = 0 ;
        public static final int STEPER = 0x1 ;
        /**
         * Block 0x300: models RM2 through RM_AC_REMOTE run from 0x301 to 0x309. createDevice
         * handles 0x301 to 0x307.
         */
        public static final int BROADLINK_UNKNOW = 0x300 ;
        public static final int RM2 = 0x301 ;
        public static final int RM_PRO = 0x302;
        public static final int SP2 = 0x303;
        public static final int SP_MINI = 0x304;
        public static final int E_AIR = 0x305;
        public static final int S1 = 0x306;
        public static final int BLACK_BEAN = 0x307;

        public static final int RM_TV_REMOTE = 0x308;
        public static final int RM_AC_REMOTE = 0x309;

        public static final int RYFIT = 0x400 ;

        public static final int XLIGHT = 0x500 ;
        public static final int XLIGHT_PLUS = 0x501 ;

        //kanjia
        public static final int KANJIAWANG_UNKNOWN = 0xB00 ;
        public static final int KANJIAWANG = 0xB01 ;


        /**
         * Block 0xC00, with three model values above it.
         */
        public static final int KONKE_UNKNOWN = 0xC00 ;
        public static final int KONKE_MINI_PRO = 0xC01 ;
        public static final int KONKE_MINI_PRO_TV_REMOTE = 0xC02 ;
        public static final int KONKE_MINI_PRO_AIR_CONDITIONER_REMOTE = 0xC03 ;

        //海尔
        public static final int HAIER_UNKNOW = 0x0200;

    }

}
