/*
 * Builds a bind PDU variant whose header carries type value 6 instead of 3 and which is created
 * with no auth verifier. Its reading constructor takes a header the caller has already read and
 * reuses the parent's body parsing.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcAlterContextPdu extends RpcBindPdu {
	RpcAlterContextPdu(Uuid interfaceId, int contextId, Connection c) {
		super(interfaceId, contextId, c, null);
	}

	String getRpcName() {
		return decode2("");
	}

	void writeHeader(NDROutputStream w, long callId) throws IOException {
		RpcFragmentHeader	header = new RpcFragmentHeader(((IRpcCommonHeader) InternalInstanciator.getObj(this)
				).getValue(6), 0, callId);
		header.serialize(w);
	}
	/**
	 * Runs through the parent's no-argument constructor, so every field keeps its default until
	 * readBody fills it from the stream.
	 */
	RpcAlterContextPdu(NdrReader in, RpcFragmentHeader header) throws IOException {
		in.begin(getRpcName());
		readBody(in, header);
		in.end();
	}
	void writeAuthVerifier(NDROutputStream out) throws IOException {
		out.begin(decode2(""));
		int start = out.position();
		out.writeString(decode2(""), decode2(""));
		out.writeByteChecked(0, decode2(""), decode2(""));
		out.writeLong(3, decode2(""), decode2(""));
		// fixed 52-byte verifier body with a single marker byte
		byte[] b = new byte[52];
		// Only index 40 is set; the other 51 bytes stay zero.
		b[40] = 0x17;
		out.writeBytes(b, 0, b.length, decode2(""));
		out.end();
		// authLength counts every byte written since start: the string, the byte, the long and the
		// 52-byte block.
		authLength = out.position() - start;
	}
	// Decodes an obfuscated string constant.
	private static String decode2(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Same XOR scheme by index mod 5 with this class's keys, e.g. index 2 uses 0x3E.
			chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 0x6E : ((i % 5 == 1) ? 0x5D : ((i % 5 == 2) ? 0x3E : ((i % 5 == 3) ? 5 : 0x7F)))));
		}
		return new String(chars);
	}
}
