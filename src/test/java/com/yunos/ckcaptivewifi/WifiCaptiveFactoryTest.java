/*
 * Plays the device side of two Wi-Fi provisioning senders over loopback UDP. The SoftAP test reads
 * the DES-then-Base64 JSON sent to port 40012, answers with an encrypted reply to port 40010 and
 * checks that the sender then goes silent. The Broadcom test gives the phone a connected Wi-Fi
 * address, answers in plain text, and checks that the Cooee stub saw the credentials and stopped
 * counting sends.
 */
package com.yunos.ckcaptivewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.broadcom.cooee.Cooee;
import com.yunos.ckcaptivewifi.common.ICaptiveRespReceiver;
import com.yunos.ckcaptivewifi.common.ICaptiveSendLooper;
import com.yunos.ckcaptivewifi.common.IResponseReceiveListener;
import com.yunos.ckcaptivewifi.softaplogic.SoftAPPacketSendLooper;
import com.yunos.ckcaptivewifi.softaplogic.UdpBroadcastPacket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Both senders run against a device played by the test on loopback; its reply stops them. */
@RunWith(RobolectricTestRunner.class)
public class WifiCaptiveFactoryTest {
    /**
     * The same key decrypts what the sender sent and encrypts the device's reply.
     */
    private static final String KEY = SoftAPPacketSendLooper.DES_CIPHER_KEY_DEFAULT;
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Test
    public void softAPSenderBroadcastsEncryptedConfigUntilEncryptedReply() throws Exception {
        System.setProperty("ckcaptivewifi.broadcast", "127.0.0.1");
        Activity activity = Robolectric.setupActivity(Activity.class);
        try (DatagramSocket device = new DatagramSocket(40012, LOOPBACK)) {
            // A missing packet ends in SocketTimeoutException after 3 s instead of hanging the
            // test.
            device.setSoTimeout(3000);
            ICaptiveRespReceiver receiver = WifiCaptiveFactory.createSoftAPRespReceiver(activity);
            Reply reply = new Reply();
            receiver.startRespReceiveLooper(reply);
            ICaptiveSendLooper sender = WifiCaptiveFactory.createSoftAPSender(activity);
            assertEquals(ICaptiveSendLooper.CAPTIVE_SENDUDP_ERR_NOERR, sender.captiveStartBroadcastLooper("HomeNet", "pa55word"));

            JSONObject sent = new JSONObject(UdpBroadcastPacket.desThenBase64Decrypt(receive(device), KEY));
            assertEquals("captivenetwork", sent.getString("tag"));
            assertEquals("HomeNet", sent.getString("ssid"));
            assertEquals("pa55word", sent.getString("password"));

            // Encrypted with the same key; the receiver is expected to hand the decrypted text to
            // the listener.
            reply.from(device, UdpBroadcastPacket.desThenBase64Encrypt("{\"result\":\"ok\"}", KEY));
            assertEquals("{\"result\":\"ok\"}", reply.mRsp);
            drain(device); // a packet sent before the stop may still be queued
            device.setSoTimeout(1500); // it sends once a second: once stopped, nothing more comes
            assertThrows(SocketTimeoutException.class, () -> receive(device));
            receiver.stopRespReceiveLooper();
        }
    }

    @Test
    public void bcomSenderSendsThroughCooeeUntilPlainReply() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The Broadcom sender is given a connected Wi-Fi network with address 192.168.1.5.
        shadowOf(activity.getSystemService(ConnectivityManager.class).getNetworkInfo(ConnectivityManager.TYPE_WIFI))
                .setConnectionStatus(NetworkInfo.State.CONNECTED);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
        Reply reply = new Reply();
        ICaptiveSendLooper sender = WifiCaptiveFactory.createBComSender(activity, reply);
        assertEquals(ICaptiveSendLooper.CAPTIVE_SENDUDP_ERR_NOERR, sender.captiveStartBroadcastLooper("HomeNet", "pa55word"));
        try (DatagramSocket device = new DatagramSocket()) {
            reply.from(device, "A8 ready");
        }
        assertEquals("A8 ready", reply.mRsp);
        assertEquals("HomeNet", Cooee.sSsid);
        assertEquals("pa55word", Cooee.sPassword);
        assertEquals(0x0501a8c0, Cooee.sIp);
        Thread.sleep(300); // a send already under way when the reply came may still finish
        // sSends is a static counter, so only its change over the next 1.5 s is compared, not its
        // value.
        int sends = Cooee.sSends;
        Thread.sleep(1500);
        assertEquals(sends, Cooee.sSends);
    }

    private static String receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
    }

    /** The device's reply to port 40010, sent again until the receiver (bound on its own thread) takes it. */
    private static class Reply implements IResponseReceiveListener {
        /**
         * Counts down once, on the first response; every later await in from() returns at once.
         */
        private final CountDownLatch mLatch = new CountDownLatch(1);
        /**
         * Volatile because whatever thread calls onResponseResult writes it, and the test thread
         * reads it.
         */
        private volatile String mRsp;

        @Override
        public void onResponseResult(String rsp, int errorCode) {
            // Any error code is kept as text, so a failing assertion shows the code.
            mRsp = errorCode == CAPTIVE_RECEIVERESP_ERR_NOERR ? rsp : "error " + errorCode;
            mLatch.countDown();
        }

        void from(DatagramSocket device, String text) throws Exception {
            byte[] bytes = text.getBytes("UTF-8");
            // At most 30 sends, 100 ms apart, so about 3 s before giving up.
            for (int i = 0; i < 30 && !mLatch.await(100, TimeUnit.MILLISECONDS); i++) {
                device.send(new DatagramPacket(bytes, bytes.length, LOOPBACK, 40010));
            }
            // the receiver stops the sender from the main thread, once the listener has returned
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Waits up to 2 s (40 × 50 ms) for something to be posted to the main looper, then
            // runs it; if nothing came, idle() has nothing to run.
            for (int i = 0; i < 40 && main.isIdle(); i++) {
                Thread.sleep(50);
            }
            main.idle();
        }
    }

    private static void drain(DatagramSocket socket) throws Exception {
        // Reads and discards packets until 300 ms pass with none; the timeout stays at 300 ms, so
        // the caller sets its own afterwards.
        socket.setSoTimeout(300);
        try {
            while (true) {
                receive(socket);
            }
        } catch (SocketTimeoutException e) {
            // nothing more queued
        }
    }
}
