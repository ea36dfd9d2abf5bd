/*
 * Holds the secret given at construction and applies it to each text passed to decrypt, then reads
 * the resulting bytes as UTF-8.
 */
package com.dorrotor.license;

import com.dorrotor.license.Acme.Crypto.a;
import com.dorrotor.license.Acme.Crypto.f;

import java.nio.charset.StandardCharsets;

/**
 * Decrypts the text-encoded content of a licence file under the secret that the parser builds.
 */
class JintegraCrypto
{
    private final String secret;

    protected JintegraCrypto(String secret)
    {
        this.secret = secret;
    }

    protected String decrypt(String text)
    {
        byte[] data = a.a(a.b(text));
        // The output buffer has the input's length, and f.d is asked to fill all of it from offset
        // 0.
        byte[] plain = new byte[data.length];
        new f(secret).d(data, 0, plain, 0, data.length);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
