/*
 * Sends one RPC request carrying a 64-bit oxid followed by the constants 1, 1 and 7, and parses
 * the reply into a set of string bindings and an IPID. The constructor fixes the oxid and
 * writeRequestBody serializes it. readResponseBody fills the two private fields that the getters
 * return, so both getters return null until a reply has been read.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class OxidResolverCall extends Rpc {

	@Override
	String getInterfaceName() {
		return decode("");
	}

	long oxid;

	Uuid getIpid() {
		return ipid;
	}

	private Uuid ipid;

	ObjectBindings getStringBindings() {
		return stringBindings;
	}

	private ObjectBindings stringBindings;

	OxidResolverCall(long oxid) {
		this.oxid = oxid;
	}

	@Override
	void writeRequestBody(NDROutputStream w) throws IOException {
		w.begin(decode(""));
		w.writeAlignedHyper(oxid, decode(""), decode(""));
		w.writeShortChecked(1, decode(""), decode(""));
		w.writeLong(1, decode(""), decode(""));
		w.writeShortChecked(7, decode(""), decode(""));
		w.end();
	}

	@Override
	void readResponseBody(NdrReader r) throws IOException {
		r.begin(decode(""));
		long referentId = r.readUnsignedInt(decode(""), decode(""));
		// A zero first value ends parsing with a RuntimeException before any of the later fields
		// are read.
		if (referentId == 0) {
			throw new RuntimeException(MessageStrings.IOXID_RESOLVER_NO_DUAL_STRING_ARRAY);
		}
		r.readUnsignedInt(decode(""), decode(""));
		// ObjectBindings consumes its own bytes from r, so the IPID read next starts right after
		// them; every other value is read only to keep the reader in step and is then dropped.
		stringBindings = new ObjectBindings(r);
		ipid = r.readUuid(decode(""), decode(""));
		r.readUnsignedInt(decode(""), decode(""));

		r.begin(decode(""));
		r.readUnsignedShort(decode(""), decode(""));
		r.readUnsignedShort(decode(""), decode(""));
		r.end();

		r.readUnsignedInt(decode(""), decode(""));
		r.end();
	}

	int getOpnum() {
		return 4;
	}

	// Decodes an obfuscated string constant.
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Each char is XORed with a key picked by its index mod 5, e.g. index 7 gives 7 % 5 =
			// 2 and key 16, so applying it twice restores the input.
			chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 92 : ((i % 5 == 1) ? 34 : ((i % 5 == 2) ? 16 : ((i % 5 == 3) ? 25 : 35)))));
		}
		return new String(chars);
	}
}
