/*
 * Device stores one device record and moves it between components. It is a LitePal DataSupport
 * row, saved and queried by DeviceUtil, and a Parcelable, so it can go into an Intent or Bundle.
 * The Parcel constructor and writeToParcel handle the same twelve fields in the same order: three
 * strings, eight ints, then initDate. If the two orders differ, the fields are read back shifted.
 * The String constants are column names and "?" selection strings that are passed to LitePal's
 * where and updateAll.
 */
package com.meizu.lifekit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * 设备实体
 */
public class Device extends DataSupport implements Parcelable {
    /**
     * Column names and selection strings for LitePal queries; each "?" is filled by the next
     * argument passed to where or updateAll.
     */
    public static final String MAC = "mac";
    public static final String MAC_CONDITION = MAC + "=?";
    /**
     * Matches a row only when both the mac and the remove flag equal the two bound values, in that
     * order.
     */
    public static final String MAC_REMOVEFLAG_CONDITION = "mac=? and removeflag=?";
    public static final String NAME = "name";
    public static final String NICKNAME = "nickname";
    public static final String PRODUCTTYPE = "producttype";
    public static final String CONNECTTYPE = "connecttype";
    public static final String DETAILPRODUCTID = "detailproductid";
    public static final String DETAILPRODUCTID_CONDITION = "detailProductId=?";
    public static final String ZONETYPE = "zonetype";
    /**
     * SQLite column names ignore case, so this upper-case key still addresses the removeflag
     * column when DeviceUtil.setDeviceRemoveFlag writes it.
     */
    public static final String REMOVEFLAG = "REMOVEFLAG";
    public static final String STATUS = "status";
    public static final String LOCK = "lock";
    public static final String INITDATE = "initdate";

    @Deprecated
    public Device() {
    }

    /**
     * A device made with the seven-argument constructor keeps these defaults for mac, removeflag,
     * status, lock and initDate until a setter changes them.
     */
    private String name = "default";
    private String nickname = "default";
    private String mac = "";
    private int productType = 0;
    private int connectType = 0;
    private int detailProductId = 0;
    private int detailTypeId = 0;
    private int zoneType = 0;
    /**
     * DeviceUtil writes 1 here to mark the device as removed and 0 to clear the mark.
     */
    private int removeflag = 0;
    private int status = 0;
    private int lock = 0;
    private String initDate = "";


    /**
     * Reads values in exactly the order writeToParcel wrote them; any field added to one method
     * must be added at the same position in the other.
     */
    protected Device(Parcel in) {
        name = in.readString();
        nickname = in.readString();
        mac = in.readString();
        productType = in.readInt();
        connectType = in.readInt();
        detailProductId = in.readInt();
        detailTypeId = in.readInt();
        zoneType = in.readInt();
        removeflag = in.readInt();
        status = in.readInt();
        lock = in.readInt();
        initDate = in.readString();
    }

    /**
     * mac stays "" here; DeviceUtil.createDevice calls setMac afterwards, before the device is
     * saved or returned.
     */
    public Device(String name, String nickname, int productType, int connectType, int detailProductId, int detailTypeId, int zoneType) {
        this.name = name;
        this.nickname = nickname;
        this.productType = productType;
        this.connectType = connectType;
        this.detailProductId = detailProductId;
        this.detailTypeId = detailTypeId;
        this.zoneType = zoneType;
    }


    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getInitDate() {
        return initDate;
    }

    public void setInitDate(String initDate) {
        this.initDate = initDate;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public int getDetailTypeId() {
        return detailTypeId;
    }

    public void setDetailTypeId(int detailTypeId) {
        this.detailTypeId = detailTypeId;
    }

    public int getZoneType() {
        return zoneType;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    public int getDetailProductId() {
        return detailProductId;
    }

    public void setDetailProductId(int detailProductId) {
        this.detailProductId = detailProductId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRemoveflag() {
        return removeflag;
    }

    public void setRemoveflag(int removeflag) {
        this.removeflag = removeflag;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    @Override
    public String toString() {
        return "Device{" +
                "name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", mac='" + mac + '\'' +
                ", productType=" + productType +
                ", connectType=" + connectType +
                ", detailProductId=" + detailProductId +
                ", detailTypeId=" + detailTypeId +
                ", zoneType=" + zoneType +
                ", removeflag=" + removeflag +
                ", status=" + status +
                ", lock=" + lock +
                ", initDate='" + initDate + '\'' +
                '}';
    }

    /**
     * Android rebuilds a Device from a Parcel through this static field, which must be named
     * CREATOR.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these twelve fields are written, so nothing held by the DataSupport base class travels
     * with the parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(nickname);
        parcel.writeString(mac);
        parcel.writeInt(productType);
        parcel.writeInt(connectType);
        parcel.writeInt(detailProductId);
        parcel.writeInt(detailTypeId);
        parcel.writeInt(zoneType);
        parcel.writeInt(removeflag);
        parcel.writeInt(status);
        parcel.writeInt(lock);
        parcel.writeString(initDate);
    }
}
