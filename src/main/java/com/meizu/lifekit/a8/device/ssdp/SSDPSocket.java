/*
 * Wraps one multicast UDP socket. The constructor binds it and joins the group, send multicasts a
 * request, and receive blocks for the next datagram, whose headers SSDP.parseHeaderValue can read.
 * Nothing works after close.
 */
package com.meizu.lifekit.a8.device.ssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

/**
 * A UDP socket on the SSDP port, joined to the SSDP multicast group: it sends searches to the
 * group and receives both the answers to them and the devices' announcements.
 */
public class SSDPSocket {
    private final MulticastSocket mSocket;
    private final InetAddress mGroup;

    public SSDPSocket() throws IOException {
        mGroup = InetAddress.getByName(SSDPConstants.ADDRESS);
        // The socket is created unbound because address reuse only takes effect when it is set
        // before bind, which lets other sockets share the port.
        mSocket = new MulticastSocket(null);
        mSocket.setReuseAddress(true);
        mSocket.bind(new InetSocketAddress(SSDPConstants.PORT));
        mSocket.joinGroup(mGroup);
    }

    public void send(String message) throws IOException {
        byte[] data = message.getBytes("UTF-8");
        mSocket.send(new DatagramPacket(data, data.length, mGroup, SSDPConstants.PORT));
    }

    /**
     * Blocks until a datagram arrives.
     */
    public DatagramPacket receive() throws IOException {
        // A fresh buffer for each call keeps earlier returned packets intact. A datagram longer
        // than 2048 bytes is cut off.
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        mSocket.receive(packet);
        return packet;
    }

    public void close() {
        // A receive blocked in another thread ends with a SocketException.
        mSocket.close();
    }
}
