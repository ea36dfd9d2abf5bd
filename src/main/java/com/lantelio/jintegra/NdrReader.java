/*
 * Decodes NDR-marshalled values from an InputStream and keeps a running byte position that each
 * read advances, so that align can skip padding to 2-, 4- or 8-byte boundaries before a value
 * while alignEnabled is set. Multi-byte integers are built from single bytes in the byte order
 * given at construction, and a nonzero Dispatch.controlFlag makes little-endian readers use
 * big-endian order instead. Floats, doubles, dates and decimals are built on these integer reads.
 * String readers cover counted, null-terminated, fixed-length and modified UTF-8 forms, and the
 * integer readers pass each result with the caller's labels to the inherited trace method.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Takes its byte order, log stream, tracing flag and trace helpers from NDRStream; every read
 * below goes through the single input stream set in a constructor.
 */
final class NdrReader
        extends NDRStream {
    private InputStream input;
    String encoding;
    /**
     * Bytes consumed from input by this reader since it was built, starting at 0; align depends on
     * it, so any read that bypasses the methods here would leave padding out of step.
     */
    int position;
    boolean alignEnabled = true;   // skips to each value's alignment
    /**
     * Opaque value carried over to readers made by duplicate; nothing here reads it.
     */
    Object context;

    int position() {
        return position;
    }

    String getEncoding() {
        return encoding;
    }

    /**
     * The copy reads only the given bytes, starts at position 0 with alignment on, and shares this
     * reader's byte order and context; the encoding is not carried over, and the log is
     * NDRStream.logStream rather than this reader's own log.
     */
    NdrReader duplicate(byte[] bytes) {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        NdrReader copy = new NdrReader(this.littleEndian, stream, NDRStream.logStream);
        copy.context = this.context;
        return copy;
    }

    NdrReader newReader(byte[] bytes) {
        return duplicate(bytes);
    }

    NdrReader subReader(byte[] bytes) {
        return duplicate(bytes);
    }

    NdrReader(boolean littleEndian, InputStream input, PrintStream log) {
        super(littleEndian, log);
        this.input = input;
        this.littleEndian = littleEndian;
        return;
    }

    /**
     * Only this constructor sets encoding; getEncoding returns null for readers built with the
     * other one.
     */
    NdrReader(boolean littleEndian, InputStream input, PrintStream log, String encoding) {
        super(littleEndian, log);
        this.input = input;
        this.littleEndian = littleEndian;
        this.encoding = encoding;
        return;
    }

    final int available()
            throws IOException {
        return this.input.available();
    }

    // Skips padding bytes up to the next multiple of the given boundary.
    final void align(int boundary)
            throws IOException {
        // Example: at position 5 with boundary 4 the remainder is 1, so 3 pad bytes are read and
        // position becomes 8; at position 8 nothing is read.
        int remainder = (this.position % boundary);
        if (remainder != 0) {
            int padding = (boundary - remainder);
            if (padding != 0) {
                byte[] pad = new byte[padding];
                String label = NdrReader.decode("");
                // Padding goes through readFully so that position moves with it and the next
                // alignment check stays correct.
                this.readFully(pad, label);
            }
        }
    }

    Uuid readUuid(String prefix, String name)
            throws IOException {
        if (this.alignEnabled) {
            this.align(4);
        }
        // Uuid's constructor is given this reader and does its own reads from it, after the 4-byte
        // alignment above.
        Uuid uuid = new Uuid(this);
        if (this.tracing) {
            this.trace(prefix, name, uuid.toString());
        }
        return uuid;
    }

    BigDecimal readDecimal(String name)
            throws IOException {
        this.beginTrace(NdrReader.decode("") + name);
        if (this.alignEnabled) {
            // After this 8-byte alignment the layout is fixed: a discarded 2-byte field, one scale
            // byte, one sign byte, a 4-byte high part that is already on a 4-byte boundary, then
            // an 8-byte low part, 16 bytes in all when the start is aligned.
            this.align(8);
        }
        this.readShort(NdrReader.decode(""), NdrReader.decode(""));
        int scale = this.readByte(NdrReader.decode(""), NdrReader.decode(""));
        int sign = this.readByte(NdrReader.decode(""), NdrReader.decode(""));
        long high = this.readUnsignedInt(NdrReader.decode(""), NdrReader.decode(""));
        // readAlignedLong aligns to 8 even when alignEnabled is false, so the low part always
        // starts on an 8-byte boundary.
        long low = this.readAlignedLong(NdrReader.decode(""), NdrReader.decode(""));
        this.endTrace();
        return NDRStream.toBigDecimal(scale, sign, high, low);
    }

    String readString(int length, String name) throws IOException {
        return readFixedString(length, name);
    }

    String readFixedString(int length, String name)
            throws IOException {
        // Reads exactly length bytes with no alignment and turns them into text with the
        // platform's default charset, not the encoding field.
        byte[] bytes = new byte[length];
        // A null label keeps readFully from tracing the raw bytes; the text is traced below
        // instead.
        this.readFully(bytes, null);
        String value = new String(bytes);
        if (this.tracing) {
            this.trace(NdrReader.decode(""), name, value);
        }
        return value;
    }

    final void readBytes(byte[] bytes, String label) throws IOException {
        readFully(bytes, label);
    }

    /** Switches the skipping to each value's alignment on or off: it reads nothing. */
    final void setAlignEnabled(boolean align) {
        alignEnabled = align;
    }

    /** Reads a 4-byte value. */
    final Object readValue(int size, String name) throws IOException {
        // The size argument plays no part here: the result is always a Long from a 4-byte
        // readUnsignedInt.
        return new Long(readUnsignedInt(null, name));
    }

    final int bytesToAlign(int boundary) {
        return paddingFor(boundary);
    }

    final void readFully(byte[] bytes, String label)
            throws IOException {
        this.readFully(bytes, 0, bytes.length, label);
        return;
    }

    final void readFully(byte[] bytes, int offset, int length, String label)
            throws IOException {
        InputStream in = this.input;
        int total = 0;
        // InputStream.read may return fewer bytes than asked, so the loop keeps reading into the
        // rest of the range until length bytes have arrived or the stream ends.
        while (total < length) {
            int count = in.read(bytes, (offset + total), (length - total));
            if (count < 0) {
                throw new EOFException();
            }
            total += count;
        }
        // Position moves only after the whole range is filled; an EOFException leaves it unchanged
        // even though some bytes were consumed.
        this.position += length;
        if (this.tracing && (label != null)) {
            // Only the range just read is copied for the trace, not the whole array.
            byte[] copy = new byte[length];
            System.arraycopy(bytes, offset, copy, 0, length);
            this.trace(NdrReader.decode(""), label, copy);
        }
        return;
    }

    final boolean readBoolean()
            throws IOException {
        if (this.alignEnabled) {
            // A boolean is aligned to 2 but takes only one byte, so the reader can end on an odd
            // position.
            this.align(2);
        }
        int value = this.input.read();
        if (value < 0) {
            throw new EOFException();
        }
        this.position += 1;
        return value != 0;
    }

    final int readInt(String prefix, String name)
            throws IOException {
        if (this.alignEnabled) {
            this.align(4);
        }
        InputStream in = this.input;
        int b0 = in.read();
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        // Each read returns -1 at end of stream and 0..255 otherwise, so OR-ing the four values is
        // negative exactly when any byte is missing.
        if ((((b0 | b1) | b2) | b3) < 0) {
            throw new EOFException();
        }
        int value;
        if (this.littleEndian) {
            // Example: bytes 01 02 03 04 give 0x04030201 here and 0x01020304 in the big-endian
            // form; when b3 is 0x80 or more the int comes out negative.
            value = (((b3 << 24) + (b2 << 16)) + (b1 << 8)) + (b0 << 0);
            if (Dispatch.controlFlag != 0) {
                value = (((b0 << 24) + (b1 << 16)) + (b2 << 8)) + (b3 << 0);
            }
        } else {
            value = (((b0 << 24) + (b1 << 16)) + (b2 << 8)) + (b3 << 0);
        }
        this.position += 4;
        // Unlike readBoolean and readChar, this read traces even when both labels are null.
        this.trace(prefix, name, value);
        return value;
    }

    final short readShort(String prefix, String name)
            throws IOException {
        if (this.alignEnabled) {
            this.align(2);
        }
        InputStream in = this.input;
        int b0 = in.read();
        int b1 = in.read();
        if ((b0 | b1) < 0) {
            throw new EOFException();
        }
        short value;
        if (this.littleEndian) {
            // The cast keeps the low 16 bits as a signed value, so bytes FF FF in either order
            // give -1.
            value = (short) ((b1 << 8) + (b0 << 0));
            if (Dispatch.controlFlag != 0) {
                value = (short) ((b0 << 8) + (b1 << 0));
            }
        } else {
            value = (short) ((b0 << 8) + (b1 << 0));
        }
        this.position += 2;
        this.trace(prefix, name, value);
        return value;
    }

    final float readFloat()
            throws IOException {
        // Aligned to 4 when alignEnabled is set, through readInt; no trace labels are given.
        return Float.intBitsToFloat(this.readInt(null, null));
    }

    final int readByte(String prefix, String name)
            throws IOException {
        int value = this.input.read();
        if (value < 0) {
            throw new EOFException();
        }
        this.position += 1;
        this.trace(prefix, name, value);
        // The cast sign-extends the byte, so 0xFF comes back as -1, while readUnsignedByte returns
        // 255 for the same byte; neither byte reader aligns.
        return ((byte) value);
    }

    final char readChar()
            throws IOException {
        // No alignment is applied here, unlike readShort and readUnsignedShort, and
        // Dispatch.controlFlag does not change the byte order.
        InputStream in = this.input;
        int b0 = in.read();
        int b1 = in.read();
        if ((b0 | b1) < 0) {
            throw new EOFException();
        }
        this.position += 2;
        if (this.littleEndian) {
            return ((char) ((b1 << 8) + (b0 << 0)));
        } else {
            return ((char) ((b0 << 8) + (b1 << 0)));
        }
    }

    final long readUnsignedInt(String prefix, String name)
            throws IOException {
        if (this.alignEnabled) {
            this.align(4);
        }
        InputStream in = this.input;
        long b0 = in.read();
        long b1 = in.read();
        long b2 = in.read();
        long b3 = in.read();
        // Bytes are held in longs, so the result stays in 0..0xFFFFFFFF; bytes FF FF FF FF give
        // 4294967295 rather than -1.
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new EOFException();
        }
        long value;
        if (this.littleEndian) {
            value = (((b3 << 24) | (b2 << 16)) | (b1 << 8)) | (b0 << 0);
            if (Dispatch.controlFlag != 0) {
                value = (((b0 << 24) | (b1 << 16)) | (b2 << 8)) | (b3 << 0);
            }
        } else {
            value = (((b0 << 24) | (b1 << 16)) | (b2 << 8)) | (b3 << 0);
        }
        this.position += 4;
        this.trace(prefix, name, value);
        return value;
    }

    /** An NDR long: 4 bytes, aligned. */
    final long readLong(String prefix, String name) throws IOException {
        return readUnsignedInt(prefix, name);
    }

    /**
     * Like readLong and readPointer, this reads only 4 bytes through readUnsignedInt.
     */
    final long readUnsignedLong(String prefix, String name) throws IOException {
        return readUnsignedInt(prefix, name);
    }

    final long readPointer(String prefix, String name) throws IOException {
        return readUnsignedInt(prefix, name);
    }

    final int readUnsignedShort(String prefix, String name)
            throws IOException {
        if (this.alignEnabled) {
            this.align(2);
        }
        InputStream in = this.input;
        int b0 = in.read();
        int b1 = in.read();
        if ((b0 | b1) < 0) {
            throw new EOFException();
        }
        int value;
        if (this.littleEndian) {
            value = ((b1 << 8) + (b0 << 0));
            if (Dispatch.controlFlag != 0) {
                value = ((b0 << 8) + (b1 << 0));
            }
        } else {
            value = ((b0 << 8) + (b1 << 0));
        }
        this.position += 2;
        this.trace(prefix, name, value);
        return value;
    }

    final int readUnsignedByte(String prefix, String name)
            throws IOException {
        int value = this.input.read();
        if (value < 0) {
            throw new EOFException();
        }
        this.position += 1;
        this.trace(prefix, name, value);
        return value;
    }

    /**
     * Reads a 2-byte byte count and then modified UTF-8 from the given DataInput, not from input,
     * so position is not advanced.
     */
    final String readUTF(DataInput data)
            throws IOException {
        int utfLength = data.readUnsignedShort();
        char[] chars = new char[utfLength];
        int count = 0;
        int charCount = 0;
        while (count < utfLength) {
            int first = data.readUnsignedByte();
            // The top four bits give the sequence length: 0-7 is one byte, 12-13 two bytes, 14
            // three bytes; 8-11 and 15 are rejected.
            switch (first >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    count += 1;
                    chars[charCount++] = ((char) first);
                    break;
                case 12:
                case 13: {
                    count += 2;
                    // Checked before reading the second byte so that a sequence cannot run past
                    // the declared byte count.
                    if (count > utfLength) {
                        throw new UTFDataFormatException();
                    }
                    int second = data.readUnsignedByte();
                    if ((second & 0xc0) != 128) {
                        throw new UTFDataFormatException();
                    }
                    // Example: C3 A9 gives ((0x03) << 6) | 0x29 = 0xE9.
                    chars[charCount++] = ((char) (((first & 0x1f) << 6) | (second & 0x3f)));
                    break;
                }
                case 14: {
                    count += 3;
                    if (count > utfLength) {
                        throw new UTFDataFormatException();
                    }
                    int second = data.readUnsignedByte();
                    int third = data.readUnsignedByte();
                    if (((second & 0xc0) != 128) || ((third & 0xc0) != 128)) {
                        throw new UTFDataFormatException();
                    }
                    chars[charCount++] = ((char) (((first & 0xf) << 12) | ((second & 0x3f) << 6)
                            | ((third & 0x3f) << 0)));
                    break;
                }
                default:
                    throw new UTFDataFormatException();
            }
        }
        // The array is sized by byte count, which is at least the char count, so only the first
        // charCount entries are used.
        return new String(chars, 0, charCount);
    }

    final int skip(int count)
            throws IOException {
        InputStream in = this.input;
        int skipped = 0;
        while (skipped < count) {
            // InputStream.skip may skip nothing without being at end of stream; in that case one
            // byte is read to tell real end of stream from a stall and to keep moving forward.
            int step = (int) in.skip((count - skipped));
            if (step <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                step = 1;
            }
            skipped = skipped + step;
        }
        // Position grows by the full count only after the loop has skipped that many bytes.
        this.position += count;
        return count;
    }

    /**
     * Works on an array, not on input, so position is untouched; offset through offset+3 must lie
     * inside bytes or the array access throws.
     */
    static long unpackUnsignedInt(boolean littleEndian, byte[] bytes, int offset) {
        long b0 = (bytes[(offset + 0)] & 0xff);
        long b1 = (bytes[(offset + 1)] & 0xff);
        long b2 = (bytes[(offset + 2)] & 0xff);
        long b3 = (bytes[(offset + 3)] & 0xff);
        long value;
        if (littleEndian) {
            value = (((b3 << 24) | (b2 << 16)) | (b1 << 8)) | (b0 << 0);
            // Little-endian order is returned only when Dispatch.controlFlag is 0; otherwise it
            // falls through to the big-endian result below, as the stream readers do.
            if (Dispatch.controlFlag == 0) {
                return value;
            }
        }
        value = (((b0 << 24) | (b1 << 16)) | (b2 << 8)) | (b3 << 0);
        return value;
    }

    // Reads the maximum count, offset and actual count, then as many UTF-16 units as the actual count.
    String readCountedString(String name)
            throws IOException {
        this.beginTrace(NdrReader.decode(""));
        StringBuffer buffer = new StringBuffer();
        // The first two 4-byte fields are read and discarded; only the third sets how many 2-byte
        // units follow.
        this.readUnsignedInt(NdrReader.decode(""), NdrReader.decode(""));
        this.readUnsignedInt(NdrReader.decode(""), NdrReader.decode(""));
        long length = this.readUnsignedInt(NdrReader.decode(""), NdrReader.decode(""));
        for (int index = 0; index < length; index++) {
            // Each unit goes through readUnsignedShort, so with alignEnabled set each one is
            // aligned to 2 and follows the same byte order rules as other shorts.
            buffer.append(((char) this.readUnsignedShort(null, null)));
        }
        this.trace(NdrReader.decode(""), name, buffer.toString());
        this.endTrace();
        return buffer.toString();
    }

    String readNullTerminatedString(String name)
            throws IOException {
        this.beginTrace(NdrReader.decode(""));
        StringBuffer buffer = new StringBuffer();
        // Each byte from 1 to 255 becomes the char with that value; the zero byte ends the string
        // and is not part of it, and no alignment is applied.
        int value = this.input.read();
        while (value != 0) {
            if (value < 0) {
                throw new EOFException();
            }
            buffer.append(((char) value));
            value = this.input.read();
        }
        // The + 1 counts the terminating zero byte, which was read but not appended.
        this.position += buffer.length() + 1;
        this.trace(NdrReader.decode(""), name, buffer.toString());
        this.endTrace();
        return buffer.toString();
    }

    String readNullTerminatedUtf16(String name)
            throws IOException {
        StringBuffer buffer = new StringBuffer();
        // The zero unit that ends the string is consumed but not appended; with alignEnabled set
        // every unit is aligned to 2.
        int value = this.readUnsignedShort(null, null);
        while (value != 0) {
            buffer.append(((char) value));
            value = this.readUnsignedShort(null, null);
        }
        this.trace(NdrReader.decode(""), name, buffer.toString());
        return buffer.toString();
    }

    String readUnicodeString(String name, int length) throws IOException {
        return readFixedUtf16(name, length);
    }

    String readWideString(String name, int length) throws IOException {
        return readFixedUtf16(name, length);
    }

    String readBstr(String name) throws IOException {
        return readCountedString(name);
    }

    /**
     * Reads exactly length 2-byte units with no terminator check, so a zero unit in the middle
     * stays in the result.
     */
    String readFixedUtf16(String name, int length)
            throws IOException {
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        while (index < length) {
            buffer.append(((char) this.readUnsignedShort(null, null)));
            index += 1;
        }
        this.trace(NdrReader.decode(""), name, buffer.toString());
        return buffer.toString();
    }

    long readHyper(String prefix, String name)
            throws IOException {
        // No alignment is applied here; callers that need an 8-byte boundary use readAlignedLong.
        InputStream in = this.input;
        long b0 = in.read();
        long b1 = in.read();
        long b2 = in.read();
        long b3 = in.read();
        long b4 = in.read();
        long b5 = in.read();
        long b6 = in.read();
        long b7 = in.read();
        // Every byte is 0..255 when present, so a negative OR means at least one read hit end of
        // stream.
        if ((b0 | b1 | b2 | b3 | b4 | b5 | b6 | b7) < 0L) {
            throw new EOFException();
        }
        long value;
        if (this.littleEndian) {
            value = (b7 << 56) | (b6 << 48) | (b5 << 40) | (b4 << 32) | (b3 << 24) | (b2 << 16) | (b1 << 8) | (b0 << 0);
            // When Dispatch.controlFlag is nonzero the little-endian value is replaced by the
            // big-endian form below, as in the 4-byte readers.
            if (Dispatch.controlFlag == 0) {
                this.position += 8;
                this.trace(prefix, name, value);
                return value;
            }
        }
        value = (b0 << 56) | (b1 << 48) | (b2 << 40) | (b3 << 32) | (b4 << 24) | (b5 << 16) | (b6 << 8) | (b7 << 0);
        this.position += 8;
        this.trace(prefix, name, value);
        return value;
    }

    long readAlignedLong(String prefix, String name)
            throws IOException {
        this.align(8);
        return this.readHyper(prefix, name);
    }

    final float readFloat(String prefix, String name) throws IOException {
        return readLoggedFloat(prefix, name);
    }

    final float readLoggedFloat(String prefix, String name)
            throws IOException {
        float value = Float.intBitsToFloat(this.readInt(null, null));
        // The float is traced as text after an unlabelled integer read, so the raw bits are traced
        // with null labels first.
        this.trace(prefix, name, (value + ""));
        return value;
    }

    final double readDouble(String prefix, String name)
            throws IOException {
        // Always 8-aligned, even with alignEnabled off, because readAlignedLong aligns
        // unconditionally.
        double value = Double.longBitsToDouble(this.readAlignedLong(null, null));
        this.trace(prefix, name, (value + ""));
        return value;
    }

    final Date readDate(String name)
            throws IOException {
        // The double read above is turned into a Date by NDRStream.comDateToJavaDate.
        Date date = NDRStream.comDateToJavaDate(this.readDouble(null, null));
        this.trace(NdrReader.decode(""), name, date.toString());
        return date;
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String encoded) {
        // Each char is XOR-ed with one of five fixed keys picked by index modulo 5, so the key
        // sequence repeats every five chars; an input of length 0 gives an empty result.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            int position = index;
            char current = chars[position];
            switch ((index % 5)) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[position] = ((char) (current ^ key));
            index += 1;
        }
        return String.valueOf(chars);
    }
}
