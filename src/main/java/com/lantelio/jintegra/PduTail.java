/*
 * Defines the connection authentication strategies, whose tokens follow the handshake order: bind,
 * bind_ack, then auth3. The thread-local records which strategy the current thread's call uses, so
 * code without the connection can still reach it.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/** The authentication of a client connection: the tokens that its bind, bind_ack and auth3 PDUs carry. */
abstract class PduTail {
    /** The authentication of the connection that the current thread last took to call on. */
    static final ThreadLocal ofThread = new ThreadLocal();

    /** The authentication of the current thread's call, null before it has taken a connection. */
    static PduTail current() {
        return (PduTail) ofThread.get();
    }

    /** The authentication level that the PDUs carry: 2, connect. */
    int getLevel() {
        // NullAuth overrides this with 1.
        return 2;
    }

    /** Writes the token of the bind (NTLM NEGOTIATE). */
    abstract void write(NDROutputStream out) throws IOException;

    /** Reads the token of the bind_ack (NTLM CHALLENGE). */
    abstract void read(NdrReader in) throws IOException;

    /** Writes the token of the auth3 (NTLM AUTHENTICATE). */
    abstract void writeTo(NDROutputStream out) throws IOException;
}
