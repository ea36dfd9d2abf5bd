/*
 * Issues a random NTLM server challenge and checks a client's NTLMv2 response against the
 * configured password. negotiate must run before authenticate, because it stores the challenge
 * that the proof is computed over. close clears that challenge, so authenticate then returns false
 * until negotiate runs again.
 */
package com.lantelio.jintegra;

import org.bouncycastle.crypto.digests.MD4Digest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The server side of NTLM authentication: the challenge that the bind_ack carries, and the check of
 * the client's NTLMv2 response against the password that the credentials setting holds.
 */
final class NTLMAuthenticate {
    private static final SecureRandom random = new SecureRandom();

    private final String credentials;
    private byte[] challenge;

    NTLMAuthenticate(String credentials) {
        this.credentials = credentials;
    }

    /** A new 8-byte server challenge, kept for the AUTHENTICATE message. */
    byte[] negotiate() {
        challenge = new byte[8];
        random.nextBytes(challenge);
        // A copy is returned so the caller cannot change the stored challenge that authenticate
        // later uses.
        return (byte[]) challenge.clone();
    }

    /** The target name of the CHALLENGE message: this host's name. */
    String getServerName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    /** True when the NT response is the NTLMv2 response to the challenge for the password, the user and the domain. */
    boolean authenticate(String domain, String user, byte[] nt, byte[] lm) {
        // The NTLMv2 response is a 16-byte proof followed by the client's blob, so 24 bytes or
        // fewer is rejected. A 24-byte legacy response therefore never passes. Without a challenge
        // or a password, nothing can match.
        if (challenge == null || credentials == null || nt == null || nt.length <= 24) {
            return false;
        }
        try {
            MD4Digest md4 = new MD4Digest();
            byte[] password = credentials.getBytes("UTF-16LE");
            byte[] ntHash = new byte[16];
            md4.update(password, 0, password.length);
            md4.doFinal(ntHash, 0);
            // NTOWFv2 is HMAC-MD5 keyed by the MD4 of the UTF-16LE password. It is taken over the
            // upper-cased user name joined with the domain exactly as given.
            byte[] ntowf = hmac(ntHash, (user.toUpperCase() + domain).getBytes("UTF-16LE"));
            // The proof input is the server challenge followed by everything after the proof. For
            // a 40-byte nt this gives 8 + 24 = 32 bytes.
            byte[] proofInput = new byte[8 + nt.length - 16];
            System.arraycopy(challenge, 0, proofInput, 0, 8);
            System.arraycopy(nt, 16, proofInput, 8, nt.length - 16);
            byte[] proof = new byte[16];
            System.arraycopy(nt, 0, proof, 0, 16);
            // The first 16 bytes of nt must equal HMAC-MD5 of the proof input under NTOWFv2.
            // isEqual compares all of them whatever byte differs first.
            return MessageDigest.isEqual(proof, hmac(ntowf, proofInput));
        } catch (UnsupportedEncodingException e) {
            return false;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        return mac.doFinal(data);
    }

    /** Forgets the challenge: the connection's authentication is over. */
    void close() {
        challenge = null;
    }
}
