/*
 * Stand-in for the Xiami SDK's address decoder (com.xiami.sdk.utils, outside code that can't be
 * had). The stand-in SDK sends a song's listen_file as the Base64 of its address (its own
 * encoding, see XiamiSDK); this turns it back into the address.
 */
package com.xiami.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encryptor {

    public static String decryptUrl(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
