package com.lantelio.jintegra;

import java.io.IOException;

/** The authentication of a client connection: the tokens that its bind, bind_ack and auth3 PDUs carry. */
abstract class PduTail {
    /** Writes the token of the bind (NTLM NEGOTIATE). */
    abstract void write(NDROutputStream out) throws IOException;

    /** Reads the token of the bind_ack (NTLM CHALLENGE). */
    abstract void read(NdrReader in) throws IOException;

    /** Writes the token of the auth3 (NTLM AUTHENTICATE). */
    abstract void writeTo(NDROutputStream out) throws IOException;
}
