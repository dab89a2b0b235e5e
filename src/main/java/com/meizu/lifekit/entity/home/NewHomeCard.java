/*
 * Describes one home-screen card for a device: its MAC, type, category, an optional note and an
 * optional attached Device. It extends LitePal's DataSupport so it can be stored as a model, and
 * it is Parcelable so it can be passed between components. Only the MAC, type, category and Device
 * are parcelled, so the note comes back null after a parcel round trip.
 */
package com.meizu.lifekit.entity.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.lifekit.entity.Device;

import org.litepal.crud.DataSupport;

public class NewHomeCard extends DataSupport implements Parcelable {
    private int deviceCategory;
    private String deviceMac;
    private int deviceType;
    private String deviceNote;

    /**
     * Attached device, carried into the parcel as a nested Parcelable, so a null value is also
     * written and read back as null.
     */
    protected Device foundDevice;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceCategory() {
        return deviceCategory;
    }

    public void setDeviceCategory(int deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public String getDeviceNote() {
        return deviceNote;
    }

    public void setDeviceNote(String deviceNote) {
        this.deviceNote = deviceNote;
    }

    public Device getDevice() {
        return foundDevice;
    }

    public void setDevice(Device device) {
        this.foundDevice = device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel exactly (mac, type,
        // category, device), or the fields will be read shifted.
        dest.writeString(this.deviceMac);
        dest.writeInt(this.deviceType);
        dest.writeInt(this.deviceCategory);
        dest.writeParcelable(this.foundDevice, flags);
    }

    public static final Parcelable.Creator<NewHomeCard> CREATOR = new Parcelable.Creator<NewHomeCard>() {
        @Override
        public NewHomeCard createFromParcel(Parcel in) {
            NewHomeCard homeCard = new NewHomeCard();
            homeCard.setDeviceMac(in.readString());
            homeCard.setDeviceType(in.readInt());
            homeCard.setDeviceCategory(in.readInt());
            // Device's class loader is passed so the nested object's class and its CREATOR can be
            // found while unparcelling.
            homeCard.setDevice(in.<Device>readParcelable(Device.class.getClassLoader()));

            return homeCard;
        }

        @Override
        public NewHomeCard[] newArray(int size) {
            return new NewHomeCard[size];
        }
    };
}
