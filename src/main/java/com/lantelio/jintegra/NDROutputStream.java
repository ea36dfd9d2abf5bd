/*
 * Serializes values into an in-memory byte buffer in NDR form, with a chosen byte order and
 * optional zero padding to each value's alignment. Every write method appends to the shared buffer
 * and advances bytesWritten, which position() reports and which alignTo uses when it computes
 * padding. When tracing is on, each value can be logged under a label. Call ids come from one
 * counter shared by all streams under a lock, while referent ids are counted per stream.
 * copyStream derives empty sibling streams that keep the byte order and alignment switch.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

final class NDROutputStream extends NDRStream {

    /**
     * Holds every byte written so far; toByteArray returns a copy of its contents.
     */
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Count of bytes appended, kept in step with the buffer by every write method; alignment
     * padding is computed from it, so any new write path must add its own length here.
     */
    int bytesWritten;
    boolean align = true;   // pads to each value's alignment
    long callId;
    boolean reply;
    /**
     * Last referent id handed out by this stream; starts at zero, so the first id is 1.
     */
    private long referentId;
    static long callCounter = 1;   // source of call ids, wraps back to 1 at 65535
    static Object counterLock = new Object();   // used to control access to callCounter

    /**
     * Returns the serialized bytes, including any alignment padding.
     */
    byte[] toByteArray() {
        return buffer.toByteArray();
    }

    /**
     * Reports the count kept by the write methods, not the buffer's size.
     */
    int position() {
        return bytesWritten;
    }

    /** The next NDR referent id of this stream: non-zero and unique. */
    long nextReferentId() {
        // Pre-increment means the values run 1, 2, 3 and so on; zero is never returned.
        return ++referentId;
    }

    long getReferentId() {
        return nextReferentId();
    }

    /**
     * Writes a fresh referent id as a 4-byte aligned NDR long, so each pointer written on one
     * stream gets a distinct non-zero id.
     */
    void writePointer(String required, String msg) throws IOException {
        writeLong(nextReferentId(), required, msg);
    }

    void trace(byte[] bytes) {
        traceBytes(bytes);
    }

    /**
     * The lock makes the counter shared and consistent across all streams and threads. Ids run
     * from 1 to 65534: with the counter at 65534 the call returns 65534 and leaves 65535, and the
     * next call resets it and returns 1.
     */
    long nextCallId() {
        synchronized (counterLock) {
            if (callCounter == 65535) {
                callCounter = 1;
            }
            return callCounter++;
        }
    }

    /**
     * The new stream starts with an empty buffer, zero bytes written and referent ids from 1; it
     * does not take the call id, reply flag or start offset.
     */
    NDROutputStream copyStream() {
        NDROutputStream ndros = new NDROutputStream(littleEndian, NDRStream.logStream);
        ndros.align = align;
        return ndros;
    }

    /**
     * Same as copyStream(), but it also carries this stream's call id when asked.
     */
    NDROutputStream copyStream(boolean copyCallId) {
        if (copyCallId) {
            NDROutputStream ndros = copyStream();
            ndros.callId = callId;
            return ndros;
        }
        return copyStream();
    }

    NDROutputStream createSubStream() {
        return copyStream();
    }

    NDROutputStream(boolean littleEndian, PrintStream log) {
        super(littleEndian, log);
    }

    /**
     * Writes zero bytes until the next value falls on the given boundary; the padding goes through
     * writeBytes so bytesWritten counts it. Nothing is written when padding is switched off or
     * paddingFor returns zero.
     */
    final void alignTo(int alignment) throws IOException {
        if (!this.align) {
            return;
        }

        int count = paddingFor(alignment);

        if (count > 0) {
            byte[] buff = new byte[count];
            writeBytes(buff, 0, count, decodeString("") + alignment + decodeString(""));
        }
    }

    final void align(int alignment) throws IOException {
        alignTo(alignment);
    }

    /** Sets the count of bytes that will stand before the stream's bytes, which its alignment counts from. */
    final void setStartOffset(int offset) {
        startOffset = offset;
    }

    final void reserve(int offset) {
        setStartOffset(offset);
    }

    /** Switches the padding to each value's alignment on or off. */
    final void resetAlignment(boolean on) {
        align = on;
    }

    final void setFlag(boolean on) {
        resetAlignment(on);
    }

    /** Marks the stream as the body of a reply. */
    final void setReply(boolean reply) {
        this.reply = reply;
    }

    final void flush() throws IOException {
        buffer.flush();
    }

    /**
     * Stores a 16-bit value into an existing array at index and index + 1; a true byteOrder puts
     * the low byte first, so 0x1234 becomes 34 12.
     */
    static void putShort(byte[] data, int index, int aShort, boolean byteOrder) {
        if (byteOrder) {
            data[index] = (byte) (aShort >>> 0 & 0xff);
            data[index + 1] = (byte) (aShort >>> 8 & 0xff);
            if (Dispatch.controlFlag == 0) {
                return;
            }
        }
        data[index] = (byte) (aShort >>> 8 & 0xff);
        data[index + 1] = (byte) (aShort >>> 0 & 0xff);
    }

    /**
     * Appends a slice of the array and counts it. The slice is copied for the trace only when
     * tracing is on and a label was given.
     */
    final void writeBytes(byte[] bytes, int offset, int len, String msg) throws IOException {
        buffer.write(bytes, offset, len);
        bytesWritten += len;

        if (tracing) {

            if (msg != null) {
                byte[] temp = new byte[len];
                System.arraycopy(bytes, offset, temp, 0, len);
                trace(decodeString(""), msg, temp);
            }
        }
    }

    /**
     * Encodes with the platform's default charset and adds no alignment, length or terminator.
     */
    final void writeString(String aString, String msg) throws IOException {
        byte[] bytes = aString.getBytes();
        buffer.write(bytes, 0, bytes.length);
        bytesWritten += bytes.length;

        if (tracing) {
            trace(decodeString(""), msg + "" + bytes.length + "", aString);
        }
    }

    /**
     * One byte, 1 or 0, with no alignment and no trace.
     */
    final void writeBoolean(boolean value) throws IOException {
        buffer.write(value ? 1 : 0);
        bytesWritten += 1;
    }

    /**
     * Writes all 64 bits as 8 bytes without alignment; the three-argument writeLong instead writes
     * only the low 32 bits.
     */
    final void writeLong(long aLong) throws IOException {
        OutputStream od = buffer;

        if (littleEndian) {
            od.write((int) (aLong >>> 0) & 0xff);
            od.write((int) (aLong >>> 8) & 0xff);
            od.write((int) (aLong >>> 16) & 0xff);
            od.write((int) (aLong >>> 24) & 0xff);
            od.write((int) (aLong >>> 32) & 0xff);
            od.write((int) (aLong >>> 40) & 0xff);
            od.write((int) (aLong >>> 48) & 0xff);
            od.write((int) (aLong >>> 56) & 0xff);
            if (Dispatch.controlFlag == 0) {
                bytesWritten += 8;
                return;
            }
        }

        od.write((int) (aLong >>> 56) & 0xff);
        od.write((int) (aLong >>> 48) & 0xff);
        od.write((int) (aLong >>> 40) & 0xff);
        od.write((int) (aLong >>> 32) & 0xff);
        od.write((int) (aLong >>> 24) & 0xff);
        od.write((int) (aLong >>> 16) & 0xff);
        od.write((int) (aLong >>> 8) & 0xff);
        od.write((int) (aLong >>> 0) & 0xff);

        bytesWritten += 8;
    }

    /**
     * Pads to an 8-byte boundary first, then writes the 8 bytes.
     */
    final void writeAlignedLong(long aLong) throws IOException {
        alignTo(8);
        writeLong(aLong);
    }

    /**
     * Writes a COM DECIMAL: type, scale and sign followed by the 96-bit magnitude.
     */
    final void writeDecimal(BigDecimal value, String name) throws IOException {
        traceBegin(decodeString("") + name);

        if (this.align) {
            alignTo(8);
        }

        // type tag
        writeShort(14, decodeString(""), decodeString(""));

        // scale        1B
        int scale = value.scale();
        // Only the low 8 bits of the scale reach the buffer, since a ByteArrayOutputStream write
        // keeps one byte.
        writeByte(scale, decodeString(""), decodeString(""));

        // sign        1B
        int sign = value.signum();
        // The sign byte is 0x80 for a negative value and 0 otherwise; the magnitude below is
        // always written positive.
        if (sign < 0) {
            writeByte(0x80, decodeString(""), decodeString(""));
            if (Dispatch.controlFlag != 0) {
                writeByte(0, decodeString(""), decodeString(""));
            }
        } else {
            writeByte(0, decodeString(""), decodeString(""));
        }

        BigInteger bi = value.toBigInteger();

        // Shifting by the scale gives the unscaled integer: 12.34 with scale 2 becomes 1234.
        bi = value.movePointRight(scale).toBigInteger();
        bi = bi.abs();

        byte[] bytes = bi.toByteArray();
        // at most 12 magnitude bytes, a 13th is only allowed as a leading zero sign byte

        if (bytes.length > 12 && (bytes.length != 13 || bytes[0] != 0)) {
            throw new NumberFormatException(MessageStrings.translate(MessageStrings.SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE,
                    value,
                    Integer.toString(bytes.length)));
        }

        byte buf[] = new byte[12];

        int start = 0;
        // Skips that leading zero, which also covers zero itself, whose array is the single byte
        // 0.
        if (bytes[0] == 0) {
            start = 1;
        }

        int numBytes = bytes.length - start;
        int leadingZeroFill = buf.length - numBytes;

        // For zero, numBytes is 0 and buf stays all zeros.
        if (numBytes != 0) {
            System.arraycopy(bytes, start, buf, leadingZeroFill, numBytes);
        }

        // high 32 bits, then the low 64 bits of the magnitude
        long high = NdrReader.unpackUnsignedInt(false, buf, 0);
        long low = NdrReader.unpackUnsignedInt(false, buf, 4) << 32 | NdrReader.unpackUnsignedInt(false, buf, 8);
        writeLong(high,
              decodeString(""),
              decodeString(""));
        writeAlignedHyper(low,
              decodeString(""),
              decodeString(""));
        traceEnd();
    }

    /**
     * A 4-byte aligned int; a little-endian stream writes the low byte first, a big-endian one the
     * high byte first.
     */
    final void writeInt(int anInt, String required, String msg) throws IOException {
        OutputStream od = buffer;

        alignTo(4);

        if (littleEndian) {
            od.write(anInt >>> 0 & 0xff);
            od.write(anInt >>> 8 & 0xff);
            od.write(anInt >>> 16 & 0xff);
            od.write(anInt >>> 24 & 0xff);
        }
        if (!littleEndian || Dispatch.controlFlag != 0) {
            od.write(anInt >>> 24 & 0xff);
            od.write(anInt >>> 16 & 0xff);
            od.write(anInt >>> 8 & 0xff);
            od.write(anInt >>> 0 & 0xff);
        }

        bytesWritten += 4;

        if (tracing) {
            trace(required, msg, anInt);
        }
    }

    /**
     * A 2-byte aligned short in the stream's byte order; only the low 16 bits of the argument are
     * written.
     */
    final void writeShort(int aShort, String required, String msg) throws IOException {
        OutputStream od = buffer;

        alignTo(2);

        if (littleEndian) {
            od.write(aShort >>> 0 & 0xff);
            od.write(aShort >>> 8 & 0xff);
            if (Dispatch.controlFlag != 0) {
                od.write(aShort >>> 8 & 0xff);
                od.write(aShort >>> 0 & 0xff);
            }
        } else {
            od.write(aShort >>> 8 & 0xff);
            od.write(aShort >>> 0 & 0xff);
        }

        bytesWritten += 2;

        if (tracing) {
            trace(required, msg, aShort);
        }
    }

    /**
     * One unaligned byte; only the low 8 bits are kept.
     */
    final void writeByte(int aByte, String required, String msg) throws IOException {
        buffer.write(aByte);
        bytesWritten += 1;

        if (tracing) {
            trace(required, msg, aByte);
        }
    }

    /** An NDR long: 4 bytes, aligned. */
    final void writeLong(long anInt, String required, String msg) throws IOException {
        // Only the low 32 bits of the long are written, so -1L becomes FF FF FF FF.
        OutputStream od = buffer;

        alignTo(4);

        if (littleEndian) {
            od.write((int) (anInt >>> 0 & 0xff));
            od.write((int) (anInt >>> 8 & 0xff));
            od.write((int) (anInt >>> 16 & 0xff));
            od.write((int) (anInt >>> 24 & 0xff));
        }
        if (!littleEndian || Dispatch.controlFlag != 0) {
            od.write((int) (anInt >>> 24 & 0xff));
            od.write((int) (anInt >>> 16 & 0xff));
            od.write((int) (anInt >>> 8 & 0xff));
            od.write((int) (anInt >>> 0 & 0xff));
        }

        bytesWritten += 4;

        if (tracing) {
            trace(required, msg, anInt);
        }
    }

    /**
     * Both unsigned forms share the 4-byte aligned layout of writeLong; values above 32 bits lose
     * their high part.
     */
    final void writeUnsignedInt(long value, String required, String msg) throws IOException {
        writeLong(value, required, msg);
    }

    final void writeUnsignedLong(long value, String required, String msg) throws IOException {
        writeLong(value, required, msg);
    }

    /**
     * Writes 8 bytes without padding; callers that need 8-byte alignment use writeAlignedHyper.
     */
    final void writeHyper(long anInt, String required, String msg) throws IOException {
        OutputStream od = buffer;

        if (littleEndian) {
            od.write((int) (anInt >>> 0 & 0xff));
            od.write((int) (anInt >>> 8 & 0xff));
            od.write((int) (anInt >>> 16 & 0xff));
            od.write((int) (anInt >>> 24 & 0xff));
            od.write((int) (anInt >>> 32 & 0xff));
            od.write((int) (anInt >>> 40 & 0xff));
            od.write((int) (anInt >>> 48 & 0xff));
            od.write((int) (anInt >>> 56 & 0xff));
        }
        if (!littleEndian || Dispatch.controlFlag != 0) {
            od.write((int) (anInt >>> 56 & 0xff));
            od.write((int) (anInt >>> 48 & 0xff));
            od.write((int) (anInt >>> 40 & 0xff));
            od.write((int) (anInt >>> 32 & 0xff));
            od.write((int) (anInt >>> 24 & 0xff));
            od.write((int) (anInt >>> 16 & 0xff));
            od.write((int) (anInt >>> 8 & 0xff));
            od.write((int) (anInt >>> 0 & 0xff));
        }

        bytesWritten += 8;

        if (tracing) {
            trace(required, msg, anInt);
        }
    }

    final void writeAlignedHyper(long anInt, String required, String msg) throws IOException {
        alignTo(8);
        writeHyper(anInt, required, msg);
    }

    final void writeShortChecked(int aShort, String required, String msg) throws IOException { writeShort(aShort, required, msg); }
    final void writeByteChecked(int aByte, String required, String msg) throws IOException { writeByte(aByte, required, msg); }

    /**
     * The IEEE 754 bits of the float go out as a 4-byte aligned int.
     */
    final void writeFloat(float value, String required, String msg) throws IOException {
        writeInt(Float.floatToIntBits(value), required, msg);
    }

    /**
     * The IEEE 754 bits of the double go out as an 8-byte aligned hyper.
     */
    final void writeDouble(double value, String required, String msg) throws IOException {
        writeAlignedHyper(Double.doubleToLongBits(value), required, msg);
    }

    /**
     * Same layout as writeShort, but with no trace; writeWideString calls it once per character.
     */
    final void writeUnsignedShort(int aShort) throws IOException {
        OutputStream od = buffer;

        alignTo(2);

        if (littleEndian) {
            od.write(aShort >>> 0 & 0xff);
            od.write(aShort >>> 8 & 0xff);
            if (Dispatch.controlFlag != 0) {
                od.write(aShort >>> 8 & 0xff);
                od.write(aShort >>> 0 & 0xff);
            }
        } else {
            od.write(aShort >>> 8 & 0xff);
            od.write(aShort >>> 0 & 0xff);
        }

        bytesWritten += 2;
    }

    final void writeUnsignedShort(int aShort, String required, String msg) throws IOException {
        writeShort(aShort, required, msg);
    }

    /**
     * Writes each UTF-16 code unit as a 2-byte aligned value, with no length and no terminator, so
     * "Hi" adds 4 bytes.
     */
    final void writeWideString(String str, String msg) throws IOException {
        for (int i = 0, limit = str.length(); i < limit; i++) {
            int aShort = str.charAt(i);
            writeUnsignedShort(aShort);
        }

        if (tracing) {
            trace(decodeString(""), msg, str);
        }
    }

    /**
     * Writes a 2-byte big-endian length and then the characters in the modified UTF-8 form.
     * Character 0 takes two bytes, and each half of a surrogate pair takes three. The buffer is
     * written directly, with no alignment and no trace.
     */
    final void writeUtf8(String str) throws IOException {
        ByteArrayOutputStream buf = buffer;

        int utflen = 0;

        for (int i = 0, limit = str.length(); i < limit; i++) {
            int ch = str.charAt(i);

            // The first pass only measures; for example 'é' (0xE9) counts 2 bytes and is later
            // written as C3 A9.
            if ((ch >= 0x0001) && (ch <= 0x007F)) {
                utflen++;
            } else if (ch > 0x07FF) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }

        // The length has to fit in the 2-byte prefix.
        if (utflen > 65535) {
            throw new UTFDataFormatException();
        }

        buf.write((utflen >>> 8) & 0xFF);
        buf.write((utflen >>> 0) & 0xFF);

        for (int i = 0, limit = str.length(); i < limit; i++) {
            int ch = str.charAt(i);

            if ((ch >= 0x0001) && (ch <= 0x007F)) {
                buf.write(ch);
            } else if (ch > 0x07FF) {
                buf.write(0xE0 | ((ch >> 12) & 0x0F));
                buf.write(0x80 | ((ch >> 6) & 0x3F));
                buf.write(0x80 | ((ch >> 0) & 0x3F));
                bytesWritten += 2;
            } else {
                buf.write(0xC0 | ((ch >> 6) & 0x1F));
                buf.write(0x80 | ((ch >> 0) & 0x3F));
                bytesWritten += 1;
            }
        }

        // length prefix plus one byte per char; extra bytes of multi-byte chars were counted above
        bytesWritten += str.length() + 2;
    }

    void writeUuid(Uuid uuid, String msg) throws IOException {
        uuid.marshal(this);

        if (tracing) {
            trace(decodeString(""), msg, uuid.toString());
        }
    }

    /**
     * Writes three 4-byte words and then the UTF-16 characters; for "abc" the words are 3, 6 and
     * 3, followed by 6 character bytes.
     */
    final void writeConformantString(String aString, String msg) throws IOException {
        traceBegin(decodeString("") + msg);

        if (aString != null) {
            writeLong(aString.length(), decodeString(""), decodeString(""));
            writeLong(aString.length() * 2, decodeString(""), decodeString(""));
            writeLong(aString.length(), decodeString(""), decodeString(""));
            writeWideString(aString, decodeString(""));
            if (Dispatch.controlFlag == 0) {
                traceEnd();
                return;
            }
        }

        // For a null string the words are 0, -1 (written as FF FF FF FF) and 0, and no characters
        // follow.
        writeLong(0L, decodeString(""), decodeString(""));
        writeLong(-1L, decodeString(""), decodeString(""));
        writeLong(0L, decodeString(""), decodeString(""));
        writeWideString("", decodeString(""));

        traceEnd();
    }

    /**
     * A BSTR uses the same layout as writeConformantString.
     */
    final void writeBstr(String aString, String msg) throws IOException {
        writeConformantString(aString, msg);
    }

    /**
     * Converts the date with javaDateToComDate and writes the result as an 8-byte aligned double.
     */
    final void writeDate(Date date, String msg) throws IOException {
        writeDouble(NDRStream.javaDateToComDate(date), null, null);

        trace(decodeString(""), msg, "" + date + "");
    }

    /**
     * XORs each character with a key that repeats every five positions; applying it twice gives
     * back the input.
     */
    private static String decodeString(String encoded) {
        char[] decodedChars = encoded.toCharArray();
        for (int index = 0; index < decodedChars.length; ++index) {
            decodedChars[index] ^= obfuscateEncryptionCharCode(index);
        }
        return new String(decodedChars);
    }

    /**
     * Gives the key value for a character position; positions 0 and 5, for example, share the same
     * value.
     */
    private static int obfuscateEncryptionCharCode(int index) {
        switch (index % 5) {
            case 0: return 0x5F;
            case 1: return 0x05;
            case 2: return 0x5D;
            case 3: return 0x39;
            default:
                return 0x20;
        }
    }

}
