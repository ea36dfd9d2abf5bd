/*
 * Writes and reads a bind-response PDU: the fragment header, negotiated fragment sizes,
 * association group, a length-prefixed name, one result entry echoing the interface UUID and
 * context id, and, when auth was requested, an NTLM challenge trailer. The outgoing constructor
 * copies its values from an RpcBindPdu, and serialize emits the nested sections in that order. The
 * reading constructor mirrors the layout, throws on any rejected result, and calls parseBody only
 * when the fragment header reports auth bytes. Subclasses change the section name, header value
 * and body parsing by overriding getMagic, getFragmentLength and parseBody.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

class AuthPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
	/**
	 * Nonzero marker meaning auth was requested; serialize replaces it with the measured trailer
	 * length.
	 */
	private static final int DEFAULT_AUTH_LENGTH = 40;

	/**
	 * Read once when the class loads and shared by every instance; when null, serialize skips
	 * NTLMAuthenticate and uses a random challenge.
	 */
	private static String credentials = PropertyLookup.getCredentials();

	private Uuid interfaceUuid;
	private int contextId;
	int maxXmitFrag;
	int maxRecvFrag;
	long assocGroupId;

	byte[] challenge;
	String targetName;

	long authContextId;

	boolean ntlmEnabled = false;
	String principalName;
	long callId;

	int authLength;

	long negotiateFlags;

	NTLMAuthenticate authenticator;

	static Random random = new SecureRandom();

	final int getAuthLength() {
		return authLength;
	}

	boolean hasNtlm() {
		return ntlmEnabled;
	}

	long getAssocGroupId() {
		return assocGroupId;
	}

	long getAuthContextId() {
		return authContextId;
	}

	int getMaxXmitFrag() {
		return maxXmitFrag;
	}

	String getMagic() {
		return decode("");
	}

	/**
	 * authLength stays 0 unless the bind carried auth data, and that 0 makes serialize skip the
	 * whole auth trailer.
	 */
	AuthPdu(RpcBindPdu aBindPdu, long anAssocGroupId, String aPrincipalName) {
		this.interfaceUuid = aBindPdu.getInterfaceId();
		this.contextId = aBindPdu.getContextId();
		this.maxXmitFrag = aBindPdu.getNegotiatedXmitFrag();
		maxRecvFrag = aBindPdu.getNegotiatedRecvFrag();

		this.callId = aBindPdu.getCallId();
		this.assocGroupId = anAssocGroupId;
		this.principalName = aPrincipalName;

		this.authContextId = aBindPdu.getContextHandle();

		this.negotiateFlags = aBindPdu.getPackedFlags();

		if (aBindPdu.getAuthLength() != 0)
			authLength = DEFAULT_AUTH_LENGTH;
	}

	/**
	 * Its result is passed as the fragment header's packet-type argument; ShortAuthPdu overrides
	 * it with a different common-header entry.
	 */
	int getFragmentLength() {
		return ((IRpcCommonHeader)InternalInstanciator.getObj(this)).getValue(4);
	}

	void serialize(NDROutputStream out) throws IOException {
		String magic = getMagic();
		out.beginSection(magic);

		IRpcCommonHeader commonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		// The three-argument header is written with frag and auth length 0;
		// RpcFragmentHeader.writeLengths can patch those bytes in a finished buffer.
		new RpcFragmentHeader(getFragmentLength(), commonHeader.getValue(26), callId).serialize(out);
		out.writeShortChecked(maxXmitFrag, decode(""), decode(""));
		out.writeShortChecked(maxRecvFrag, decode(""), decode(""));
		out.writeLong(assocGroupId, decode(""), decode(""));

		String dbgMsg = decode("");
		out.beginSection(dbgMsg);

		// The short prefix tells the reading constructor how many characters to read.
		out.writeShortChecked(principalName.length(), decode(""), decode(""));
		out.writeString(principalName, decode(""));
		out.endSection();

		out.writeBoolean(true);
		out.alignTo(4);

		dbgMsg = decode("");
		out.beginSection(dbgMsg);

		// The reading constructor throws unless this first byte is 1.
		out.writeByteChecked(1, decode(""), decode(""));
		out.writeByteChecked(0, decode(""), decode(""));
		out.writeShortChecked(0, decode(""), decode(""));
		dbgMsg = decode("");
		out.beginSection(dbgMsg);

		// The reading constructor logs and throws if the first of these two values is nonzero.
		out.writeShortChecked(0, decode(""), decode(""));
		out.writeShortChecked(0, decode(""), decode(""));

		dbgMsg = decode("");
		out.beginSection(dbgMsg);

		out.writeUuid(interfaceUuid, decode(""));
		out.writeLong(contextId, decode(""), decode(""));

		out.endSection();
		out.endSection();
		out.endSection();

		// Bit value 4 of the packed flags decides whether target-name fields and the trailing
		// target name are written.
		boolean targetRequested = (negotiateFlags & 4L) != 0;
		if (authLength != 0) {
			try {
				// Reset first so that a skipped or failing NTLMAuthenticate leaves an empty name,
				// not null, for the length calls below.
				targetName = "";
				if (credentials != null) {
					authenticator = new NTLMAuthenticate(credentials);
					challenge = authenticator.negotiate();
					targetName = authenticator.getServerName();
				}
			} catch (Exception exc) {
				// Logged rather than thrown, so the PDU is still written with whatever challenge
				// and name were obtained.
				Log.logError(MessageStrings
						.translate(MessageStrings.INITIALIZING_AUTH_EXCEPTION, exc));
			}
			dbgMsg = decode("");
			out.beginSection(dbgMsg);

			out.writeByteChecked(10, decode(""), decode(""));
			out.writeByteChecked(2, decode(""), decode(""));

			out.writeByteChecked(0, decode(""), decode(""));
			out.writeByteChecked(0, decode(""), decode(""));

			out.writeLong(authContextId, decode(""), decode(""));
			// Start of the measured region; every byte from here to the end of this section counts
			// toward authLength.
			final int ntlmAuthLengthLocation = out.getPosition();

			out.writeString(decode(""), decode(""));
			out.alignTo(4);
			out.writeLong(2, decode(""), decode(""));

			// With a target request the fields use offset 48 and the flags with bit 16 set and bit
			// 0 cleared, and the break skips the second block while Dispatch.controlFlag is 0;
			// otherwise zero lengths, offset 40 and unchanged flags are written.
			targetFields: {
				if (targetRequested) {
					// target name len
					out.writeShortChecked(targetName.length(), decode(""), decode(""));
					// target name max len
					out.writeShortChecked(targetName.length(), decode(""), decode(""));
					// target name buffer offset
					out.writeLong(48, decode(""), decode(""));
					// flags
					out.writeLong(
							(negotiateFlags | 0x10000L) & ~1L,
							decode(""), decode(""));
					if (Dispatch.controlFlag == 0) {
						break targetFields;
					}
				}

				// target name len
				out.writeShortChecked(0, decode(""), decode(""));
				// target name max len
				out.writeShortChecked(0, decode(""), decode(""));
				// target name buffer offset
				out.writeLong(40, decode(""), decode(""));
				// flags
				out.writeLong(negotiateFlags, decode(""), decode(""));
			}

			// challenge, server part
			if (challenge == null) {
				// try to generate nonce ourselves
				challenge = new byte[8];
				random.nextBytes(challenge);
			}
			out.writeBytes(challenge, 0, 8, decode(""));
			// context
			challenge = new byte[8];
			// The challenge field is left holding this zeroed array after serialize.
			out.writeBytes(challenge, 0, 8, decode(""));

			if (targetRequested) {
				// not used / reserved
				out.writeLong(0, decode(""), decode(""));
				// character code of the first digit of the name length
				out.writeLong((new StringBuffer()
						.append(targetName.length())
						.append("").toString()).charAt(0), decode(""), decode(""));

				out.writeString(targetName, decode(""));
			}
			out.endSection();

			// Example: mark at 120, section ending at 200 gives authLength 80, replacing the
			// constructor's 40.
			authLength = out.getPosition() - ntlmAuthLengthLocation;
		}
		out.endSection();
	}

	/**
	 * Reads in the same order serialize writes, after the fragment header the caller already
	 * parsed; getMagic and parseBody dispatch to the subclass even from this constructor.
	 */
	AuthPdu(NdrReader in, RpcFragmentHeader fragHeader, PduTail tail) throws IOException {
		in.begin(getMagic());

		maxXmitFrag = in.readUnsignedShort(decode(""),
				decode(""));
		maxRecvFrag = in.readUnsignedShort(decode(""),
				decode(""));
		assocGroupId = in.readUnsignedInt(decode(""),
				decode(""));

		String dbgMsg = decode("");
		in.begin(dbgMsg);

		int len = in.readUnsignedShort(decode(""),
				decode(""));
		in.readString(len, decode(""));
		in.end();

		in.align(4);
		dbgMsg = decode("");
		in.begin(dbgMsg);

		int result = in.readUnsignedByte(decode(""),
			decode(""));
		in.readUnsignedByte(decode(""),
			decode(""));
		in.readUnsignedShort(decode(""),
			decode(""));
		if (result != 1)
			throw new RuntimeException(MessageStrings.translate(
					MessageStrings.EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT,
					Integer.toString(result)));

		dbgMsg = decode("");
		in.begin(dbgMsg);

		result = in.readUnsignedShort(decode(""),
				decode(""));
		int auxResult = in.readUnsignedShort(decode(""),
				decode(""));
		if (result != 0) {
			Log.logError(MessageStrings.translate(
					MessageStrings.EXPECTED_ACCEPTANCE_BUT_GOT, result,
					auxResult));
			throw new RuntimeException(MessageStrings.translate(
					MessageStrings.EXPECTED_ACCEPTANCE_BUT_GOT, result,
					auxResult));
		}

		dbgMsg = decode("");
		in.begin(dbgMsg);

		in.readUuid(
				decode(""), decode(""));
		in.readUnsignedInt(
				decode(""), decode(""));

		in.end();
		in.end();
		in.end();

		// Without auth bytes authContextId stays 0.
		if (fragHeader.getAuthLength() != 0) {
			parseBody(in, tail);
		}

		in.end();
	}

	/**
	 * Discards four single bytes, keeps the auth context id, then hands the rest to the PduTail.
	 */
	void parseBody(NdrReader in, PduTail tail) throws IOException {
		in.begin(decode(""));
		in.readUnsignedByte(decode(""),
				decode(""));
		in.readUnsignedByte(decode(""),
				decode(""));
		in.readUnsignedByte(decode(""),
				decode(""));
		in.readUnsignedByte(decode(""), decode(""));
		authContextId = in.readUnsignedInt(decode(""),
				decode(""));

		parseTail(in, tail);
		in.end();
	}

	void parseTail(NdrReader in, PduTail tail) throws IOException {
		tail.read(in);
	}

	/**
	 * XORs each character with one of five keys chosen by its index modulo 5, so indexes 0 and 5
	 * share a key.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;

		for(int i = 0; i < length; ++i) {
			int index = i;
			char c = chars[i];
			byte key;
			switch(i % 5) {
			case 0:
				key = 94;
				break;
			case 1:
				key = 12;
				break;
			case 2:
				key = 81;
				break;
			case 3:
				key = 7;
				break;
			default:
				key = 56;
			}

			chars[index] = (char)(c ^ key);
		}

		return new String(chars);
	}
}
