/*
 * Walks through the speaker setup screens on Robolectric, with the test supplying the network's
 * answers. The screens covered are the Wi-Fi form, the Cooee sending screen, entry by address, the
 * LAN scan, and mDNS discovery with a progress ring. connectTo sets the SSID that Robolectric's
 * WifiManager reports. answerMdns plays the speaker's mDNS reply through the shadow NsdManager's
 * listeners, and listOnceFilled waits for the single found speaker to be listed. Choosing a
 * speaker is checked through the service command and home-screen intent the screen starts, and
 * through the addresses MeizuA8Utils stores.
 */
package com.meizu.lifekit.a8.device.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.broadcom.cooee.Cooee;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.a8.device.ScanSpeakerActivity;
import com.meizu.lifekit.a8.device.SearchSpeakerByIpActivity;
import com.meizu.lifekit.a8.device.SearchSpeakerDeviceActivity;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.entity.WifiConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import stubs.speaker.SpeakerStandIn;

/** Setting a speaker up on the Wi-Fi and finding it: by Cooee and discovery, by its address, by a LAN scan. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSetupTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private static WifiConfigInfo wifi(String ssid, String password) {
        WifiConfigInfo info = new WifiConfigInfo();
        info.setSsid(ssid);
        info.setPassword(password);
        return info;
    }

    /**
     * Waits for exactly one row, the single speaker each test starts; the adapter may be set
     * before it fills, hence both conditions.
     */
    private ListView listOnceFilled(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        Speakers.waitFor("speaker listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list;
    }

    /**
     * Pops the next started activity, which must be the home screen for this MAC; the intent is
     * returned so callers can check more extras.
     */
    private Intent startedHome(Activity activity, String mac) {
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(mac, home.getStringExtra("deviceMac"));
        return home;
    }

    private void connectTo(String ssid) {
        // Robolectric's WifiManager will report this SSID to any screen that reads the current
        // connection.
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID(ssid);
        shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connected);
    }

    /** The speaker answers the app's mDNS search (NsdManager is Robolectric's, so the test plays the network). */
    private static void answerMdns(Activity activity, String name, String ip) throws Exception {
        NsdManager nsd = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType("_mzlink._tcp.");
        // Only the first listener of each kind is used. The resolve listener exists only after the
        // app reacts to onServiceFound, so the host is set and the resolution answered after that
        // call.
        shadowOf(nsd).getDiscoveryListeners("_mzlink._tcp.").get(0).onServiceFound(found);
        found.setHost(InetAddress.getByName(ip));
        shadowOf(nsd).getResolveListeners(found).get(0).onServiceResolved(found);
    }

    @Test
    public void formRemembersWifiAndStartsSetup() {
        connectTo("HomeNet");
        // A connected network prefills the SSID field.
        MeizuA8ConfigActivity form = Robolectric.buildActivity(MeizuA8ConfigActivity.class).setup().get();
        assertEquals("HomeNet", ((TextView) form.findViewById(R.id.haier_config_ssid_et)).getText().toString());
        ((EditText) form.findViewById(R.id.haier_config_pwd_et)).setText("secret123");
        form.findViewById(R.id.btn_start_config).performClick();

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(MeizuA8WifiActivity.class.getName(), next.getComponent().getClassName());
        WifiConfigInfo sent = next.getParcelableExtra("wifi_info");
        assertEquals("HomeNet", sent.getSsid());
        assertEquals("secret123", sent.getPassword());
        // A fresh form shows the password entered last time, so the password outlives the first
        // activity.
        MeizuA8ConfigActivity again = Robolectric.buildActivity(MeizuA8ConfigActivity.class).setup().get();
        assertEquals("secret123", ((TextView) again.findViewById(R.id.haier_config_pwd_et)).getText().toString());
    }

    /** Setting up another speaker from the home screen replaces the stored ones, on a filled-in form. */
    @Test
    public void newSetupClearsStoredSpeakersAndFillsForm() {
        connectTo("HomeNet");
        SpeakerDevice old = new SpeakerDevice();
        // A stored speaker that the CONFIG_NEW flag must remove.
        old.setDeviceMac("00:11:22:33:44:99");
        old.save();
        Intent intent = new Intent(mApp, MeizuA8ConfigActivity.class).putExtra("CONFIG_NEW", true);
        MeizuA8ConfigActivity form = Robolectric.buildActivity(MeizuA8ConfigActivity.class, intent).setup().get();
        assertEquals("HomeNet", ((TextView) form.findViewById(R.id.haier_config_ssid_et)).getText().toString());
        assertTrue(DataSupport.findAll(SpeakerDevice.class).isEmpty());
    }

    @Test
    public void wifiScreenWithoutWifiInfoCloses() {
        ActivityController<MeizuA8WifiActivity> screen = Robolectric.buildActivity(MeizuA8WifiActivity.class).setup();
        // Without the wifi_info extra, the screen finishes during setup.
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void wifiScreenSendsCooeeListsSpeakerAndOpensHome() throws Exception {
        try (SpeakerStandIn speaker = SpeakerStandIn.start("127.0.0.30")) {
            Intent intent = new Intent(mApp, MeizuA8WifiActivity.class).putExtra("wifi_info", wifi("HomeNet", "secret123"));
            ActivityController<MeizuA8WifiActivity> screen = Robolectric.buildActivity(MeizuA8WifiActivity.class, intent).setup();
            // Discovery waits for the mDNS reply; the speaker showing in the list proves it was
            // resolved.
            answerMdns(screen.get(), "Speaker-30", "127.0.0.30");
            ListView list = listOnceFilled(screen.get(), R.id.lv_speaker_list);
            // The screen handed the form's credentials to Cooee.
            assertEquals("HomeNet", Cooee.sSsid);
            assertEquals("secret123", Cooee.sPassword);

            // Choosing the speaker stores its address both as current and under its MAC, starts
            // the connect command with that address, and opens home.
            list.performItemClick(null, 0, 0);
            assertEquals("127.0.0.30", MeizuA8Utils.getCurrentSpeakerIp(mApp));
            assertEquals("127.0.0.30", MeizuA8Utils.getDeviceIp(speaker.mac()));
            Intent connect = shadowOf(mApp).getNextStartedService();
            assertEquals(13, connect.getIntExtra("MSG", 0));
            assertEquals("127.0.0.30", connect.getStringExtra("IP"));
            startedHome(screen.get(), speaker.mac());
            screen.destroy();
        }
    }

    @Test
    public void addSpeakerByIp() throws Exception {
        try (SpeakerStandIn speaker = SpeakerStandIn.start("127.0.0.31")) {
            SearchSpeakerByIpActivity screen = Robolectric.buildActivity(SearchSpeakerByIpActivity.class).setup().get();
            int[] fields = {R.id.ed1, R.id.ed2, R.id.ed3, R.id.ed4};
            // The fourth octet is left empty.
            String[] octets = {"127", "0", "0", ""};
            for (int i = 0; i < 4; i++) {
                ((EditText) screen.findViewById(fields[i])).setText(octets[i]);
            }
            screen.findViewById(R.id.btn_confirm).performClick();
            // An empty octet is rejected with its own message. Next, 300, above the octet maximum
            // of 255, is rejected as a bad address.
            assertEquals(screen.getString(R.string.a8_please_enter_ip), ShadowToast.getTextOfLatestToast());
            ((EditText) screen.findViewById(R.id.ed4)).setText("300");
            screen.findViewById(R.id.btn_confirm).performClick();
            assertEquals(screen.getString(R.string.a8_ip_error), ShadowToast.getTextOfLatestToast());

            ((EditText) screen.findViewById(R.id.ed4)).setText("31");
            screen.findViewById(R.id.btn_confirm).performClick();
            // not Speakers.waitFor: the connect command is checked, not run
            for (long end = System.currentTimeMillis() + 20000; !screen.isFinishing(); Thread.sleep(50)) {
                assertTrue("home opened", System.currentTimeMillis() < end);
            }
            // Both the connect service and the home intent carry the entered address, which is
            // also stored and made current.
            assertEquals("127.0.0.31", shadowOf(mApp).getNextStartedService().getStringExtra("IP"));
            assertEquals("127.0.0.31", startedHome(screen, speaker.mac()).getStringExtra("IP"));
            assertEquals("127.0.0.31", MeizuA8Utils.getDeviceIp(speaker.mac()));
            assertEquals(speaker.mac(), MeizuA8Utils.getCurrentSpeakerMac(mApp));
        }
    }

    @Test
    public void lanScanListsStoredSpeakerAndOpensHome() throws Exception {
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.32")) {
            // Snapshot of the send count, so the loop below waits for a send made by this screen.
            int sends = Cooee.sSends;
            Intent intent = new Intent(mApp, ScanSpeakerActivity.class).putExtra("wifi_info", wifi("HomeNet", "secret123"));
            ActivityController<ScanSpeakerActivity> screen = Robolectric.buildActivity(ScanSpeakerActivity.class, intent).setup();
            // the Wi-Fi details handed in are sent to unconfigured speakers at once
            for (long end = System.currentTimeMillis() + 5000; Cooee.sSends == sends; Thread.sleep(50)) {
                assertTrue("credentials sent", System.currentTimeMillis() < end);
            }
            assertEquals("HomeNet", Cooee.sSsid);
            assertEquals("secret123", Cooee.sPassword);
            // The stored speaker is listed, and clicking the only row opens home and closes the
            // scan.
            listOnceFilled(screen.get(), R.id.lv_scan_speaker_list).performItemClick(null, 0, 0);
            startedHome(screen.get(), speaker.mac());
            assertTrue(screen.get().isFinishing());
            screen.destroy();
        }
    }

    @Test
    public void discoveryWithProgressRingSavesFoundSpeaker() throws Exception {
        try (SpeakerStandIn speaker = SpeakerStandIn.start("127.0.0.33")) {
            ActivityController<SearchSpeakerDeviceActivity> screen = Robolectric.buildActivity(SearchSpeakerDeviceActivity.class).setup();
            answerMdns(screen.get(), "Speaker-33", "127.0.0.33");
            ListView list = listOnceFilled(screen.get(), R.id.lv_speaker_list);
            // Found speakers are saved as soon as they resolve, before any click.
            assertEquals("127.0.0.33", MeizuA8Utils.getDeviceIp(speaker.mac()));
            assertEquals(screen.get().getString(R.string.a8_scanning),
                    ((TextView) screen.get().findViewById(R.id.tv_search_title)).getText().toString());
            // The progress ring's number has moved past zero while scanning.
            assertTrue(Integer.parseInt(((TextView) screen.get().findViewById(R.id.tv_Progress_Num)).getText().toString()) > 0);
            list.performItemClick(null, 0, 0);
            // The click starts the service with the chosen speaker's MAC and address.
            Intent connect = shadowOf(mApp).getNextStartedService();
            assertEquals(speaker.mac(), connect.getStringExtra("deviceMac"));
            assertEquals("127.0.0.33", connect.getStringExtra("IP"));
            screen.destroy();
        }
    }
}
