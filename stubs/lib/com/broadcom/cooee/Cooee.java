/*
 * Stand-in for Broadcom's Cooee library (com.broadcom.cooee, native, served by no registry we
 * reach): device-side Wi-Fi provisioning, so a plain stand-in with only the members the app calls.
 * It puts nothing on the air; it records what it was last asked to send, and how many times.
 */
package com.broadcom.cooee;

public class Cooee {
    public static volatile String sSsid;
    public static volatile String sPassword;
    public static volatile int sIp;
    public static volatile int sSends;
    public static volatile int sPacketInterval;

    public static void send(String ssid, String password, int ipv4) {
        sSsid = ssid;
        sPassword = password;
        sIp = ipv4;
        sSends++;
    }

    public static void SetPacketInterval(int interval) {
        sPacketInterval = interval;
    }
}
