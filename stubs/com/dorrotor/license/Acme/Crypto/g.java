// Stand-in for the outside crypto kit's hash, which no registry serves: written from its
// callers in com.dorrotor.license, it hands the work to the JDK's MessageDigest.
package com.dorrotor.license.Acme.Crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class g {
    private final MessageDigest digest;
    private byte[] value;

    protected g(String algorithm) {
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds bytes to the hash. */
    public void d(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    /** Adds a text to the hash. */
    public void d(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        d(data, 0, data.length);
    }

    /** The hash of all that was added; the same on every call. */
    public byte[] d() {
        if (value == null)
            value = digest.digest();
        return value;
    }

    /** The hash in hexadecimal. */
    public String toString() {
        StringBuffer text = new StringBuffer();
        byte[] hash = d();
        for (int i = 0; i < hash.length; i++)
            text.append(Character.forDigit((hash[i] >> 4) & 0xF, 16)).append(Character.forDigit(hash[i] & 0xF, 16));
        return text.toString();
    }
}
