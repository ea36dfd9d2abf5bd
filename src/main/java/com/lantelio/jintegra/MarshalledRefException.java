/*
 * An IOException that carries one reference id and can be written to and read from an NDR stream.
 * write emits, inside begin/end, a long, a short, two bytes, the refId and another long. The
 * reading constructor consumes the same sequence and keeps only refId. Both must change together,
 * field by field, or a stream written by one is misread by the other.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class MarshalledRefException extends IOException {
    // Decodes an obfuscated string literal.
    private static final String decrypt(String s) {
        // Keys cycle 127, 97, 6, 46, 52 by position mod 5; index 0 uses 127.
        char[] chars = s.toCharArray();

        for(int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 52;
            }

            chars[i] = (char)(c ^ key);
        }

        return new String(chars);
    }

    private long refId;

    long getRefId() {
        return this.refId;
    }

    MarshalledRefException(long refId) {
        this.refId = refId;
    }

    void write(NDROutputStream out) throws IOException {
        out.begin(decrypt(""));
        // Every field except refId is written as zero.
        out.writeLong(0L, decrypt(""), decrypt(""));
        out.writeShortChecked(0, decrypt(""), decrypt(""));
        out.writeByteChecked(0, decrypt(""), decrypt(""));
        out.writeByteChecked(0, decrypt(""), decrypt(""));
        out.writeLong(this.refId, decrypt(""), decrypt(""));
        out.writeLong(0L, decrypt(""), decrypt(""));
        out.end();
    }

    MarshalledRefException(NdrReader in) throws IOException {
        in.begin(decrypt(""));
        // These reads only advance the stream, and their values are discarded.
        in.readUnsignedInt(decrypt(""), decrypt(""));
        in.readUnsignedShort(decrypt(""), decrypt(""));
        in.readUnsignedByte(decrypt(""), decrypt(""));
        in.readUnsignedByte(decrypt(""), decrypt(""));
        // The fifth field, matching the position of refId in write, is the only value kept.
        this.refId = in.readUnsignedInt(decrypt(""), decrypt(""));
        in.readUnsignedInt(decrypt(""), decrypt(""));
        in.end();
    }
}
