package com.meizu.lifekit.host;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.lifekit.entity.Device;
import com.meizu.lifekit.entity.home.NewHomeCard;

import java.util.ArrayList;
import java.util.List;

public class DataProviderHelper {

    /**
     * Not final, but BASE_URI is built from it once when the class initialises, so reassigning it
     * later does not change the URIs this class produces.
     */
    public static String DATA_PROVIDER_AUTHORITY = "com.meizu.lifekit.host.DataProvider";

    public static final String HOME_CARD_PATH = "HomeCard";
    public static final String DEVICE_PATH = "Device";

    public static Uri BASE_URI = Uri.parse("content://" + DATA_PROVIDER_AUTHORITY);

    /**
     * Projection for home-card queries; deviceNote and the attached Device are neither saved nor
     * read here.
     */
    private static final String[] homeCardColumnNames = new String[]{
            "deviceMac", "deviceType", "deviceCategory"
    };

    /**
     * Projection for device queries; it lists the same twelve keys that saveDevice writes and
     * queryDevices reads.
     */
    private static final String[] deviceColumnNames = new String[]{
            "name", "nickname", "productType", "connectType", "detailProductId", "detailTypeId",
            "zoneType", "mac", "removeflag", "status", "lock", "initDate"
    };

    public static final Uri getContentUri(String path) {
        return BASE_URI.buildUpon().appendPath(path).build();
    }

    /**
     * Inserts a new row without first checking whether a card with this MAC already exists.
     */
    public static void saveHomeCard(Context context, int deviceType, int category, String deviceMac) {
        ContentValues values = new ContentValues();
        values.put("deviceType", deviceType);
        values.put("deviceMac", deviceMac);
        values.put("deviceCategory", category);

        context.getContentResolver().insert(DataProviderHelper.getContentUri(DataProviderHelper.HOME_CARD_PATH), values);
    }

    /**
     * Stores only the MAC, type and category of the card; its note and attached Device are
     * dropped.
     */
    public static void saveHomeCard(Context context, NewHomeCard homeCard) {
        ContentValues values = new ContentValues();
        values.put("deviceType", homeCard.getDeviceType());
        values.put("deviceMac", homeCard.getDeviceMac());
        values.put("deviceCategory", homeCard.getDeviceCategory());

        context.getContentResolver().insert(DataProviderHelper.getContentUri(DataProviderHelper.HOME_CARD_PATH), values);
    }

    /**
     * Removes every home-card row whose deviceMac equals the given MAC.
     */
    public static void deleteHomeCard(Context context, String deviceMac) {
        context.getContentResolver().delete(DataProviderHelper.getContentUri(DataProviderHelper.HOME_CARD_PATH), "deviceMac=?", new String[]{deviceMac});
    }

    /**
     * The selection and its arguments are passed to the provider unchanged.
     */
    public static void deleteHomeCard(Context context, String where, String[] args) {
        context.getContentResolver().delete(DataProviderHelper.getContentUri(DataProviderHelper.HOME_CARD_PATH), where, args);
    }

    /**
     * Only the columns present in values are changed, on every row whose deviceMac matches.
     */
    public static void updateHomeCard(Context context, ContentValues values, String deviceMac) {
        context.getContentResolver().update(DataProviderHelper.getContentUri(DataProviderHelper.HOME_CARD_PATH), values, "deviceMac=?", new String[]{deviceMac});
    }

    /**
     * Returns the first matching card, or null when none match. No sort order is given, so if
     * several rows share a MAC, which one comes first is up to the provider.
     */
    public static NewHomeCard queryHomeCard(Context context, String deviceMac) {
        List<NewHomeCard> homeCards = DataProviderHelper.queryHomeCards(context, "deviceMac=?", new String[]{deviceMac});
        if (homeCards.size() > 0) {
            return homeCards.get(0);
        }
        return null;
    }

    public static List<NewHomeCard> queryHomeCards(Context context, String where, String[] selectionArgs) {
        // The resolver may return a null cursor; the loop and the close below both allow for that,
        // which yields an empty list.
        Cursor cursor = context.getContentResolver().query(DataProviderHelper.getContentUri(DataProviderHelper.HOME_CARD_PATH), homeCardColumnNames, where, selectionArgs, null);
        List<NewHomeCard> homeCards = new ArrayList<NewHomeCard>();
        while (cursor != null && cursor.moveToNext()) {
            NewHomeCard homeCard = new NewHomeCard();
            // getColumnIndex returns -1 for a column that is not in the cursor, and reading index
            // -1 throws, so these names must match homeCardColumnNames.
            homeCard.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
            homeCard.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
            homeCard.setDeviceCategory(cursor.getInt(cursor.getColumnIndex("deviceCategory")));
            homeCards.add(homeCard);
        }
        if (cursor != null) {
            cursor.close();
        }
        return homeCards;
    }

    /**
     * Writes all twelve columns listed in deviceColumnNames, again without checking for an
     * existing row with the same mac.
     */
    public static void saveDevice(Context context, Device device) {
        ContentValues values = new ContentValues();
        values.put("name", device.getName());
        values.put("nickname", device.getNickname());
        values.put("productType", device.getProductType());
        values.put("connectType", device.getConnectType());
        values.put("detailProductId", device.getDetailProductId());
        values.put("detailTypeId", device.getDetailTypeId());
        values.put("zoneType", device.getZoneType());
        values.put("mac", device.getMac());
        values.put("removeflag", device.getRemoveflag());
        values.put("status", device.getStatus());
        values.put("lock", device.getLock());
        values.put("initDate", device.getInitDate());

        context.getContentResolver().insert(DataProviderHelper.getContentUri(DataProviderHelper.DEVICE_PATH), values);
    }

    /**
     * Devices are matched on the mac column, unlike home cards, which use deviceMac.
     */
    public static void deleteDevice(Context context, String deviceMac) {
        context.getContentResolver().delete(DataProviderHelper.getContentUri(DataProviderHelper.DEVICE_PATH), "mac=?", new String[]{deviceMac});
    }

    public static void deleteDevice(Context context, String where, String[] args) {
        context.getContentResolver().delete(DataProviderHelper.getContentUri(DataProviderHelper.DEVICE_PATH), where, args);
    }

    public static void updateDevice(Context context, ContentValues values, String deviceMac) {
        context.getContentResolver().update(DataProviderHelper.getContentUri(DataProviderHelper.DEVICE_PATH), values, "mac=?", new String[]{deviceMac});
    }

    /**
     * Same first-row-or-null pattern as queryHomeCard, filtered on mac.
     */
    public static Device queryDevice(Context context, String deviceMac) {
        List<Device> devices = DataProviderHelper.queryDevices(context, "mac=?", new String[]{deviceMac});
        if (devices.size() > 0) {
            return devices.get(0);
        }
        return null;
    }

    /**
     * name, nickname, mac and initDate are read as strings and the other eight columns as ints;
     * these types must match those used in saveDevice.
     */
    public static List<Device> queryDevices(Context context, String where, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(DataProviderHelper.getContentUri(DataProviderHelper.DEVICE_PATH), deviceColumnNames, where, selectionArgs, null);
        List<Device> devices = new ArrayList<Device>();
        while (cursor != null && cursor.moveToNext()) {
            Device device = new Device();
            device.setName(cursor.getString(cursor.getColumnIndex("name")));
            device.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            device.setProductType(cursor.getInt(cursor.getColumnIndex("productType")));
            device.setConnectType(cursor.getInt(cursor.getColumnIndex("connectType")));
            device.setDetailProductId(cursor.getInt(cursor.getColumnIndex("detailProductId")));
            device.setDetailTypeId(cursor.getInt(cursor.getColumnIndex("detailTypeId")));
            device.setZoneType(cursor.getInt(cursor.getColumnIndex("zoneType")));
            device.setMac(cursor.getString(cursor.getColumnIndex("mac")));
            device.setRemoveflag(cursor.getInt(cursor.getColumnIndex("removeflag")));
            device.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            device.setLock(cursor.getInt(cursor.getColumnIndex("lock")));
            device.setInitDate(cursor.getString(cursor.getColumnIndex("initDate")));

            devices.add(device);
        }
        if (cursor != null) {
            cursor.close();
        }
        return devices;
    }
}
