/*
 * Builds and parses bind-style RPC PDUs. For sending, the Connection constructor copies the call
 * id, context handle, presentation context id and association group, and writeTo emits the header,
 * fragment sizes, one context element and, given a non-null, non-NullAuth verifier, an auth
 * trailer. For receiving, the NdrReader constructor checks the header type against value 3 of the
 * IRpcCommonHeader that InternalInstanciator returns, then readBody stores the negotiated sizes,
 * the first result's ids and, when the header's auth length is non-zero, the context handle and
 * flags from the trailer. authLength is shared: readBody takes it from the header and
 * writeAuthVerifier sets it from what it writes.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RpcBindPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
	private static final Uuid ndrSyntaxId = new Uuid(decode(""));
	private static final int ndrSyntaxVersion = 2;
	static final int authTypeNtlm = 10;

	private Uuid interfaceId;
	private long contextHandle;
	private long callId;
	private long assocGroupId;
	private int contextId;

	private int presentationContextId;

	private static final int maxXmitFragSize = 5840;
	private static final int maxRecvFragSize = 5840;
	/**
	 * transferSyntaxId, negotiatedXmitFrag, negotiatedRecvFrag and packedFlags are set only by
	 * readBody; a PDU built for sending leaves them at their defaults.
	 */
	Uuid transferSyntaxId;
	int negotiatedXmitFrag;
	int negotiatedRecvFrag;
	long packedFlags;

	Uuid getTransferSyntaxId() {
		return transferSyntaxId;
	}

	long getPackedFlags() {
		return packedFlags;
	}

	long getAssocGroupId() {
		return assocGroupId;
	}

	int getNegotiatedXmitFrag() {
		return negotiatedXmitFrag;
	}

	int getNegotiatedRecvFrag() {
		return negotiatedRecvFrag;
	}

	Uuid getInterfaceId() {
		return interfaceId;
	}

	int getContextId() {
		return contextId;
	}

	long getContextHandle() {
		return contextHandle;
	}

	long getCallId() {
		return callId;
	}

	RpcFragmentHeader readHeader(NdrReader in) throws IOException {
		RpcFragmentHeader	header = new RpcFragmentHeader(in);
		// The expected type is value 3 of the object InternalInstanciator returns for this
		// instance, the same value writeHeader puts in outgoing headers; any other type is logged
		// and rejected with a RuntimeException naming the type received.
		if (header.getType() != ((IRpcCommonHeader) InternalInstanciator.getObj(this))
				.getValue(3)) {
			Log.logError(MessageStrings.translate(
					MessageStrings.RPC_EXPECTED_BIND_BUT_GOT,
					Integer.toString(header
							.getType())));
			throw new RuntimeException(MessageStrings.translate(
					MessageStrings.EXPECTED_BIND_BUT_GOT, Integer.toString(header
						.getType())));
		}
		return header;
	}
	void readBody(NdrReader r, RpcFragmentHeader header) throws IOException {
		callId = header.getCallId();
		// The trailer at the end of this method is parsed only when this header field is non-zero.
		authLength = header.getAuthLength();
		negotiatedXmitFrag = r.readUnsignedShort(decode(""), decode(""));
		negotiatedRecvFrag = r.readUnsignedShort(decode(""), decode(""));
		assocGroupId = r.readUnsignedInt(decode(""), decode(""));

		r.begin(decode(""));
		// nElems is read at the spot where writeTo writes 1; the first entry below is read
		// whatever its value, even 0.
		int nElems = r.readUnsignedByte(decode(""), decode(""));
		r.readUnsignedByte(decode(""), decode(""));
		r.readUnsignedShort(decode(""), decode(""));

		r.begin(decode(""));
		presentationContextId = r.readUnsignedShort(decode(""), decode(""));

		// Each entry must carry 1 in this byte; any other value is logged and aborts the parse, in
		// the loop below as well.
		if (r.readUnsignedByte(decode(""), decode("")) != 1) {
			Log.logError(MessageStrings.RPC_BIND_PROTOCOL_ERROR);
			throw new RuntimeException(MessageStrings.RPC_BIND_ERROR);
		}
		r.readUnsignedByte(decode(""), decode(""));
		r.begin(decode(""));

		transferSyntaxId = r.readUuid(decode(""), decode(""));
		r.readUnsignedInt(decode(""), decode(""));

		r.begin(decode(""));
		this.interfaceId = r.readUuid(decode(""), decode(""));
		// The unsigned value is cast to int, so values above Integer.MAX_VALUE turn negative, e.g.
		// 0xFFFFFFFF becomes -1.
		this.contextId = (int) r.readUnsignedInt(decode(""), decode(""));

		// Four ends close the four blocks opened since the result list began, keeping begin and
		// end calls on r balanced.
		r.end();
		r.end();
		r.end();
		r.end();

		// the remaining result entries are validated and skipped
		for (int i = 1; i < nElems; i++) {
			r.begin(decode(""));
			r.begin(decode(""));

			r.readUnsignedShort(decode(""), decode(""));

			if (r.readUnsignedByte(decode(""), decode("")) != 1) {
				Log.logError(MessageStrings.RPC_BIND_PROTOCOL_ERROR);
				throw new RuntimeException(MessageStrings.RPC_BIND_ERROR);
			}
			r.readUnsignedByte(decode(""), decode(""));

			r.begin(decode(""));
			r.readUuid(decode(""), decode(""));
			r.readUnsignedInt(decode(""), decode(""));

			r.begin(decode(""));
			r.readUuid(decode(""), decode(""));
			r.readUnsignedInt(decode(""), decode(""));

			r.end();
			r.end();
			r.end();
			r.end();
		}

		if (authLength != 0) {
			r.begin(decode(""));
			r.readUnsignedByte(decode(""), decode(""));
			r.readUnsignedByte(decode(""), decode(""));
			r.readUnsignedByte(decode(""), decode(""));
			r.readUnsignedByte(decode(""), decode(""));

			// On a received PDU only this trailer sets contextHandle; without a trailer it stays
			// 0.
			contextHandle = r.readUnsignedInt(decode(""), decode(""));

			r.readFixedString(7, decode(""));

			// Re-aligns r after the odd-length 7-byte string so the next unsigned int starts on a
			// 4-byte boundary.
			r.align(4);

			r.readUnsignedInt(decode(""), decode(""));

			packedFlags = r.readUnsignedInt(decode(""), decode(""));
			// Bit 0x2000000 is remembered and then cleared, so getPackedFlags never shows it; e.g.
			// 0x2003000 becomes 0x3000 with bindingProxyCall true.
			boolean bindingProxyCall = (packedFlags & 0x2000000L) != 0;
			if(bindingProxyCall) packedFlags &= ~0x2000000L;
			int pathLen = 0;
			// Bits 0x1000 and 0x2000 each add a short, short, int group whose first short is a
			// string length; a clear bit leaves that length at 0.
			if((packedFlags & 0x1000L) != 0) {
				pathLen = r.readUnsignedShort(decode(""), decode(""));
				r.readUnsignedShort(decode(""), decode(""));
				r.readUnsignedInt(decode(""), decode(""));
			}
			int username = 0;
			if((packedFlags & 0x2000L) != 0) {
				username = r.readUnsignedShort(decode(""), decode(""));
				r.readUnsignedShort(decode(""), decode(""));
				r.readUnsignedInt(decode(""), decode(""));
			}
			// For 0x2003000 the reads that follow are 8 fixed bytes, then username characters,
			// then pathLen characters, the reverse of the order the two groups were read in.
			if(bindingProxyCall) {
				r.readFixedString(8, decode(""));
			}

			r.readFixedString(username, decode(""));
			r.readFixedString(pathLen, decode(""));

			r.end();
		}
	}
	/**
	 * Used by subclasses that fill fields themselves, such as the alter-context reading
	 * constructor, which calls readBody afterwards.
	 */
	RpcBindPdu() {
	}

	final int getAuthLength() {
		return authLength;
	}
	/**
	 * Starts at 0; readBody copies it from the received header and writeAuthVerifier sets it to
	 * the verifier's byte count.
	 */
	int authLength = 0;
	/**
	 * Reads the header itself, so r must sit at the start of the PDU, unlike readBody, which
	 * continues after a header already read.
	 */
	RpcBindPdu(NdrReader in) throws IOException {
		in.begin(getRpcName());
		RpcFragmentHeader	header = readHeader(in);
		IRpcCommonHeader obj = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		if (header.getType() != obj.getValue(3)) {
			Log.logError(MessageStrings.translate(
					MessageStrings.RPC_EXPECTED_BIND_BUT_GOT,
					Integer.toString(header.getType())));
			throw new RuntimeException(MessageStrings.translate(
					MessageStrings.EXPECTED_BIND_BUT_GOT, Integer.toString(header.getType())));
		}
		readBody(in, header);
		in.end();
	}

	String getRpcName() {
		return decode("");
	}

	/**
	 * Values are copied from c once, so later changes to the connection do not reach this PDU; the
	 * presentation context id is the one c holds for interfaceId.
	 */
	RpcBindPdu(Uuid interfaceId, int contextId, Connection c, PduTail authVerifier) {
		this.interfaceId = interfaceId;
		this.contextId = contextId;
		this.callId = c.getCallId();
		this.contextHandle = c.getContextHandle();
		this.presentationContextId = c.getPresentationContextId(interfaceId);
		this.assocGroupId = c.getAssocGroupId();
		this.authVerifier = authVerifier;
	}

	private PduTail authVerifier;
	/**
	 * Needs a non-null authVerifier; writeTo calls it only in that case.
	 */
	void writeAuthVerifier(NDROutputStream out) throws IOException {
		int start = out.position();
		authVerifier.write(out);
		authLength = out.position() - start;
	}
	void writeHeader(NDROutputStream w, long callId) throws IOException {
		// Uses value 3 of the common header object as the PDU type, the same value readHeader
		// requires.
		RpcFragmentHeader	header = new RpcFragmentHeader(((IRpcCommonHeader) InternalInstanciator.getObj(this))
				.getValue(3), 0, callId);
		header.serialize(w);
	}
	final void writeTo(NDROutputStream out) throws IOException {
		out.begin(getRpcName());
		writeHeader(out, callId);

		// Both fragment sizes are the fixed 5840 limits; the sizes the peer sends back are stored
		// separately by readBody.
		out.writeShortChecked(maxXmitFragSize, decode(""), decode(""));
		out.writeShortChecked(maxRecvFragSize, decode(""), decode(""));

		out.writeLong(assocGroupId, decode(""), decode(""));

		out.begin(decode(""));
		// This 1 is what readBody reads back as nElems, so exactly one context element follows.
		out.writeByteChecked(1, decode(""), decode(""));
		out.writeByteChecked(0, decode(""), decode(""));
		out.writeShortChecked(0, decode(""), decode(""));

		out.begin(decode(""));
		out.writeShortChecked(presentationContextId, decode(""), decode(""));
		out.writeByteChecked(1, decode(""), decode(""));
		out.writeByteChecked(0, decode(""), decode(""));

		out.begin(decode(""));
		out.writeUuid(interfaceId, decode(""));
		out.writeLong(contextId, decode(""), decode(""));

		out.begin(decode(""));
		// The element names one transfer syntax: ndrSyntaxId at version 2.
		out.writeUuid(ndrSyntaxId, decode(""));
		out.writeLong(ndrSyntaxVersion, decode(""), decode(""));

		out.end();
		out.end();
		out.end();
		out.end();

		// A null or NullAuth verifier leaves out the whole trailer, so authLength keeps its
		// current value.
		if(authVerifier != null && !(authVerifier instanceof NullAuth)) {
			out.begin(decode(""));
			out.writeByteChecked(authTypeNtlm, decode(""), decode(""));
			out.writeByteChecked(2, decode(""), decode(""));
			out.writeByteChecked(0, decode(""), decode(""));
			out.writeByteChecked(0, decode(""), decode(""));
			// The trailer starts with 10, 2 and two zero bytes, then the context handle from the
			// connection, the same layout readBody parses when authLength is non-zero.
			out.writeLong(contextHandle, decode(""), decode(""));
			writeAuthVerifier(out);
			out.end();
		}
		out.end();
	}

	// Decodes an obfuscated string constant.
    private static String decode(String str) {
        char[] chars = str.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            // Same XOR scheme by index mod 5 with this class's keys, e.g. index 4 uses 0x65.
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 0x36 : ( (i % 5 == 1) ? 0x1D : ((i % 5 == 2) ? 0x12 : (i % 5 == 3) ? 0x3A : 0x65))));
        }
        return new String(chars);
    }
}
