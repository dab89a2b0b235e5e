/*
 * Value object for a DLNA device, holding a type code, an id and a display name, which toString
 * returns. It is written to a Parcel in the order type, id, name, and readFrom reads it back in
 * that same order, so the two must change together. Equality depends only on deviceId, and an
 * empty or null id makes a device unequal to every device, itself included. hashCode follows
 * deviceId to match. Sorting goes by friendlyName, with empty names placed first.
 */
package com.meizu.media.common.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class DlnaDevice implements Serializable, Parcelable, Comparable<DlnaDevice> {
    /**
     * The default type 0 matches DEFAULT_DEVICE.
     */
    public static final int MEDIA_SERVER = 1, MEDIA_RENDERER = 2, DEFAULT_DEVICE = 0;
    public String friendlyName = "", deviceId = "";
    public int type = 0;

    public DlnaDevice() {
    }

    public DlnaDevice(String mId, String mFName) {
        deviceId = mId;
        friendlyName = mFName;
    }

    public DlnaDevice(int mType, String mId, String mFName) {
        type = mType;
        deviceId = mId;
        friendlyName = mFName;
    }

    @Override
    public String toString() {
        return friendlyName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order must match writeToParcel: an int, then id, then name.
     */
    public static DlnaDevice readFrom(Parcel src) {
        int mType = src.readInt();
        String mId = src.readString();
        String mFName = src.readString();
        return new DlnaDevice(mType, mId, mFName);
    }

    public static Parcelable.Creator<DlnaDevice> CREATOR = new Parcelable.Creator<DlnaDevice>() {

        @Override
        public DlnaDevice createFromParcel(Parcel source) {
            return DlnaDevice.readFrom(source);
        }

        @Override
        public DlnaDevice[] newArray(int size) {
            return new DlnaDevice[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(deviceId);
        dest.writeString(friendlyName);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof DlnaDevice) {
            // Two devices that both have id "" are not equal. "a" and "a" are equal whatever their
            // names.
            if (TextUtils.isEmpty(((DlnaDevice) o).deviceId) || TextUtils.isEmpty(deviceId)) {
                return false;
            }
            return deviceId.equals(((DlnaDevice) o).deviceId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    @Override
    public int compareTo(DlnaDevice another) {
        // An empty name sorts first: "" vs "Tv" gives -1, "Tv" vs "" gives 1, and two empty names
        // give 0. Non-empty names use case-sensitive String order.
        if (TextUtils.isEmpty(friendlyName)) {
            return TextUtils.isEmpty(another.friendlyName) ? 0 : -1;
        } else {
            return TextUtils.isEmpty(another.friendlyName) ? 1 : friendlyName.compareTo(another.friendlyName);
        }
    }
}
