/*
 * Performs one remote call. A subclass supplies the operation number, the interface name and the
 * request body. invoke marshals the body little-endian, splits it into fragments no larger than
 * the connection's maximum fragment size, and sends each fragment behind a header that carries the
 * total length, context id and opnum. Unless the call is async, invoke then waits for the replies,
 * checks the first fragment's type, joins the payloads of all fragments and passes them to
 * readResponseBody. Once the try block starts, finally releases the registry entry and returns the
 * connection to its pool, on success or failure.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
* Base class of an RPC call: marshals the request, sends it in fragments
* over a connection and reassembles and reads the response.
*/
abstract class Rpc implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    /**
     * Fixed per-fragment header overhead, computed once by the static initializer and shared by
     * all instances.
     */
    private static int headerSize = 0;
    /**
     * Boundary in bytes to which a fragment's end and the auth trailer are padded when
     * authentication is used.
     */
    private static int alignment = 0x10;
    Connection connection;
    /**
     * Call id given to invoke; writeBindRequest and the finally block use it as the RpcRegistry
     * key.
     */
    long callId;

    /**
    * Derived classes provide the operation number and the interface name
    * of the method being called.
    */
    abstract int getOpnum();

    abstract String getInterfaceName();

    /**
     * A non-null value together with a non-zero callId makes invoke release the RpcRegistry entry
     * when the call ends.
     */
    Uuid interfaceId = null;
    /**
     * Zero means not initialized, so writeBindRequest throws until setVersion supplies a non-zero
     * major version.
     */
    int majorVersion = 0;
    int minorVersion = 0;
    private byte[] requestBytes;
    /**
     * Joined payload of the latest response; extensionLength also uses its length as an upper
     * bound.
     */
    private byte[] responseBytes;
    /**
     * Set only by readFault and left null when no fault extension is read.
     */
    AutomationException error;

    /**
    * Accessor for the error read from a fault in the response.
    */
    AutomationException getError() {
        return error;
    }

    void setInterfaceId(Uuid m_interfaceId) {
        interfaceId = m_interfaceId;
    }

    void setVersion(int m_majorVersion, int m_minorVersion) {
        majorVersion = m_majorVersion;
        minorVersion = m_minorVersion;
    }

    static {
        IRpcCommonHeader hs = (IRpcCommonHeader) InternalInstanciator
            .getObj(new RpcHeaderSource());
        // Runs once when the class loads, before any fragment sizing in invoke uses headerSize.
        headerSize = hs.getValue(21) + 8;
    }

    /**
     * Writes a struct of the major and minor version shorts, two zero longs, the interface UUID
     * and a final zero long. interfaceId is taken from RpcRegistry under callId and replaces any
     * value from setInterfaceId, so callId must already be set.
     */
    final void writeBindRequest(NDROutputStream out)
        throws IOException {
        if (majorVersion == 0) {
            throw new RuntimeException(
                MessageStrings.COM_VERSION_NOT_INITIALIZED_IN_RPC);
        }

        out.beginStruct(decodeString(""));

        // version
        out.beginStruct(decodeString(""));
        out.writeShort(majorVersion, decodeString(""), decodeString(""));
        out.writeShort(minorVersion, decodeString(""), decodeString(""));
        out.endStruct();

        out.writeLong(0L, decodeString(""), decodeString(""));
        out.writeLong(0L, decodeString(""), decodeString(""));

        interfaceId = RpcRegistry.acquire(callId, getInterfaceName());

        out.writeUuid(interfaceId, decodeString(""));

        out.writeLong(0L, decodeString(""), decodeString(""));

        out.endStruct();
    }

    /**
     * Writes nothing under NullAuth. Otherwise it pads to the 16-byte alignment, records the pad
     * count in the third byte, then writes the context id and a 16-byte block whose first byte is
     * 1. For example, at position 40 the align moves to 48, so length is 8.
     */
    private final void writeAuthVerifier(
        Connection conn,
        NDROutputStream out)
        throws IOException {
        if (conn.getAuth() instanceof NullAuth) {
            return;
        }
        // write 16 byte request auth verifier trailer
        out.setLittleEndian(true);
        out.beginStruct(decodeString(""));

        final long seckey = conn.getAuthContextId();
        int startpos = out.getPosition();
        out.align(alignment);
        int length = out.getPosition() - startpos;
        out.writeByte(10, decodeString(""), decodeString(""));
        out.writeByte(2, decodeString(""), decodeString(""));
        out.writeByte(length, decodeString(""), decodeString(""));
        out.writeByte(0, decodeString(""), decodeString(""));
        out.writeLong(seckey, decodeString(""), decodeString(""));

        byte[] bytes = new byte[16];
        bytes[0] = 1;
        out.writeBytes(bytes, 0, 16, decodeString(""));

        out.endStruct();
    }

    /**
     * Reads two longs, and if the second, a pointer, is non-zero, reads an extension count and
     * walks that many entries. Only the first entry reads a version UUID; later entries are
     * compared as NULL_UUID. An entry matching one of the three listed versions with id ERR_UUID3
     * becomes a fault through readFault, while any other entry has one more long read and its data
     * bytes skipped.
     */
    void readResponse(NdrReader in) throws IOException {
        in.beginStruct(decodeString(""));

        in.readLong(decodeString(""), decodeString(""));

        // a non-zero pointer means extensions follow
        if (in.readLong(decodeString(""), decodeString("")) != 0L) {
            in.beginStruct(decodeString(""));

            long ecount = in.readLong(decodeString(""), decodeString(""));

            in.readLong(decodeString(""), decodeString(""));

            for (int i = 0; i < ecount; i++) {
                in.beginStruct(decodeString(""));

                in.align(8);
                Uuid ver = (i == 0)
                    ? in.readUuid(decodeString(""), decodeString(""))
                    : IidRegistry.NULL_UUID;

                long data_length = in
                    .readLong(decodeString(""), decodeString(""));
                Uuid id = in.readUuid(decodeString(""), decodeString(""));
                if (((ver.equals(IidRegistry.ERR_UUID1))
                    || (ver.equals(IidRegistry.ERR_UUID2))
                    || (ver.equals(IidRegistry.NULL_UUID)))
                    && id.equals(IidRegistry.ERR_UUID3)) {
                    // The length is validated before the array is allocated.
                    byte[] b = new byte[extensionLength(data_length)];
                    in.readBytes(b, null);

                    readFault(in, b);
                } else {
                    in.readLong(decodeString(""), decodeString(""));

                    // skip data_length bytes
                    in.readBytes(new byte[extensionLength(data_length)], decodeString(""));
                }

                in.endStruct();
            }

            in.align(8);
            in.endStruct();
        }
        in.endStruct();
    }

    /**
     * Rejects a wire length below 0 or above Integer.MAX_VALUE, or, once a response is stored,
     * longer than that response, so a corrupt value raises IOException instead of allocating a
     * huge array.
     */
    private int extensionLength(long length) throws IOException {
        if (length < 0L || length > Integer.MAX_VALUE
            || (responseBytes != null && length > responseBytes.length)) {
            throw new IOException("Invalid extension length: " + length);
        }
        return (int) length;
    }

    /**
     * Parses data as a little-endian object reference in a sub-reader, reads past any bytes left
     * after it so the sub-reader ends at data.length, and stores the converted exception for
     * getError.
     */
    void readFault(NdrReader in, byte[] data) throws IOException {
        NdrReader in2 = in.subReader(data);
        in2.setLittleEndian(true);

        StdObjRef objRef = new StdObjRef(false, false, in2);
        in2.readBytes(new byte[data.length - in2.getPosition()], decodeString(""));
        error = objRef.toAutomationException();
    }

    /**
     * Receives the joined, header-stripped response payload at the end of invoke.
     */
    abstract void readResponseBody(NdrReader in) throws IOException;

    /**
     * Called with the start offset already set to 24 or 40, so alignment inside the body matches
     * its position in the fragment.
     */
    abstract void writeRequestBody(NDROutputStream out) throws IOException;

    //
    // Get the async flag.
    //
    boolean isAsync() {
        // Returning true makes invoke send the fragments and return without waiting for or reading
        // any response.
        return false;
    }

    byte[] getRequestBytes() {
        return requestBytes;
    }

    byte[] getResponseBytes() {
        return responseBytes;
    }

    void invoke(Connection conn, Uuid oid, long cid, Uuid iid)
        throws IOException {
        // This check is outside the try block, so a connection that is not in use is neither used
        // nor released.
        if (!conn.inUse) {
            throw new RuntimeException(
                MessageStrings.ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE);
        }
        try {
            connection = conn;
            callId = cid;
            conn.useInterface(iid);
            NDROutputStream out = conn.newOutputStream();

            out.setLittleEndian(true);

            // the request body follows a 24 byte header, 40 bytes with an object id
            out.setStartOffset((oid == null)
                ? 24
                : 40);
            writeRequestBody(out);
            requestBytes = out.toByteArray();

            Vector vec = new Vector();
            int contiguous = conn.getMaxFragmentSize();

            boolean first = true;
            // Every fragment carries headerSize bytes, plus 16 for the object UUID when oid is
            // given.
            int overhead = headerSize
                + ((oid == null)
                    ? 0
                    : 16);
            int authlen = (conn.getAuth() instanceof NullAuth)
                ? 0
                : 24;

            //
            // See how much data will fit in one fragment.
            //
            int maxData = contiguous - overhead - authlen;

            //
            // Have auth trailer, so we need end of frag on an aligned boundary.
            //
            if (authlen != 0) {
                // Trims maxData so data plus overhead ends on a 16-byte boundary. Example: maximum
                // 5840, overhead 24, authlen 24 gives maxData 5792; (5792+24) % 16 is 8, so
                // maxData becomes 5784.
                int diff = alignment - ((maxData + overhead) % alignment);
                maxData -= (diff == alignment)
                    ? 0
                    : diff;
            }

            // One call id is shared by every fragment of this request and is the key for waiting
            // on or ignoring the response.
            long fragCallId = conn.nextCallId();
            int i = 0;
            while (i < requestBytes.length) {
                int remaining = requestBytes.length - i;
                int tomove = (remaining > maxData)
                    ? maxData
                    : remaining;

                int fraglen = tomove + overhead + authlen;

                //
                // Have auth trailer, so we need end of frag on an aligned boundary.
                //
                if (authlen != 0) {
                    // A shorter last fragment may end off the boundary, so its length is rounded
                    // up; the align in writeAuthVerifier writes those pad bytes. Example: tomove
                    // 100 and overhead 24 give 124 % 16 = 12, so 4 bytes are added.
                    int diff = alignment - ((tomove + overhead) % alignment);
                    fraglen += (diff == alignment)
                        ? 0
                        : diff;
                }

                // True exactly when the rest fits, so a body that is an exact multiple of maxData
                // ends with a full-size last fragment.
                boolean lastfrag = remaining <= maxData;

                int type = 0;
                IRpcCommonHeader hs = (IRpcCommonHeader) InternalInstanciator
                    .getObj(this);
                // The header value at index 24 is ORed in only on the first pass, the one at 25
                // only on the last fragment, and the one at 27 whenever an object id is sent.
                type = type
                    | (first
                        ? hs.getValue(24)
                        : 0)
                    | (lastfrag
                        ? hs.getValue(25)
                        : 0)
                    | (oid != null
                        ? hs.getValue(27)
                        : 0);
                first = false;
                // The auth length field is 16, the size of the verifier block, or 0 under
                // NullAuth.
                RpcFragmentHeader frag = new RpcFragmentHeader(hs.getValue(0),
                    type, fragCallId, fraglen, (conn.getAuth() instanceof NullAuth)
                        ? 0
                        : 16);

                //
                // Setup the header for this fragment.
                //
                out = conn.newOutputStream();
                frag.write(out);

                // Each fragment repeats the full body length, not its own share.
                out.writeLong(requestBytes.length, decodeString(""), decodeString(""));
                out.writeShort(conn.getContextId(iid), decodeString(""), decodeString(""));
                out.writeShort(getOpnum(), decodeString(""), decodeString(""));
                if (oid != null) {
                    out.writeUuid(oid, decodeString(""));
                }

                //
                // The actual data, followed by the auth trailer if there is one.
                //
                out
                    .writeBytes(requestBytes, i, tomove, null);
                i += tomove;
                out.setLittleEndian(true);
                writeAuthVerifier(conn, out);

                conn.send(out.toByteArray());
                out.trace(out.toByteArray());
            }

            if (isAsync()) {
                // Tells the connection to discard the reply, then returns; finally still releases
                // the registry entry and the connection.
                conn.ignoreResponse(new Long(fragCallId));
                return;
            }

            // Blocks until the response fragments for fragCallId arrive; each element is one raw
            // fragment.
            Vector results = conn.awaitResponse(new Long(fragCallId));

            //
            // Read the header of the first fragment.
            //
            byte[] fragdat = (byte[]) results.firstElement();
            NdrReader in = conn
                .newReader(fragdat);
            boolean hasAuth = in.isLittleEndian();
            RpcFragmentHeader frag = new RpcFragmentHeader(in);

            IRpcCommonHeader hs = (IRpcCommonHeader) InternalInstanciator
                .getObj(this);
            // Any type other than header value 1 fails. Value 2 is decoded as a fault with a
            // reference id and thrown as AutomationException, and anything else is logged and
            // thrown as RuntimeException.
            if (frag.getType() != hs.getValue(1)) {
                if (frag.getType() == hs.getValue(2)) {
                    // Fault
                    MarshalledRefException ex = new MarshalledRefException(
                        in);
                    out.trace(fragdat);
                    Object[] args = new Object[] {
                        Long.toString(ex.getRefId()), getInterfaceName(),
                        Long.toString(fragCallId) };
                    Log.logError(MessageStrings.translate(
                        MessageStrings.RPC_FAULT_RECEIVED, args));
                    throw new AutomationException(ex.getRefId(),
                        MessageStrings.INVOKE);
                }
                Object[] args = new Object[] { getInterfaceName(),
                    Long.toString(fragCallId),
                    Integer.toString(frag.getType()) };
                Log
                    .logError(MessageStrings
                        .translate(
                            MessageStrings.RPC_PROTOCOL_ERROR,
                            args));
                throw new RuntimeException(
                    MessageStrings
                        .translate(
                            MessageStrings.EXPECTED_RESPONSE_BUT_GOT,
                            Integer.toString(frag.getType())));
            }

            // These reads only advance the reader; fragsz caps the buffer below, while stripping
            // uses fixed offsets.
            int fragsz = (int) in.readLong(decodeString(""),
                decodeString(""));
            in.readShort(decodeString(""), decodeString(""));
            in.readByte(decodeString(""), decodeString(""));
            in.readByte(decodeString(""), decodeString(""));
            // Bytes dropped per fragment: 24 at the front, plus the auth length and 8 more at the
            // end when auth is present. Example: auth length 16 gives skip 48, so a 200-byte
            // fragment contributes bytes 24 to 175.
            int skip = frag.getAuthLength();
            skip = (skip != 0)
                ? skip + 8
                : skip;

            skip += 24;

            //
            // Join the data of all fragments, headers and auth trailers stripped.
            //
            long received = 0L;
            // The total raw size bounds the buffer's initial capacity, so a large length from the
            // wire cannot force a large allocation.
            Enumeration sizes = results.elements();
            while (sizes.hasMoreElements()) {
                received += ((byte[]) sizes.nextElement()).length;
            }
            ByteArrayOutputStream onefrag = new ByteArrayOutputStream(
                (int) Math.max(0L, Math.min((long) fragsz, received)));
            Enumeration en = results.elements();
            while (en.hasMoreElements()) {
                fragdat = (byte[]) en.nextElement();
                onefrag.write(fragdat, 24, fragdat.length - skip);
            }

            // Stored before readResponseBody so extensionLength can check lengths against it.
            responseBytes = onefrag.toByteArray();
            out.trace(responseBytes);
            NdrReader rin = conn
                .newReader(responseBytes, hasAuth);
            rin.setLittleEndian(true);
            readResponseBody(rin);
        } finally {
            // Runs on success, failure and async return, releasing the entry only when a call id
            // and interface id are both present.
            if (cid != 0L && interfaceId != null) {
                RpcRegistry.release(cid, getInterfaceName(), interfaceId);
            }
            //
            // Return our connection to the pool.
            //
            Connection.release(conn);
        }
    }

    /**
     * XORs each character with a five-element key, repeating the key by index modulo 5; applying
     * it twice restores the input.
     */
    private static String decodeString(String str) {
        char[] k = { 94, 43, 38, 40, 28 };
        char[] chars = str.toCharArray();

        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ k[i % k.length]);
        }
        str = new String(chars);
        return str;
    }
}
