/*
 * Sends an RPC call at opnum 1 whose request is a single aligned 64-bit objectId and whose reply
 * is left unparsed.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class SimplePingCall extends Rpc {

	long objectId;

	/**
	 * objectId is fixed here and written unchanged by each writeRequestBody call.
	 */
	SimplePingCall(long objectId) {
		this.objectId = objectId;
	}

	@Override
	String getInterfaceName() {
		return decode("");
	}

	@Override
	void writeRequestBody(NDROutputStream w) throws IOException {
		w.begin(decode(""));
		w.writeAlignedHyper(objectId, decode(""), decode(""));
		w.end();
	}

	@Override
	void readResponseBody(NdrReader r) throws IOException {
		// the response carries nothing to read
	}

	int getOpnum() {
		return 1;
	}

	// Decodes an obfuscated string constant.
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Same XOR scheme by index mod 5 with this class's keys, e.g. index 3 uses 57.
			chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 62 : ((i % 5 == 1) ? 117 : ((i % 5 == 2) ? 125 : ((i % 5 == 3) ? 57 : 98)))));
		}
		return new String(chars);
	}
}
