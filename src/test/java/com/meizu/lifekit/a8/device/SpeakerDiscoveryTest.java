/*
 * Checks two ways of finding a speaker without a screen of results. First, the config help screen
 * must show its guide view. Second, the background SSDP listener of ScanDeviceInBg must update a
 * stored speaker's address from a NOTIFY message. For the second check the test first overwrites
 * the stored address and resets the singleton so it runs on this test's application. It then keeps
 * sending the NOTIFY until the real address is stored again.
 */
package com.meizu.lifekit.a8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.bgscandevice.ScanDeviceInBg;
import com.meizu.lifekit.a8.device.config.A8ConfigActivity;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.SpeakerDevice;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import stubs.speaker.SpeakerStandIn;

/** Finding speakers without a screen: SSDP in the background, and the help screen for the speaker's key. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerDiscoveryTest {

    @Test
    public void configurationStateHelpShowsGuide() {
        // Only checks that the view exists after a full setup.
        assertNotNull(Robolectric.buildActivity(A8ConfigActivity.class).setup().get().findViewById(R.id.tv_guide_tips));
    }

    /**
     * A speaker that moved to another address announces itself (an SSDP NOTIFY, its LOCATION a
     * URL); the background scan reads it and stores the new address. The announcement is sent on
     * loopback to the SSDP port rather than to the multicast group, which not every test host routes.
     */
    @Test
    public void backgroundScanStoresSpeakersNewAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SpeakerStandIn speaker = Speakers.stored("127.0.0.35");
             DatagramSocket device = new DatagramSocket()) {
            SpeakerDevice moved = new SpeakerDevice();
            moved.setIp("127.0.0.49");
            // The row matching the speaker's MAC gets a different address, so only the NOTIFY's
            // LOCATION host can bring back the real one.
            moved.updateAll("devicemac=?", speaker.mac());
            // MusicService of an earlier test may have started the singleton with its own context
            Field instance = ScanDeviceInBg.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            // Clearing the static field makes getInstance build a new listener on this
            // application.
            instance.set(null, null);
            ScanDeviceInBg.getInstance(app).startListen();

            byte[] notify = ("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n"
                    + "NT: urn:schemas-upnp-org:device:WebServer:1\r\nNTS: ssdp:alive\r\n"
                    + "LOCATION: http://127.0.0.35:7766/description.xml\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            DatagramPacket packet = new DatagramPacket(notify, notify.length, InetAddress.getByName("127.0.0.1"), 1900);
            // The packet is resent on every poll: UDP does not guarantee delivery, and the
            // listener may bind only after the first send.
            Speakers.waitFor("new address stored", () -> {
                try {
                    device.send(packet);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                return "127.0.0.35".equals(MeizuA8Utils.getDeviceIp(speaker.mac()));
            });
            // A single row means the address was updated in place rather than saved as a second
            // speaker.
            assertEquals(1, DataSupport.findAll(SpeakerDevice.class).size());
        }
    }
}
