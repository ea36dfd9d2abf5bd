/*
 * Reads and writes one RPC message. The reading constructor walks a header and then a type 3
 * message with length, offset and flag fields, and keeps the domain, user and workstation strings
 * and the two response byte arrays. The other constructor holds an owner and an object id for
 * writeTo, which writes a header and the id, then lets the owner write its body and records how
 * many bytes that body took.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcResponse implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    PduTail owner;
    long objectId;
    String domain;
    String user;
    String workstation;
    byte[] lmResponse;
    byte[] ntResponse;
    /**
     * Set only by writeTo, so it stays 0 for a response that was read or has not been written yet.
     */
    int length;

    int getLength() {
        return length;
    }

    RpcResponse(PduTail owner, long objectId) {
        this.owner = owner;
        this.objectId = objectId;
    }

    /**
     * The three begin calls open nested reader sections that the three end calls at the end close
     * again, but only when parsing completes.
     */
    RpcResponse(NdrReader reader, RpcFragmentHeader rpcFragmentHeader) throws IOException {
        reader.begin(unscramble(""));
        reader.readBytes(new byte[4], unscramble(""));
        reader.begin(unscramble(""));
        reader.readByte(unscramble(""), unscramble(""));
        reader.readByte(unscramble(""), unscramble(""));
        reader.readByte(unscramble(""), unscramble(""));
        reader.readByte(unscramble(""), unscramble(""));
        reader.readUnsignedInt(unscramble(""), unscramble(""));
        reader.begin(unscramble(""));
        // The 8 bytes before the type field are read and dropped without any check.
        reader.readBytes(new byte[8], unscramble(""));
        long messageType = reader.readUnsignedInt(unscramble(""), unscramble(""));
        // Any type other than 3 is logged and parsing stops, leaving all string and byte-array
        // fields null.
        if (messageType != 3) {
            Log.logError(MessageStrings.translate(MessageStrings.UNEXPECTED_MESSAGE_TYPE_IN_SPDU,
                    Long.toString(messageType)));
            return;
        }
        // Each of the five fields that follow is a 16-bit length, a second 16-bit value that is
        // skipped, and a 32-bit offset; only the domain offset is kept.
        int lmResponseLength = reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedInt(unscramble(""), unscramble(""));
        int ntResponseLength = reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedInt(unscramble(""), unscramble(""));
        int domainLength = reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        long domainOffset = reader.readUnsignedInt(unscramble(""), unscramble(""));
        int userLength = reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedInt(unscramble(""), unscramble(""));
        int workstationLength = reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedInt(unscramble(""), unscramble(""));
        // The fixed part up to here is 8 + 4 + 5 × 8 = 52 bytes, so a domain offset of 52 means
        // the data starts right after it and there is no session-key field or flags word; any
        // other offset makes the reader read both.
        boolean noSessionKey = domainOffset == 52;
        // strings are read as single-byte text unless the flags select Unicode
        boolean oemEncoding = true;
        int sessionKeyLength = 0;
        long negotiateFlags = 0;
        if (!noSessionKey) {
            sessionKeyLength = reader.readUnsignedShort(unscramble(""), unscramble(""));
            reader.readUnsignedShort(unscramble(""), unscramble(""));
            reader.readUnsignedInt(unscramble(""), unscramble(""));
            negotiateFlags = reader.readUnsignedInt(unscramble(""), unscramble(""));
            // With bit 0x1 set the strings are Unicode; with it clear, or with no flags word at
            // all, they are single-byte.
            oemEncoding = (negotiateFlags & 0x1) == 0;
        }
        // When this bit is set, 8 bytes are read and dropped before the strings; without a flags
        // word negotiateFlags stays 0 and nothing is read.
        if ((negotiateFlags & 0x2000000) != 0) {
            reader.readString(8, unscramble(""));
        }
        // The strings are read one after another in the order domain, user, workstation, then the
        // two responses and the session key, not at their stated offsets, so the sender must lay
        // them out in that order.
        domain = oemEncoding ?
                reader.readString(domainLength, unscramble("")) :
                reader.readUnicodeString(unscramble(""), domainLength / 2);
        user = oemEncoding ?
                reader.readString(userLength, unscramble("")) :
                reader.readUnicodeString(unscramble(""), userLength / 2);
        workstation = oemEncoding ?
                reader.readString(workstationLength, unscramble("")) :
                reader.readUnicodeString(unscramble(""), workstationLength / 2);
        byte[] lm = new byte[lmResponseLength];
        reader.readBytes(lm, unscramble(""));
        byte[] nt = new byte[ntResponseLength];
        reader.readBytes(nt, unscramble(""));
        if (!noSessionKey) {
            byte[] sessionKey = new byte[sessionKeyLength];
            // The session key is read only to move past it and is not stored.
            reader.readBytes(sessionKey, unscramble(""));
        }
        reader.end();
        reader.end();
        reader.end();
        // The arrays are stored only after every read has succeeded, so a failed read leaves both
        // fields null.
        lmResponse = lm;
        ntResponse = nt;
    }

    final void writeTo(NDROutputStream stream) throws IOException {
        stream.begin(unscramble(""));

        // The header value comes from whatever InternalInstanciator returns for this response.
        IRpcCommonHeader irpcCommonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        RpcFragmentHeader pdumHeader = new RpcFragmentHeader(irpcCommonHeader.getValue(8), 0, 0L);
        pdumHeader.serialize(stream);
        stream.writeBytes(new byte[8], 0, 8, unscramble(""));

        stream.begin(unscramble(""));
        stream.writeByteChecked(10, unscramble(""), unscramble(""));
        stream.writeByteChecked(2, unscramble(""), unscramble(""));
        stream.writeByteChecked(0, unscramble(""), unscramble(""));
        stream.writeByteChecked(0, unscramble(""), unscramble(""));
        stream.writeLong(objectId, unscramble(""), unscramble(""));
        // The difference in position is the owner's body size: starting at 40 and ending at 100
        // gives a length of 60.
        int pos = stream.position();
        owner.writeTo(stream);
        length = stream.position() - pos;

        // These two ends close the two begin calls above, innermost first.
        stream.end();
        stream.end();
    }

    // decodes a string scrambled with a repeating five-value XOR key
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 2;
                    break;
                }
                case 1: {
                    key = 22;
                    break;
                }
                case 2: {
                    key = 3;
                    break;
                }
                case 3: {
                    key = 41;
                    break;
                }
                default: {
                    key = 19;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
