/*
 * Reads RPC PDUs one at a time from a client connection and dispatches them by packet type: bind,
 * alter-context, auth3 and request. Requests that span several fragments are reassembled per call
 * id. A bind stores the negotiated receive fragment size and answers with a bind ack; the
 * authenticator in that ack checks the auth3 credentials. A request carrying an object UUID goes
 * to OxidResolver.exporter, and any other request goes to OxidResolver.instance. Replies come back
 * through sendResponse and sendFragments, which are synchronized on the handler so their writes to
 * the shared output don't interleave. newPDU expects a bind to arrive before any request, because
 * request handling reads bindAck.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Handles the connection-level protocol for a client: dispatches arriving PDUs and sends the responses.
*/

class PduConnectionHandler implements PDUFeedable, D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{

    /**
     * Stream back to the client; every ack, response and fragment is written to it as one complete
     * byte array.
     */
    private OutputStream output;
    private String[] protocols;
    private int connectionId;
    private InetAddress peerAddress;
    private int peerPort;
    /**
     * Association group id given out by each bind ack and incremented after use, so successive
     * binds on this handler get 1, 2, 3 and so on.
     */
    private int nextAssocGroupId = 1;
    private PrintStream trace;
    private String connectionName = decodeString("");
    /**
     * Set by the first bind and cleared when handleRequest sends the open notice; connectionClosed
     * sends no close notice while it is still set, so listeners only hear of a close after they
     * have heard of the open.
     */
    private boolean pendingNotify = false;
    /**
     * Taken from the latest bind; sendFragments subtracts 24 bytes of headers from it to get the
     * body bytes per response fragment.
     */
    private int maxFragmentSize;
    private CallerCredentials callerCredentials;
    private Uuid activityId;
    /**
     * Ack of the latest bind; handleAuth3 uses its authenticator, and newPDU closes and clears
     * that authenticator at the first request packet.
     */
    private AuthPdu bindAck;

    /**
     * Static, so it is shared by every handler: a listener added here hears about all connections.
     */
    private static Vector connectionListeners = new Vector();

    /**
     * Maps a call id, boxed as Long, to the buffer of a request still being reassembled; the entry
     * is removed when the last fragment of that call arrives.
     */
    private Hashtable pendingFragments = new Hashtable();

    /**
     * Counts the PDUs seen by newPDU; it is used only in log messages.
     */
    private int pduCount;

    /**
     * connectionId is sent back as a decimal string in every bind ack and alter-context ack.
     */
    PduConnectionHandler(OutputStream output, String[] protocols, int connectionId, InetAddress peerAddress, int peerPort)
    {
        this.protocols = protocols;
        this.connectionId = connectionId;
        this.output = output;
        this.peerAddress = peerAddress;
        this.peerPort = peerPort;
    }

    private final void handleBind(NdrReader in)
    throws IOException
    {
        RpcBindPdu pdu = new RpcBindPdu(in);
        // This size caps the response fragments that sendFragments builds for this connection.
        maxFragmentSize = pdu.getNegotiatedRecvFrag();
        // the first bind starts the client's association: the listeners hear of it at its first resolver call
        if(bindAck == null) pendingNotify = true;
        sendBindAck(pdu);
        activityId = pdu.getTransferSyntaxId();
    }

    private final AuthPdu sendBindAck(RpcBindPdu pdu)
    throws IOException
    {
        NDROutputStream out = new NDROutputStream(true, trace);
        // bindAck is replaced before it is serialized, so handleAuth3 and newPDU always work with
        // the ack of the most recent bind.
        bindAck = new AuthPdu(pdu, nextAssocGroupId++, Integer.toString(connectionId));
        bindAck.serialize(out);
        byte[] data = out.toByteArray();
        // The fragment and auth lengths are known only once the whole PDU is serialized, so they
        // are patched into the finished byte array.
        RpcFragmentHeader.writeLengths(data, data.length, bindAck.getAuthLength(), true);
        out.traceBytes(data);
        output.write(data);
        return bindAck;
    }

    private final void handleAuth3(NdrReader in)
    throws IOException
    {
        // The reader starts at the first byte of the PDU, so the common header must be parsed
        // before the auth3 body.
        RpcFragmentHeader header = new RpcFragmentHeader(in);
        RpcResponse response = new RpcResponse(in, header);
        // Credentials count as authenticated only when the bind ack has an authenticator and the
        // client sent an NT response; otherwise the domain and user are kept and marked
        // unauthenticated.
        if(bindAck.authenticator != null) {
            if(response.ntResponse != null) {
                boolean authenticated = bindAck.authenticator.authenticate(response.domain, response.user, response.ntResponse, response.lmResponse);
                callerCredentials = new CallerCredentialsImpl(response.domain, response.user, authenticated);
                return;
            }
        }
        callerCredentials = new CallerCredentialsImpl(response.domain, response.user, false);
    }

    private final void handleAlterContext(NdrReader in)
    throws IOException
    {
        RpcFragmentHeader header = new RpcFragmentHeader(in);
        RpcAlterContextPdu alterContext = new RpcAlterContextPdu(in, header);
        activityId = alterContext.getTransferSyntaxId();
        // The reply reuses the client's association group id instead of taking a new one, and its
        // auth length is written as 0.
        AuthPdu pdu = new ShortAuthPdu(alterContext, alterContext.getAssocGroupId(), Integer.toString(connectionId));
        NDROutputStream out = new NDROutputStream(true, trace);
        pdu.serialize(out);
        byte[] data = out.toByteArray();
        RpcFragmentHeader.writeLengths(data, data.length, 0, true);
        out.traceBytes(data);
        output.write(data);
    }

    static void setTrace(PrintStream stream)
    {
    }

    static void addConnectionListener(ConnectionListener listener)
    {
        connectionListeners.addElement(listener);
    }

    static void removeConnectionListener(ConnectionListener listener)
    {
        connectionListeners.removeElement(listener);
    }

    private final void notifyListeners(boolean authenticated)
    throws IOException
    {

        // On an open, the first listener that returns false aborts the loop with an IOException,
        // so listeners after it are not called.
        for (Enumeration i = connectionListeners.elements();i.hasMoreElements();) {
            ConnectionListener listener = (ConnectionListener) i.nextElement();
            if(authenticated) {
                // callerCredentials is still null when no auth3 arrived; in that case null domain
                // and user and an unauthenticated flag are passed on.
                String callerDomain = (callerCredentials == null ? null : callerCredentials.getCallerDomain());
                String callerUser = (callerCredentials == null ? null : callerCredentials.getCallerUser());
                boolean callerAuthenticated = (callerCredentials == null ? false : callerCredentials.isCallerAuthenticated());
                if(!listener.newConnection(peerAddress, callerDomain, callerUser, callerAuthenticated))
                    throw new IOException(MessageStrings.CONNECTION_LISTENER_REJECTED_CONNECTION);
            } else
                listener.connectionClosed(peerAddress);
        }
    }

    private final void handleRequest(NdrReader in)
    throws IOException
    {
        // The reader holds one complete request, either a single fragment or a reassembled body,
        // starting at the common header.
        RpcFragmentHeader header = new RpcFragmentHeader(in);

        // throw away alloc hint
        in.readUnsignedInt(decodeString(""), decodeString(""));

        int contextId = in.readUnsignedShort(decodeString(""), decodeString(""));
        int opNum = in.readUnsignedShort(decodeString(""), decodeString(""));

        boolean objectUuidPresent = header.hasObjectUuid();
        Uuid objectUuid = null, causalityId = null;

        // The object UUID and causality struct follow only when the header flags an object UUID;
        // otherwise both ids stay null.
        if(objectUuidPresent) {
            objectUuid =
                        in.readUuid(decodeString(""), decodeString(""));
            in.setAlignEnabled(true);
            causalityId = readCausalityId(in);
        }

        in.setAlignEnabled(true);

        // Object calls return here without notifying listeners, so pendingNotify stays set until a
        // call without an object UUID arrives.
        if(objectUuid != null) {
            connectionName = MessageStrings.PRODUCT_NAME + decodeString("");
            OxidResolver.exporter.startCall(this, in, opNum, header.getCallId(), contextId, objectUuid, causalityId, header.getAuthLength(), callerCredentials, trace);
            return;
        }

        if(pendingNotify) {
            connectionName = MessageStrings.PRODUCT_NAME + decodeString("");
            pendingNotify = false;
            notifyListeners(true);
        }

        // objectUuid is always null at this point, because calls that carry one returned above.
        OxidResolver.instance.handleRequest(this, in, opNum, header.getCallId(), contextId, objectUuid, causalityId, header.getAuthLength(), trace);
    }

    /**
     * Walks the struct that follows the object UUID and returns only the causality UUID; the other
     * fields are read just to advance the reader.
     */
    private final Uuid readCausalityId(NdrReader in)
    throws IOException
    {
        in.beginStruct(decodeString(""));
        in.beginStruct(decodeString(""));

        in.readUnsignedShort(decodeString(""), decodeString(""));
        in.readUnsignedShort(decodeString(""), decodeString(""));

        in.endStruct();

        in.readUnsignedInt(decodeString(""), decodeString(""));
        in.readUnsignedInt(decodeString(""), decodeString(""));
        Uuid causalityId = in.readUuid(decodeString(""), decodeString(""));

        // A nonzero value means the context entries follow inline; when it is zero they are
        // skipped entirely.
        long guidsDescriptorInLine =  in.readUnsignedInt(decodeString(""), decodeString(""));

        if(guidsDescriptorInLine != 0) {
            in.beginStruct(decodeString(""));

            long contextGuidEntries =  in.readUnsignedInt(decodeString(""), decodeString(""));
            in.readUnsignedInt(decodeString(""), decodeString(""));

            for(int i=0;i<contextGuidEntries;i++) {
                in.beginStruct(decodeString(""));

                in.readUuid(decodeString(""), decodeString(""));
                long typeNameLength =  in.readUnsignedInt(decodeString(""), decodeString(""));
                in.readUuid(decodeString(""), decodeString(""));
                in.readUnsignedInt(decodeString(""), decodeString(""));

                // Each entry's byte block is consumed through a buffer of at most 1024 bytes, so a
                // large length read from the wire doesn't allocate that much at once; a length of
                // 2500 is read as 1024, 1024 and 452.
                long remaining = typeNameLength;
                byte[] extension = new byte[(int) Math.min(remaining, 1024)];
                while(remaining > 0) {
                    int chunk = (int) Math.min(remaining, extension.length);
                    in.readFully(extension, 0, chunk, decodeString(""));
                    remaining -= chunk;
                }
                in.endStruct();
            }

            in.align(8);
            in.endStruct();
        }

        in.endStruct();

        return causalityId;
    }

    @Override
    public void connectionClosed()
    {
        // No close notice is sent without a prior bind or while the open notice is still pending;
        // an IOException from a listener is dropped.
        if(bindAck != null && !pendingNotify) {
            try {
                notifyListeners(false);
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void newPDU(InputStream input)
    throws IOException
    {
        // prot supplies the numeric protocol constants, header length and packet types, looked up
        // by index.
        IRpcCommonHeader prot = (IRpcCommonHeader) InternalInstanciator.getObj(this);

        pduCount++;
        NdrReader in = new NdrReader(true, input, trace);
        // Only the fixed header is read first, to learn the fragment length before the rest is
        // read.
        byte[] header = new byte[prot.getValue(21)];
        in.readFully(header, 0, header.length, null);
        int fragmentLength = RpcFragmentHeader.readFragLength(header, true);
        // A fragment length shorter than the header is logged and the PDU is dropped; the method
        // returns normally, so the connection keeps reading.
        if(fragmentLength < header.length) {
            Object[] replacements = new Object[] {connectionName, Integer.toString(pduCount), Integer.toString(header.length), Integer.toString(fragmentLength)};
            Log.logError(MessageStrings.translate(MessageStrings.PDU_HEADER_LARGER_THAN_BODY, replacements));
            in.traceBytes(header);
            return;
        }
        // fragment holds the whole PDU, header included: the header bytes are copied in and the
        // rest is read from the stream.
        byte[] fragment = new byte[fragmentLength];
        System.arraycopy(header, 0, fragment, 0, header.length);
        in.readFully(fragment, header.length, fragmentLength - header.length, null);

        byte packetType = RpcFragmentHeader.getPacketType(fragment);
        // Bind, alter-context and auth3 are each parsed from a new reader over the fragment bytes,
        // never from the live stream.
        if(packetType == prot.getValue(3)) {
            in.traceBytes(fragment);
            handleBind(new NdrReader(true, new ByteArrayInputStream(fragment), trace));
            return;
        }
        if(packetType == prot.getValue(6)) {
            handleAlterContext(new NdrReader(true, new ByteArrayInputStream(fragment), trace));
            return;
        }
        if(packetType == prot.getValue(8)) {
            handleAuth3(new NdrReader(true, new ByteArrayInputStream(fragment), trace));
            return;
        }

        // Any other type that is not a request is logged and ends the call with a
        // RuntimeException.
        if(packetType != prot.getValue(0)) {
            in.traceBytes(fragment);
            Object[] replacements = new Object[] {connectionName, Integer.toString(pduCount), Integer.toString(packetType)};
            Log.logError(MessageStrings.translate(MessageStrings.NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER, replacements));
            throw new RuntimeException(MessageStrings.translate(MessageStrings.EXPECTED_REQUEST_BUT_GOT, Integer.toString(packetType)));
        }
        // The authenticator is needed only until auth3, so the first request closes and drops it.
        if(bindAck.authenticator != null) {
            bindAck.authenticator.close();
            bindAck.authenticator = null;
        }

        Long id = new Long(RpcFragmentHeader.readCallId(fragment, true));
        ByteArrayOutputStream fragmentBuffer = (ByteArrayOutputStream) pendingFragments.get(id);
        boolean isFirst = false;
        // With no buffer for this call id, a fragment marked last is a complete single-fragment
        // request and is dispatched at once.
        if(fragmentBuffer == null) {
            if(!RpcFragmentHeader.isLastFragment(fragment)) {
                isFirst = true;
            } else {
                in.traceBytes(fragment);
                handleRequest(new NdrReader(true, new ByteArrayInputStream(fragment), trace));
                return;
            }
        }
        in = in.newReader(fragment);
        RpcFragmentHeader fragmentHeader = new RpcFragmentHeader(in);
        int authLength = fragmentHeader.getAuthLength();
        // The trailer is the auth data plus its 8-byte auth header; an auth length of 16 trims 24
        // bytes from the end of each non-final fragment.
        if(authLength != 0) authLength += 8;
        // 24 bytes of request header, plus 16 when an object UUID is present; this is stripped
        // from later fragments so their bodies continue the first one.
        int hdrLength = (fragmentHeader.hasObjectUuid() ? 24 + 16 : 24);

        if(isFirst) {
            // the alloc hint is read but the buffer grows as the fragments arrive
            in.readUnsignedInt(decodeString(""), decodeString(""));
            fragmentBuffer = new ByteArrayOutputStream(fragment.length);
            pendingFragments.put(id, fragmentBuffer);
            // The first fragment keeps its header so the reassembled body parses like a single
            // request; only its auth trailer is dropped.
            fragmentBuffer.write(fragment, 0, fragment.length - authLength);
        } else {
            if(!RpcFragmentHeader.isLastFragment(fragment))
                fragmentBuffer.write(fragment, hdrLength, fragment.length - authLength - hdrLength);
            else {
                // The last fragment keeps its trailing bytes; only its header is stripped.
                fragmentBuffer.write(fragment, hdrLength, fragment.length - hdrLength);
                // The entry is removed before dispatch, so the call id is free again by the time
                // handleRequest runs.
                pendingFragments.remove(id);
                byte[] requestBody = fragmentBuffer.toByteArray();
                in.traceBytes(requestBody);
                handleRequest(new NdrReader(true, new ByteArrayInputStream(requestBody), trace));
            }
        }
    }


    /**
     * Writes the response PDU to the client.
     */

    synchronized final void sendResponse(MarshalledRefException response, long callId, int contextId)
    {
        // The response is marshalled into its own stream, put behind a new header, and sent as one
        // fragment whose lengths are patched afterwards; it is not split by maxFragmentSize.
        IRpcCommonHeader prot = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        try {
            NDROutputStream stub = new NDROutputStream(true, trace);
            response.write(stub);
            byte[] marshalledObjrefs = stub.toByteArray();

            NDROutputStream out = new NDROutputStream(true, trace);

            RpcFragmentHeader header = new RpcFragmentHeader(prot.getValue(2), prot.getValue(26), callId);
            header.serialize(out);
            out.writeBytes(marshalledObjrefs, 0, marshalledObjrefs.length, null);
            byte[] data = out.toByteArray();
            RpcFragmentHeader.writeLengths(data, data.length, 0, true);
            out.traceBytes(data);

            output.write(data);
            output.flush();
        } catch (IOException e) {
        }
    }

    /**
     * A null exception writes two zero longs. Otherwise the custom objref is marshalled once just
     * to size it: its length minus 4 is rounded up to a multiple of 8, so 37 bytes give 33 and
     * then 40, while 36 bytes give 32, which is kept. It is then marshalled again into a copy of
     * out and appended.
     */
    static final void writeFault(NDROutputStream out, AutomationException t)
    throws IOException
    {
        out.beginStruct(decodeString(""));
        out.writeLong(0, decodeString(""), decodeString(""));

        if(t == null) {
            out.writeLong(0, decodeString(""), decodeString(""));
            out.endStruct();
        } else {

            long idx = out.nextCallId();

            out.writeLong(idx, decodeString(""), decodeString(""));
            out.beginStruct(decodeString(""));

            out.writeLong(1, decodeString(""), decodeString(""));
            out.writeLong(0, decodeString(""), decodeString(""));

            out.beginStruct(decodeString(""));
            out.writeUuid(new Uuid(decodeString("")), decodeString(""));
            NDROutputStream tmpStFault = new NDROutputStream(true, null);

            StdObjRef.writeErrorCustomObjRef(tmpStFault, t);
            int size = tmpStFault.toByteArray().length - 4;
            int pad = 8 - (size % 8);
            out.writeLong(size + (pad == 8 ? 0 : pad), decodeString(""), decodeString(""));

            out.writeUuid(new Uuid(decodeString("")), decodeString(""));

            NDROutputStream tmpStFault2 = out.copyStream(true);
            StdObjRef.writeErrorCustomObjRef(tmpStFault2, t);
            byte[] tmpArrayStError2 = tmpStFault2.toByteArray();

            out.writeBytes(tmpArrayStError2, 0, tmpArrayStError2.length, null);
            out.endStruct();
            out.endStruct();
            out.endStruct();
        }
    }

    synchronized final void sendFragments(NDROutputStream out, long callId, int contextId, long authContextId)
    {
        IRpcCommonHeader prot = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        // 16 bytes of common header plus 8 of request header come off each fragment; a
        // maxFragmentSize of 5840 leaves 5816 body bytes.
        int maxBodyLength = maxFragmentSize - 16 - 8;

        try {
            byte[] marshalledObjrefs = out.toByteArray();
            // With 5816 bytes per fragment, a 12000-byte body goes out as 5816, 5816 and 368
            // bytes; an empty body sends no fragment at all.
            for(int i = 0;i < marshalledObjrefs.length;) {
                int bufferLen = marshalledObjrefs.length - i;
                if(bufferLen > maxBodyLength) {
                    bufferLen = maxBodyLength;
                    // Once cleared, authContextId stays 0 for every later fragment of this call.
                    authContextId = 0; 	// multi-fragment responses carry no auth trailer
                }
                // The first fragment gets flag 24 and the fragment that reaches the end gets flag
                // 25; a body that fits in one fragment gets both.
                int flags = (i == 0 ? prot.getValue(24) : 0) | (bufferLen == marshalledObjrefs.length - i ? prot.getValue(25) : 0);
                NDROutputStream bufStream = new NDROutputStream(true, trace);
                RpcFragmentHeader header = new RpcFragmentHeader(prot.getValue(1), flags, callId);
                header.serialize(bufStream);

                // Every fragment's alloc hint is the total body length, not the bytes still
                // remaining.
                bufStream.writeLong(marshalledObjrefs.length, decodeString(""), decodeString(""));
                bufStream.writeShortChecked(contextId, decodeString(""), decodeString(""));
                bufStream.writeByteChecked(0, decodeString(""), decodeString(""));
                bufStream.writeByteChecked(0, decodeString(""), decodeString(""));

                bufStream.writeBytes(marshalledObjrefs, i, bufferLen, null);
                // The body is padded to a 16-byte boundary and the pad count goes into the
                // trailer; the auth length is then written as 16.
                if(authContextId != 0) {
                    bufStream.beginStruct(decodeString(""));
                    int pos0 = bufStream.getPosition();
                    bufStream.resetAlignment(true);
                    bufStream.alignTo(16);
                    int length = bufStream.getPosition() - pos0;

                    bufStream.writeByteChecked(10, decodeString(""), decodeString(""));
                    bufStream.writeByteChecked(2, decodeString(""), decodeString(""));
                    bufStream.writeByteChecked(length, decodeString(""), decodeString(""));
                    bufStream.writeByteChecked(0, decodeString(""), decodeString(""));
                    bufStream.writeLong(authContextId, decodeString(""), decodeString(""));
                    byte reserved[] = new byte[16];
                    reserved[0] = 1;
                    bufStream.writeBytes(reserved, 0, 16, decodeString(""));
                    bufStream.endStruct();
                }
                byte[] arrayBufStObjrefs = bufStream.toByteArray();
                RpcFragmentHeader.writeLengths(arrayBufStObjrefs, arrayBufStObjrefs.length, authContextId == 0 ? 0 : 16, true);
                bufStream.traceBytes(arrayBufStObjrefs);

                output.write(arrayBufStObjrefs);
                output.flush();
                i += bufferLen;
            }
        } catch (IOException e) {
        }
    }

    //================================================= DECODE A STRING ==================================================
private static String decodeString(String s) {
    // XORs each character with a key that repeats every five positions and returns the result;
    // applying it twice gives back the input.
    char[] str = s.toCharArray();
    for(int i = 0, n = str.length; i < n; i++) {
        int key;
        switch (i % 5) {
            case 0: key = 20; break;
            case 1: key = 99; break;
            case 2: key = 81; break;
            case 3: key = 91; break;
            default: key = 109; break;
        }
        str[i] ^= key;
    }
    return new String(str);
}}
