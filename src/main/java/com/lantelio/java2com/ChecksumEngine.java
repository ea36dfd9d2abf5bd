/*
 * init must run before update and finish. finish returns the digest and resets the MessageDigest,
 * so a further round must start with update again.
 */
package com.lantelio.java2com;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A 16-byte digest of the bytes handed to it, computed by the JDK's MessageDigest. */
class ChecksumEngine {
	private MessageDigest digest;

	void init() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e.toString());
		}
	}

	void update(byte[] bytes, int length) {
		digest.update(bytes, 0, length);
	}

	byte[] finish() {
		return digest.digest();
	}
}
