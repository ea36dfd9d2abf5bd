/*
 * Carries a native authentication handshake as the trailing part of a PDU. write sends the
 * negotiate token that native code produces, read stores the rest of the reader as the challenge,
 * and writeTo sends the authenticate token that native code computes from that stored challenge.
 * The calls must run in that order, because writeTo uses what read captured. loadNativeLibrary
 * tries once per class load to load the backing library and reports whether it succeeded.
 */
package com.lantelio.jintegra;

import java.io.IOException;

public final class NativeAuth extends PduTail {
    private static boolean libraryLoadAttempted;
    private static boolean libraryLoaded;
    public long context;
    private byte[] challengeMessage;

    public String toString() {
        return NativeAuth.decodeString("");
    }

    public int hashCode() {
        return NativeAuth.decodeString("").hashCode();
    }

    /**
     * Every NativeAuth equals every other, which agrees with hashCode returning the same value for
     * all instances.
     */
    public boolean equals(Object obj) {
        return obj instanceof NativeAuth;
    }

    void write(NDROutputStream ndrOutputStream) throws IOException {
        ndrOutputStream.beginSection(NativeAuth.decodeString(""));
        byte[] negociateMessage = this.getNegociateMessage();
        // A null token means native code could not build one, so the write is aborted with an
        // exception.
        if (negociateMessage == null) {
            throw new RuntimeException(MessageStrings.ERROR_INITIALISING_NATIVE_AUTH_SERVICES);
        }
        ndrOutputStream.writeBytes(negociateMessage, 0, negociateMessage.length, NativeAuth.decodeString(""));
        ndrOutputStream.endSection();
    }

    void read(NdrReader ndrReader) throws IOException {
        // The challenge length comes from available(), so everything left in the reader is taken
        // as part of the challenge.
        this.challengeMessage = new byte[ndrReader.available()];
        ndrReader.readFully(this.challengeMessage, NativeAuth.decodeString(""));
    }

    void writeTo(NDROutputStream ndrOutputStream) throws IOException {
        ndrOutputStream.beginSection(NativeAuth.decodeString(""));
        byte[] authenticateMessage = this.getAuthenticateMessage(this.challengeMessage);
        if (authenticateMessage == null) {
            throw new RuntimeException(MessageStrings.ERROR_INITIALISING_NATIVE_AUTH_SERVICES);
        }
        ndrOutputStream.writeBytes(authenticateMessage, 0, authenticateMessage.length, NativeAuth.decodeString(""));
        ndrOutputStream.endSection();
    }

    native void release();

    native byte[] getNegociateMessage();

    native byte[] getAuthenticateMessage(final byte[] challenge);

    static synchronized boolean loadNativeLibrary() {
        // The attempt flag is set before loading, so a failed load is not retried and later calls
        // return false.
        if (!NativeAuth.libraryLoadAttempted) {
            NativeAuth.libraryLoadAttempted = true;
            try {
                System.loadLibrary(NativeAuth.decodeString(""));
                NativeAuth.libraryLoaded = true;
            } catch (Throwable t) {
                Log.log(1, MessageStrings.translate(MessageStrings.FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY, t));
            }
        }
        return NativeAuth.libraryLoaded;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-character key
    private static String decodeString(final String s) {
        final char[] charArray = s.toCharArray();
        for (int length = charArray.length, i = 0; i < length; ++i) {
            final int j = i;
            charArray[j] ^= "^LL9+".charAt(i % "^LL9+".length());
        }
        return new String(charArray);
    }
}
