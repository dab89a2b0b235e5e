/*
 * Finds devices on the local network over SSDP. SendMSearchMessage multicasts a search request and
 * then keeps repeating it. receiveResponseMessage reads every datagram that arrives on the same
 * lazily created socket, reads its headers, and hands a host:port to the callback when the device
 * type matches. Both methods block until their flag is cleared, so each runs on its own thread,
 * and the stop methods clear the flags. The last parsed location is kept in a static field that
 * every instance shares.
 */
package com.meizu.lifekit.a8.device.ssdp;

import android.util.Log;

import com.ixderex.utils.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.URI;

public class NetUtil {

    /**
     * Pause in milliseconds between repeated searches, so one search goes out every 10 seconds.
     */
    public static final int INTERVAL = 10000;
    private static final String TAG ="Net.Utils";
    /**
     * Overwritten twice for every received packet, first from the AL header and then from
     * Location, so after a packet it holds the Location result.
     */
    public static String mLocation;
    private boolean mReceiveMsgFlag = true;
    private boolean mSendMsgFlag = true;

    private SsdpCallBack mSsdpCallBack;
    /**
     * One socket for both loops: a device answers an M-SEARCH at the port it came from, so the
     * replies are read where the searches are sent.
     */
    private SSDPSocket mSocket;

    public NetUtil(SsdpCallBack ssdpCallBack){
        mSsdpCallBack = ssdpCallBack;
    }

    public interface SsdpCallBack{
        void onFindNewDevice(String result);
    }

    public void SendMSearchMessage() {
        SSDPSearchMsg searchProduct = new SSDPSearchMsg(SSDPConstants.Root);
        try {
            final SSDPSocket sock = getSocket();
            // Two searches go out back to back before the timed loop sends its first one.
            for(int i = 0; i < 2; i++) {
                sock.send(searchProduct.toString());
            }
            // Runs until stopSendMsg(false) is called; an IOException or an interrupt also ends
            // it, with only a log line.
            while (mSendMsgFlag) {
                sock.send(searchProduct.toString());
                Thread.sleep(INTERVAL);
            }
        }catch (IOException e) {
            Log.d("ssdp", e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void receiveResponseMessage(){
        try {
            final SSDPSocket sock = getSocket();
            DatagramPacket dp;
            // The flag is only checked between packets, so after stopReceiveMesssge(false) the
            // loop ends once the next datagram arrives.
            while (mReceiveMsgFlag) {
                dp = sock.receive();
                final String response = new String(dp.getData()).trim();
                String addrStr = new String(dp.getAddress().toString()).trim();

                // Each packet is tested once as a search reply (ST with AL) and once as a
                // notification (NT with Location); a packet matching both reports the device
                // twice.
                String st = SSDP.parseHeaderValue(dp, "ST");
                mLocation = toHostPort(SSDP.parseHeaderValue(dp, "AL"));
                LogUtil.e("ssdp", "st = " + st);
                LogUtil.e("ssdp", "mLocation = " + mLocation);
                if ((SSDPConstants.FOUND.equals(st)) && (mLocation!=null)) {
                    mSsdpCallBack.onFindNewDevice(mLocation);
                } else {
                    Log.d("ssdp", "Response匹配失败");
                }

                String nt = SSDP.parseHeaderValue(dp, "NT");
                mLocation = toHostPort(SSDP.parseHeaderValue(dp, "Location"));
                LogUtil.e("ssdp","nt = "+nt);
                LogUtil.e("ssdp", "mLocation = " + mLocation);
                if ((SSDPConstants.FOUND.equals(nt)) && (mLocation!=null)) {
                    mSsdpCallBack.onFindNewDevice(mLocation);
                } else {
                    Log.d("ssdp", "Notify匹配失败");
                }
            }

        }catch (IOException e) {
            Log.d("ssdp",e.getMessage());
        }
    }

    /**
     * Synchronized so the send and receive threads get the same single socket even when they start
     * at the same moment.
     */
    private synchronized SSDPSocket getSocket() throws IOException {
        if (mSocket == null) {
            mSocket = new SSDPSocket();
        }
        return mSocket;
    }

    /**
     * The callbacks take the part before the first colon as the device's IP, so a URL such as
     * "http://192.168.1.5:7766/description.xml" is handed on as "192.168.1.5:7766".
     */
    private static String toHostPort(String location) {
        if (location == null || !location.contains("://")) {
            return location;
        }
        try {
            URI uri = URI.create(location);
            return uri.getHost() + ":" + uri.getPort();
        } catch (IllegalArgumentException e) {
            Log.d("ssdp", "invalid location: " + location);
            return null;
        }
    }

    /**
     * Passing false stops the receive loop; passing true leaves it running.
     */
    public void stopReceiveMesssge(boolean receiveMsgFlag) {
        mReceiveMsgFlag = receiveMsgFlag;
    }

    public void stopSendMsg(boolean stopSendMsgFlag){
        mSendMsgFlag = stopSendMsgFlag;
    }
}
