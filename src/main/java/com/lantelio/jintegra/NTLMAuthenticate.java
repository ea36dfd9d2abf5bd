package com.lantelio.jintegra;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

/** The server side of NTLM authentication: the challenge that the bind_ack carries. */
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
        return (byte[]) challenge.clone();
    }

    /** The target name of the CHALLENGE message: this host's name. */
    String getServerName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }
}
