/*
 * DeviceUtil is a set of static helpers that persist Device rows through LitePal. Rows are keyed
 * by their mac column. createDevice turns a detailProductId into a fully typed Device from the
 * DeviceType codes, and createAndSaveDevice passes that result to saveDevice. The lookup methods
 * fetch rows by mac, remove flag or product id. The display-name methods prefer the nickname and
 * otherwise fall back to a string resource found through the shared mDeviceNameList map.
 */
package com.meizu.lifekit.entity;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class DeviceUtil {
    /**
     * Maps a detailProductId to an Android string resource id; the display-name methods read it
     * whenever a device has no nickname.
     */
    public final static Map<Integer,Integer> mDeviceNameList = new HashMap<Integer,Integer>();
    /**
     * Works as an upsert keyed by mac. updateAll writes this device's values into every row with
     * the same mac and returns how many rows it changed; when that count is 0, save inserts a new
     * row. A null device does nothing.
     */
    public static void saveDevice(Device device){
        if(device!=null){
            int result = device.updateAll(Device.MAC+"=?",String.valueOf(device.getMac()));
            if(result<1){
                device.save();
            }
        }
    }

    /**
     * true is stored as 1 and false as 0, on every row with this mac; when no row matches, nothing
     * changes.
     */
    public static void setDeviceRemoveFlag(String deviceMac, boolean removeFlag){
        ContentValues value = new ContentValues();
        int flag = 0;
        if(removeFlag){
            flag = 1;
        }
        value.put(Device.REMOVEFLAG, flag);
        DataSupport.updateAll(Device.class, value,Device.MAC_CONDITION,deviceMac);
    }

    /**
     * Returns whichever matching row the query yields first, or null when none exists.
     * String.valueOf turns a null mac into the text "null" instead of throwing.
     */
    public static Device queryDevice(String mac){
        List<Device> deviceList = DataSupport.where("mac=?",String.valueOf(mac)).find(Device.class);
        if(deviceList.size()>0){
            return deviceList.get(0);
        }else{
            return null;
        }
    }
    /**
     * The flag is bound as text. For example, ("AA", false) runs "mac=? and removeflag=?" with
     * "AA" and "0", so only rows not marked as removed are returned.
     */
    public static Device queryDevice(String mac,boolean removeFlag){
        int removeFlagInt = 0;
        if(removeFlag){
            removeFlagInt = 1;
        }
        List<Device> deviceList = DataSupport.where("mac=? and removeflag=?",String.valueOf(mac) ,String.valueOf(removeFlagInt)).find(Device.class);
        if(deviceList.size()>0){
            return deviceList.get(0);
        }else{
            return null;
        }
    }

    /**
     * Returns every row with this id; the list can be empty.
     */
    public static List<Device> queryDevicesByProductId(int detailProductId){
        List<Device> deviceList = DataSupport.where("detailProductId=?",String.valueOf(detailProductId)).find(Device.class);
        return deviceList;
    }

    /**
     * TextUtils.isEmpty treats both a null and an empty nickname as missing. In that case the map
     * must hold an entry for the device's detailProductId, because the Integer it returns is
     * unboxed for getString.
     */
    public static String getDeviceDisplayName(Context context,Device device){
        return   TextUtils.isEmpty(device.getNickname()) ? context.getResources().getString(mDeviceNameList.get(device.getDetailProductId()))  :  device.getNickname() ;
    }

    /**
     * Returns "" when no row has this mac; otherwise it applies the same nickname-or-resource rule
     * to the first row found.
     */
    public static String getDeviceDisplayName(Context context,String mac){
        String  displayName = "";
        List<Device> deviceList = DataSupport.where("mac=?",mac).find(Device.class);
        if(deviceList!=null && deviceList.size() > 0){
            Device device  = deviceList.get(0);
            displayName =   TextUtils.isEmpty(device.getNickname()) ? context.getResources().getString(mDeviceNameList.get(device.getDetailProductId()))  :  device.getNickname() ;
        }
        return  displayName ;
    }

    /**
     * Looks up the first stored row whose detailProductId is in the listed ids, or returns null
     * when none matches.
     */
    public static Device queryBongDevice(){
        int[] buff = new int[]{DeviceType.DetailProductId.BONG_X,
                DeviceType.DetailProductId.BONG_XX,
                DeviceType.DetailProductId.BONG_2S,
                DeviceType.DetailProductId.BONG_2P,
                DeviceType.DetailProductId.BONG_2P
        } ;

        // Builds the IN list by quoting each id in decimal and putting commas only between items,
        // since i < length - 1 is false for the last one. For example, BONG_X 0x601 becomes
        // "1537".
        StringBuilder strBuilder=new StringBuilder();
        for(int i=0;i<buff.length;i++){
            strBuilder.append('"').append(buff[i]).append('"');
            if(i<buff.length-1){
                strBuilder.append(",");
            }
        }
        List<Device> devices = null ;
        devices = DataSupport.where("detailProductId IN (" + strBuilder.toString() +")").find(Device.class);
        if(devices.size()>0){
            return devices.get(0);
        }else{
            return null;
        }
    }

    /**
     * Any unsupported id makes createDevice throw before anything is written. On success the same
     * object that was saved is returned.
     */
    public static Device createAndSaveDevice(String devName ,String nickName , String sn,int detailProductId){
        Device device = createDevice(devName,nickName,sn,detailProductId) ;
        DeviceUtil.saveDevice(device);
        return device ;
    }

    /**
     * Chooses productType, connectType, detailTypeId and zoneType from detailProductId. For
     * example, SP_MINI 0x304 gives HOME_BASE, WIFI, TYPE_SOCKET and ZoneType.HOME. The sn argument
     * becomes the device's mac.
     */
    public static Device createDevice(String devName ,String nickName , String sn,int detailProductId){
        Device device = null;
        switch (detailProductId){
            //红外宝
            case DeviceType.DetailProductId.RM2:
            case DeviceType.DetailProductId.RM_PRO:
                // Home alarm
                device = new Device(devName,nickName,DeviceType.ProductType.HOME_BASE ,DeviceType.ConnectType.WIFI,detailProductId,DeviceType.DetailTypeId.TYPE_SAFETY,DeviceType.ZoneType.HOME);
                break ;
            case DeviceType.DetailProductId.SP2:
            case DeviceType.DetailProductId.SP_MINI:
                device = new Device(devName,nickName,DeviceType.ProductType.HOME_BASE ,DeviceType.ConnectType.WIFI,detailProductId,DeviceType.DetailTypeId.TYPE_SOCKET,DeviceType.ZoneType.HOME);
                break ;
            case DeviceType.DetailProductId.E_AIR:
                device = new Device(devName,nickName,DeviceType.ProductType.HOME_AIR,DeviceType.ConnectType.WIFI,detailProductId,DeviceType.DetailTypeId.TYPE_AIR_DETECTOR,DeviceType.ZoneType.HOME);
                break ;
            case DeviceType.DetailProductId.S1:
                // Home alarm
                device = new Device(devName, nickName, DeviceType.ProductType.HOME_BASE, DeviceType.ConnectType.WIFI, detailProductId, DeviceType.DetailTypeId.TYPE_SAFETY, DeviceType.ZoneType.HOME);
                break;
            case DeviceType.DetailProductId.BLACK_BEAN:
                device = new Device(devName, nickName, DeviceType.ProductType.HOME_BASE, DeviceType.ConnectType.WIFI, detailProductId, DeviceType.DetailTypeId.TYPE_REMOTE_CONTROL, DeviceType.ZoneType.HOME);
                break;

            // This branch passes the constant CLEAN_ROBOT instead of the parameter; it only runs
            // when the two are equal.
            case DeviceType.DetailProductId.CLEAN_ROBOT:
                device = new Device(devName,nickName,DeviceType.ProductType.HOME_COOKING,DeviceType.ConnectType.WIFI,DeviceType.DetailProductId.CLEAN_ROBOT,DeviceType.DetailTypeId.TYPE_CLEANING_ROBOT,DeviceType.ZoneType.ROME);
                break ;

            case DeviceType.DetailProductId.HUNTKEY_OUTLET:
                device = new Device(devName,nickName,DeviceType.ProductType.HOME_BASE,DeviceType.ConnectType.WIFI,detailProductId,DeviceType.DetailTypeId.TYPE_SOCKET,DeviceType.ZoneType.ROME);
                break ;

            case DeviceType.DetailProductId.CURTAIN:
                device = new Device(devName,nickName,DeviceType.ProductType.HOME_BASE,DeviceType.ConnectType.WIFI,detailProductId,DeviceType.DetailTypeId.TYPE_CURTAIN,DeviceType.ZoneType.ROME);
                break ;
            case DeviceType.DetailProductId.CEILING_LIGHT:
                device = new Device(devName,nickName,DeviceType.ProductType.HOME_BASE,DeviceType.ConnectType.WIFI,detailProductId,DeviceType.DetailTypeId.TYPE_LIGHTS,DeviceType.ZoneType.ROME);
                break ;

            case DeviceType.DetailProductId.LIFESENSE_BLE:
                device = new Device(devName,nickName,DeviceType.ProductType.HOME_HEALTH,DeviceType.ConnectType.BLE,detailProductId,DeviceType.DetailTypeId.TYPE_SPHYGMOMANOMETER,DeviceType.ZoneType.HOME);
                break ;

            case DeviceType.DetailProductId.LIFESENSE_WIFI:
                device = new Device(devName,nickName,DeviceType.ProductType.HOME_HEALTH,DeviceType.ConnectType.WIFI,detailProductId,DeviceType.DetailTypeId.TYPE_SPHYGMOMANOMETER,DeviceType.ZoneType.HOME);
                break ;

            case DeviceType.DetailProductId.ME_HOME:
                device = new Device(devName,nickName,DeviceType.ProductType.CAR_USE,DeviceType.ConnectType.WIFI,detailProductId,DeviceType.DetailTypeId.TYPE_CAR_RECODER,DeviceType.ZoneType.CAR);
                break ;

        }
        // Any id without a case, such as BONG_X, leaves device null and ends here. The message
        // carries all four inputs.
        if(device==null){
            throw new RuntimeException("createAndSaveDevice: device==null; mac:" + sn + " name:" + devName + " nickName:" + nickName + ";detailProductId:" + detailProductId);
        }

        // The constructor leaves mac as "", so it must be set here; saveDevice then matches on it.
        device.setMac(sn);
        return device ;
    }
}
