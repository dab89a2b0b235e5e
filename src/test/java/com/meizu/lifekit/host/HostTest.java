/*
 * Checks the bridge to the host app. Before LifeKitHost.install, LifeKitLauncher starts nothing
 * and does not throw, and DataProviderHelper queries return null. After install, every launcher
 * call resolves to HostActivity and carries its extras. A device and its home card are then saved,
 * queried, updated and deleted by mac through the host's provider.
 */
package com.meizu.lifekit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.meizu.lifekit.entity.Device;
import com.meizu.lifekit.entity.home.NewHomeCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.host.HostActivity;
import stubs.host.LifeKitHost;

/** The host app's screens and data provider, reached through LifeKitLauncher and DataProviderHelper. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
    private static final String MAC = "00:11:22:33:44:55";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensHostScreensAndFailsQuietlyWithoutHost() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowActivity shadow = shadowOf(activity);
        // With checkActivities on, starting an intent that no activity resolves throws, so getting
        // past both calls with nothing started shows the launcher neither throws nor starts
        // anything without a host.
        shadowOf(mApp).checkActivities(true);
        LifeKitLauncher.startLifeKitActivity(activity);
        LifeKitLauncher.startWifiConfigForResult(activity, 7, 258);
        assertNull(shadow.getNextStartedActivity());

        LifeKitHost.install(mApp);
        LifeKitLauncher.startLifeKitActivity(activity);
        Intent main = shadow.getNextStartedActivity();
        LifeKitLauncher.startUserGuideActivity(activity, "http://guide.example/a8");
        Intent guide = shadow.getNextStartedActivity();
        LifeKitLauncher.startPhotoPreviewActivity(activity, "/sdcard/DCIM");
        Intent photo = shadow.getNextStartedActivity();
        LifeKitLauncher.startWifiConfigForResult(activity, 7, 258);
        // The wifi config call uses a for-result start, so it is read from the for-result queue,
        // which also gives request code 7.
        ShadowActivity.IntentForResult wifi = shadow.getNextStartedActivityForResult();
        Intent[] sent = {main, guide, photo, wifi.intent};
        // resolveActivity checks that each sent intent reaches the HostActivity that install
        // registered.
        for (Intent intent : sent) {
            assertEquals(HostActivity.class.getName(),
                    mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        assertEquals("http://guide.example/a8", guide.getStringExtra("address"));
        assertEquals("/sdcard/DCIM", photo.getStringExtra("current_directory"));
        assertEquals(7, wifi.requestCode);
        assertEquals(258, wifi.intent.getIntExtra("detail_product_id", 0));
    }

    @Test
    public void deviceAndHomeCardRoundTripThroughHostProvider() {
        // Before install there is no provider, so the query returns null rather than throwing.
        assertNull(DataProviderHelper.queryDevice(mApp, MAC));
        LifeKitHost.install(mApp);
        // Of the constructor's numbers, the 0x102 argument is the one read back as detailProductId
        // further down.
        Device speaker = new Device("A8", "Living room", 0x100, 1, 0x102, 0x103, 3);
        speaker.setMac(MAC);
        speaker.setInitDate("2024-03-05");
        DataProviderHelper.saveDevice(mApp, speaker);
        // Stores a home card for the mac with type 258 and category 2560, which queryHomeCard
        // returns as deviceType and deviceCategory.
        DataProviderHelper.saveHomeCard(mApp, 258, 2560, MAC);

        Device device = DataProviderHelper.queryDevice(mApp, MAC);
        assertEquals("Living room", device.getNickname());
        assertEquals(0x102, device.getDetailProductId());
        assertEquals("2024-03-05", device.getInitDate());
        NewHomeCard card = DataProviderHelper.queryHomeCard(mApp, MAC);
        assertEquals(258, card.getDeviceType());
        assertEquals(2560, card.getDeviceCategory());

        // updateDevice takes values keyed by column name, so only nickname changes and the other
        // fields stay as saved.
        ContentValues rename = new ContentValues();
        rename.put("nickname", "Kitchen");
        DataProviderHelper.updateDevice(mApp, rename, MAC);
        assertEquals("Kitchen", DataProviderHelper.queryDevice(mApp, MAC).getNickname());
        // Both deletes are by mac; afterwards both queries return null rather than an empty
        // object.
        DataProviderHelper.deleteHomeCard(mApp, MAC);
        DataProviderHelper.deleteDevice(mApp, MAC);
        assertNull(DataProviderHelper.queryHomeCard(mApp, MAC));
        assertNull(DataProviderHelper.queryDevice(mApp, MAC));
    }
}
