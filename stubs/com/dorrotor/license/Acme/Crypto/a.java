// Stand-in for the outside crypto kit's text codec, which no registry serves: written from
// its callers in com.dorrotor.license, it hands the work to the JDK's Base64.
package com.dorrotor.license.Acme.Crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class a {
    private a() {
    }

    /** Decodes encoded text, given as its bytes. */
    public static byte[] a(byte[] text) {
        return Base64.getMimeDecoder().decode(text);
    }

    /** The bytes of a text. */
    public static byte[] b(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Encodes bytes as text. */
    public static String c(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
