// Stand-in for the outside crypto kit's keyed cipher, which no registry serves: written from
// its callers in com.dorrotor.license, it keeps the length (AES in counter mode through the
// JDK's Cipher, keyed and started from the SHA-256 of the key text).
package com.dorrotor.license.Acme.Crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class f {
    private final byte[] keyHash;

    public f(String key) {
        try {
            keyHash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encrypts len bytes of in into out. */
    public void c(byte[] in, int inOff, byte[] out, int outOff, int len) {
        run(Cipher.ENCRYPT_MODE, in, inOff, out, outOff, len);
    }

    /** Decrypts len bytes of in into out. */
    public void d(byte[] in, int inOff, byte[] out, int outOff, int len) {
        run(Cipher.DECRYPT_MODE, in, inOff, out, outOff, len);
    }

    private void run(int mode, byte[] in, int inOff, byte[] out, int outOff, int len) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyHash, 0, 16, "AES"), new IvParameterSpec(keyHash, 16, 16));
            cipher.doFinal(in, inOff, len, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
