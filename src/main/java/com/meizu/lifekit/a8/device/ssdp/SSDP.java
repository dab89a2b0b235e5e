/*
 * Pulls one header value out of a received SSDP datagram by scanning its text line by line, so the
 * first matching header wins.
 */
package com.meizu.lifekit.a8.device.ssdp;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;

/**
 * Reads SSDP messages.
 */
public class SSDP {

    /**
     * The value of a header of the message in the packet (the name matched case-insensitively),
     * or null when it has none.
     */
    public static String parseHeaderValue(DatagramPacket packet, String name) {
        // Only the packet's offset and length window is decoded, so unused bytes at the end of the
        // receive buffer are never read as text.
        String message = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
