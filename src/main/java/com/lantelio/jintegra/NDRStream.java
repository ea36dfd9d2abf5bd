/*
 * Shared state and helpers for the NDR streams: byte order, alignment counted from startOffset, an
 * indented trace, and conversions of COM dates and DECIMALs. Subclasses supply position(), and
 * padding builds on it. All instances share one static trace stream, while each instance decides
 * whether it traces.
 */
package com.lantelio.jintegra;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.TimeZone;

/** The common base of the NDR streams: byte order, alignment, position and the trace of what goes through. */
abstract class NDRStream {
    /** The stream that traces go to: the last one a stream was made with. */
    static PrintStream logStream;

    /** Milliseconds from 1899-12-30, day 0 of a COM date, to 1970-01-01. */
    private static final long COM_EPOCH_MILLIS = 2209161600000L;
    private static final double MILLIS_PER_DAY = 86400000.0;

    boolean littleEndian;
    boolean tracing;
    private int depth;
    /** The count of bytes that will stand before what the stream holds: the base of its alignment. */
    int startOffset;

    NDRStream(boolean littleEndian, PrintStream log) {
        this.littleEndian = littleEndian;
        if (log != null) {
            // Overwrites the shared stream for every instance; a stream built with a null log
            // keeps tracing off and leaves logStream as it was.
            logStream = log;
            tracing = true;
        }
    }

    /** The count of bytes written or read so far. */
    abstract int position();

    final int getPosition() {
        return position();
    }

    final void setLittleEndian(boolean littleEndian) {
        this.littleEndian = littleEndian;
    }

    final boolean isLittleEndian() {
        return littleEndian;
    }

    /** The count of padding bytes that brings the position to a multiple of the alignment. */
    final int paddingFor(int alignment) {
        // Example: with position 5, startOffset 16 and alignment 8, 21 % 8 is 5, so 3 bytes pad.
        // The alignment must be positive.
        int remainder = (position() + startOffset) % alignment;
        return remainder == 0 ? 0 : alignment - remainder;
    }

    /** Traces a value under its name; a value without a name is a part of a larger one and is left out. */
    final void trace(String prefix, String name, Object value) {
        if (!tracing || name == null) {
            return;
        }
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < depth; i++) {
            line.append(' ');
        }
        line.append(prefix == null ? "" : prefix).append(name).append(' ');
        if (value instanceof byte[]) {
            appendHex(line, (byte[]) value);
        } else {
            line.append(value);
        }
        logStream.println(line);
    }

    final void traceBytes(byte[] bytes) {
        if (tracing) {
            StringBuffer line = new StringBuffer();
            appendHex(line, bytes);
            logStream.println(line);
        }
    }

    private static void appendHex(StringBuffer line, byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // The mask keeps only the nibble, so a negative byte such as (byte) 0xab still prints
            // as "ab".
            line.append(Character.forDigit(bytes[i] >> 4 & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
        }
    }

    /** Opens a named section of the trace; it writes and reads no bytes. */
    final void beginTrace(String name) {
        trace("", name, "");
        depth++;
    }

    final void endTrace() {
        // An unmatched endTrace leaves depth at zero rather than going negative.
        if (depth > 0) {
            depth--;
        }
    }

    /**
     * Each pair below is another name for beginTrace and endTrace.
     */
    final void traceBegin(String name) { beginTrace(name); }
    final void traceEnd() { endTrace(); }
    final void begin(String name) { beginTrace(name); }
    final void end() { endTrace(); }
    final void beginStruct(String name) { beginTrace(name); }
    final void endStruct() { endTrace(); }
    final void beginSection(String name) { beginTrace(name); }
    final void endSection() { endTrace(); }

    /** A COM date: days since 1899-12-30 in local time, the time of day as the fraction. */
    static double javaDateToComDate(Date date) {
        long millis = date.getTime();
        // Example: 1970-01-01T00:00Z with a zero local offset gives (0 + 2209161600000) / 86400000
        // = 25569.0.
        return (millis + TimeZone.getDefault().getOffset(millis) + COM_EPOCH_MILLIS) / MILLIS_PER_DAY;
    }

    static Date comDateToJavaDate(double comDate) {
        // Rounds to the nearest millisecond, then subtracts the offset looked up at that local
        // value to get back to UTC.
        long local = Math.round(comDate * MILLIS_PER_DAY) - COM_EPOCH_MILLIS;
        return new Date(local - TimeZone.getDefault().getOffset(local));
    }

    /** A COM DECIMAL from its scale, sign byte and 96-bit magnitude (high 32 bits, low 64 bits). */
    static BigDecimal toBigDecimal(int scale, int sign, long high, long low) {
        // low is split into halves because BigInteger.valueOf(low) would be negative when its top
        // bit is set; the split keeps all 64 bits unsigned.
        BigInteger magnitude = BigInteger.valueOf(high & 0xffffffffL).shiftLeft(64)
                .or(BigInteger.valueOf(low >>> 32).shiftLeft(32))
                .or(BigInteger.valueOf(low & 0xffffffffL));
        // Only the low byte of scale counts. Example: magnitude 12345 with scale 2 gives 123.45,
        // negated when sign is nonzero.
        BigDecimal value = new BigDecimal(magnitude, scale & 0xff);
        return sign != 0 ? value.negate() : value;
    }
}
