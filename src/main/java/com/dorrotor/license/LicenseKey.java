/*
 * Builds and checks license keys that pack a seven-character code, a 13-bit random sequence number
 * and a minute-resolution timestamp into a 13-byte block. createAt fills bytes 0–8 and appends the
 * first four bytes an i reports after being fed those nine bytes. It then passes all 13 bytes
 * through an f built from the secret and turns the result into text with toBase32. The constructor
 * reverses this: verify decodes the text, runs the f's d method and recomputes the four check
 * bytes. Only when those bytes match does parse split the block back into the code, sequence and
 * date fields.
 */
package com.dorrotor.license;

import com.dorrotor.license.Acme.Crypto.f;
import com.dorrotor.license.Acme.Crypto.i;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Each instance holds one key string and, once that key has passed verify, the fields decoded from
 * it.
 */
public class LicenseKey {

    /**
     * Text form produced by toBase32; verify and parse each decode it, and toString returns it
     * unchanged.
     */
    private String key = null;
    /**
     * Passed to the f constructor on every create, verify and parse call.
     */
    private String secret = null;
    private String code = null;
    private Date expiry = null;
    /**
     * Stays -1, as code and expiry stay null, when the constructor's verify fails; parse sets a
     * value from 0 to 8191.
     */
    private int sequence = -1;
    private static final String EMPTY = "";

    // maps (character - '2') to its 5-bit value, -1 for invalid characters
    private static final byte[] DECODE_TABLE = {
            26, 27, 28, 29, 30, 31, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, 0,
            1, 2, 3, 4, 5, 6, 7, 8,
            9, 10, 11, 12, 13, 14, 15, 16,
            17, 18, 19, 20, 21, 22, 23, 24,
            25, -1, -1, -1, -1, -1, -1, 0,
            1, 2, 3, 4, 5, 6, 7, 8,
            9, 10, 11, 12, 13, 14, 15, 16,
            17, 18, 19, 20, 21, 22, 23, 24,
            25
    };

    public LicenseKey() {

    }

    /**
     * A key that fails verification does not throw here; code, sequence and expiry are simply left
     * unset. Text with a rejected length or character still throws from fromBase32.
     */
    public LicenseKey(String key, String secret) throws Exception {
        this.key = key;
        this.secret = secret;

        if (verify()) {
            parse();
        }
    }

    public static LicenseKey create(String code, String secret) throws Exception {
        return createAt(code, new Date(), secret);
    }

    /**
     * Block layout: bytes 0–4 hold the code's 35 bits, with the top five sequence bits in the low
     * bits of byte 4. Byte 5 holds the low sequence byte, bytes 6–8 the minute count and bytes
     * 9–12 the check bytes. Thirteen bytes encode to 21 characters.
     */
    public static LicenseKey createAt(String code, Date date, String secret) throws Exception {
        byte[] block = new byte[13];
        int b = 0;
        code = code.toUpperCase();

        // anything other than A-Z and space becomes '_'
        byte[] codeBytes = code.getBytes();
        for (int i = 0; i < code.length(); i++) {
            int c = codeBytes[i];
            // Bytes are signed, so any byte above 127 is negative, fails c < 'A' and becomes '_'.
            // Example: "ab-1" becomes "AB__".
            if ((c < 'A' && c != ' ') || c > 'Z') {
                codeBytes[i] = '_';
            }
        }
        code = new String(codeBytes);

        // pad to 7 characters with spaces
        if (code.length() < 7) {
            String padded = code;
            // The bound reads code, which only changes after the loop, so exactly 7 - length
            // spaces are added. A longer code keeps its length, but only its first seven
            // characters are packed.
            for (int i = 0; i < 7 - code.length(); i++) {
                padded = padded + " ";
            }
            code = padded;
        }
        byte[] packed = new byte[5];
        // Seven 5-bit groups end three bits into byte 4, leaving its low five bits free for the
        // sequence.
        packBits(code, packed, 7);

        for (int i = 0; i < packed.length; i++) {
            block[b++] = packed[i];
        }


        // The result lies in 0–8191, which fits the 13 bits split between bytes 4 and 5.
        int sequence = (int) (100000 * Math.random()) % 8192;

        // b is 5 here, so this ORs the sequence's top five bits into the free low bits of
        // block[4], leaving the code bits above them intact.
        block[b - 1] |= sequence >> 8;
        block[b++] = (byte) (sequence);

        GregorianCalendar cal = new GregorianCalendar(2000, 0, 0, 0, 0, 0); // day 0 of January 2000, i.e. Dec 31, 1999
        // Minutes since the base date. The loop keeps only the low 24 bits, big-endian in bytes
        // 6–8, so dates more than 16,777,215 minutes (about 31.9 years) after the base wrap
        // around.
        int time = (int) ((date.getTime() - cal.getTime().getTime()) / 1000 / 60);
        for (int i = 0; i < 3; i++) {
            block[b++] = (byte) (time >> (8 * (2 - i)));
        }

        // The check covers bytes 0–8 only; verify feeds the same nine bytes to a fresh i and
        // compares its first four bytes with bytes 9–12.
        i hash = new i();
        hash.d(block, 0, b);

        for (int i = 0; i < 4; i++) {
            block[b++] = hash.d()[i];
        }

        byte[] key = new byte[b];
        // All 13 bytes, check bytes included, go through the f's c method into key before text
        // encoding.
        f cipher = new f(secret);
        cipher.c(block, 0, key, 0, b);
        code = toBase32(key);
        // The returned object verifies and parses the new text, so getCode yields the sanitized,
        // space-padded code.
        return new LicenseKey(code, secret);
    }

    /**
     * On a failed check this throws IllegalArgumentException with the key text in its message;
     * otherwise it decodes the text again on its own.
     */
    private void parse() throws Exception {
        if (!verify()) {
            throw new IllegalArgumentException(unmask(EMPTY) + key + unmask(EMPTY));
        }
        byte[] block = fromBase32(key);
        f cipher = new f(secret);
        byte[] encodedCode = new byte[13];
        cipher.d(block, 0, encodedCode, 0, 13);


        byte[] code = new byte[5];
        for (int i = 0; i < code.length; i++) {
            code[i] = encodedCode[i];
        }

        // Clears the low five bits of byte 4, which belong to the sequence, so they do not end up
        // in the seventh character.
        code[4] &= 0xe0;
        this.code = unpackBits(code, 7);

        // Byte 4 is sign-extended, but the mask keeps only bits 8–12. Example: byte 4 = 0xA7 and
        // byte 5 = 0x2C give 0x0700 | 0x2C = 1836.
        int sequence = encodedCode[4];
        sequence = (sequence << 8) & 0x1FFF;
        sequence = sequence | (0xFF & encodedCode[5]);
        this.sequence = sequence;

        int time = 0;
        for (int i = 0; i < 3; i++) {
            // Masking each byte with 0xFF stops sign extension from setting higher bits, which
            // rebuilds the 24-bit minute count.
            time = time | ((0xFF & encodedCode[6 + i]) << ((2 - i) * 8));
        }
        GregorianCalendar cal = new GregorianCalendar(2000, 0, 0, 0, 0, 0); // day 0 of January 2000, i.e. Dec 31, 1999
        // Rebuilds the date passed to createAt, truncated to the minute. Both sides build the base
        // date in the default time zone, so the round trip depends on that zone being the same.
        expiry = new Date(cal.getTime().getTime() + ((long) (time) * 60L * 1000L)); //minutes
    }

    /**
     * Returns true only when bytes 9–12 of the d output equal the first four bytes an i produces
     * over bytes 0–8.
     */
    public boolean verify() throws Exception {
        byte[] block = new byte[13];
        byte[] b = fromBase32(key);
        f x = new f(secret);
        x.d(b, 0, block, 0, block.length);

        int expected = 0;
        for (int i = 0; i < 4; i++) {
            // Both sides are packed big-endian into an int, so a single equality compares all four
            // bytes.
            expected = expected | ((0xFF & block[9 + i]) << (8 * (3 - i)));
        }

        i hash = new i();
        hash.d(block, 0, 9);

        int actual = 0;
        for (int i = 0; i < 4; i++) {
            actual = actual | ((0xFF & hash.d()[i]) << (8 * (3 - i)));
        }
        return actual == expected;
    }

    // packs the first length characters into 5-bit groups
    private static int packBits(String code, byte[] block, int length) {
        // b is the running bit offset; the first character starts at the top bit of block[0]. The
        // block must start zeroed because the single-byte case ORs into it.
        int b = 0;
        byte[] codeBytes = code.getBytes();
        for (int i = 0; i < length; i++) {
            byte c = codeBytes[i];
            if (c == ' ') {
                // space is mapped to 26, which unpacks as '['
                c = 91 - 65;
            } else {
                // Letters become 0–25; '_', the only other character createAt lets through,
                // becomes 30, which unpacks back to '_'.
                c -= 'A';
            }
            // Offsets 0–3 leave room for five bits in the current byte; larger offsets split
            // across two bytes. Example: at b = 5 the top three bits go into block[0] and the low
            // two become the top of block[1], which is assigned rather than ORed because nothing
            // is there yet.
            if ((b % 8) <= 3) {
                block[b / 8] |= c << (3 - (b % 8));
            } else {
                block[(b / 8)] |= (c >> ((b % 8) - 3));
                block[(b / 8) + 1] = (byte) (c << (11 - (b % 8)));
            }
            b += 5;
        }
        // For seven characters this is 35 % 8 = 3, the bits used in the last byte.
        return b % 8;
    }

    // reads length 5-bit groups back into characters
    private static String unpackBits(byte[] block, int length) {
        // Mirrors packBits with the same bit offsets, reading each group as 0–31 and adding 'A'.
        byte[] code = new byte[length];
        int b = 0;
        for (int i = 0; i < code.length; i++) {
            int c = 0;
            if ((b % 8) <= 3) {
                c = 0x1F & (block[(b / 8)] >>> (3 - (b % 8)));
            } else {
                // Reads zero instead of running past the array end; with seven groups in five
                // bytes, the last split group reads block[4].
                int next = (b / 8) + 1 >= block.length ? 0 : (0xFF & block[(b / 8) + 1]);
                // The mask keeps the current byte's bits from offset b % 8 onward, and shifting
                // next pulls the remaining bits from its top.
                c = ((0xFF >>> (b % 8)) & block[(b / 8)]) << ((b % 8) - 3) | (next >>> (11 - (b % 8)));
            }
            code[i] = (byte) (c + 'A');

            // map back space
            if (code[i] == '[') {
                code[i] = (byte) ' ';
            }
            b += 5;
        }

        return new String(code);
    }

    /**
     * Returns the key text, not the decoded code.
     */
    public String toString() {
        return key;
    }

    public String getCode() {
        return code;
    }

    public int getSequence() {
        return sequence;
    }

    public Date getExpiry() {
        return expiry;
    }

    /**
     * Each iteration turns five input bytes into eight characters, each taken from the alphabet
     * returned by unmask(EMPTY) at a 5-bit index. When input ends mid-group, the leftover bits go
     * into one last character. So 13 bytes give 16 + 5 = 21 characters, matching the capacity (13
     * * 8 + 4) / 5.
     */
    private static String toBase32(byte[] data) {
        StringBuffer out = new StringBuffer((data.length * 8 + 4) / 5);
        int workingByte;
        for (int i = 0; i < data.length; ) {
            workingByte = (data[i++] & 0xFF);
            out.append(unmask(EMPTY).charAt(workingByte >> 3));
            // Example: byte 0xA5 yields index 20 from its top five bits, and its low bits 101
            // become 10100, which waits for the next byte's top two bits.
            workingByte = (workingByte & 0x07) << 2;

            if (i >= data.length) {
                out.append(unmask(EMPTY).charAt(workingByte));
                break;
            }

            workingByte = workingByte | (data[i++] & 0xFF) >> 6;
            out.append(unmask(EMPTY).charAt(workingByte));
            workingByte = (data[i - 1] & 0xFF) >> 1 & 0x1F;
            out.append(unmask(EMPTY).charAt(workingByte));
            workingByte = (data[i - 1] & 0x01) << 4;

            if (i >= data.length) {
                out.append(unmask(EMPTY).charAt(workingByte));
                break;
            }
            workingByte = workingByte | (data[i++] & 0x0FF) >> 4;
            out.append(unmask(EMPTY).charAt(workingByte));
            workingByte = (data[i - 1] & 0x0F) << 1;

            if (i >= data.length) {
                out.append(unmask(EMPTY).charAt(workingByte));
                break;
            }

            workingByte = workingByte | (data[i++] & 0xFF) >> 7;
            out.append(unmask(EMPTY).charAt(workingByte));
            workingByte = (data[i - 1] & 0xFF) >> 2 & 0x1F;
            out.append(unmask(EMPTY).charAt(workingByte));
            workingByte = (data[i - 1] & 0x03) << 3;

            if (i >= data.length) {
                out.append(unmask(EMPTY).charAt(workingByte));
                break;
            }

            workingByte = workingByte | (data[i++] & 0xFF) >> 5;
            out.append(unmask(EMPTY).charAt(workingByte));
            workingByte = data[i - 1] & 0x1F;
            out.append(unmask(EMPTY).charAt(workingByte));
        }
        return out.toString();
    }

    private static byte[] fromBase32(String str) throws IllegalArgumentException {
        // Only remainders 0, 2, 4, 5 and 7 can come from toBase32 (one to four trailing bytes give
        // 2, 4, 5 or 7 characters). Each length decodes to length * 5 / 8 bytes, so 21 characters
        // give 13.
        int n = str.length() % 8;
        switch (n) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 7:
                n = str.length() * 5 / 8;
                break;
            case 1:
            case 3:
            case 6:
            default:
                throw new IllegalArgumentException(unmask(EMPTY));
        }

        byte[] data = new byte[n];
        byte workingByte;
        byte decodedBits;
        int index;
        int i = 0;
        int outIndex = 0;
        while (i < str.length()) {
            // A character is located by its offset from '2'; one below it, past the table or
            // marked -1 throws.
            index = str.charAt(i++) - '2';
            if (index < 0 || index >= DECODE_TABLE.length || DECODE_TABLE[index] == -1) {
                throw new IllegalArgumentException(unmask(EMPTY));
            }
            workingByte = (byte) (DECODE_TABLE[index] << 3);

            index = str.charAt(i++) - '2';
            if (index < 0 || index >= DECODE_TABLE.length || DECODE_TABLE[index] == -1) {
                throw new IllegalArgumentException(unmask(EMPTY));
            }
            decodedBits = DECODE_TABLE[index];

            // Eight characters fill five bytes; the carried bits wait at the top of workingByte
            // until the next character completes the byte.
            data[outIndex++] = (byte) (workingByte | (decodedBits >> 2));
            workingByte = (byte) ((decodedBits & 0x03) << 6);
            // leftover bits at the end must be zero
            if (i >= str.length()) {
                if (workingByte != 0) {
                    throw new IllegalArgumentException(unmask(EMPTY));
                }
                break;
            }

            index = str.charAt(i++) - '2';
            if (index < 0 || index >= DECODE_TABLE.length || DECODE_TABLE[index] == -1) {
                throw new IllegalArgumentException(unmask(EMPTY));
            }
            decodedBits = (byte) (DECODE_TABLE[index] << 1);
            workingByte = (byte) (workingByte | (decodedBits));

            index = str.charAt(i++) - '2';
            if (index < 0 || index >= DECODE_TABLE.length || DECODE_TABLE[index] == -1) {
                throw new IllegalArgumentException(unmask(EMPTY));
            }
            decodedBits = DECODE_TABLE[index];

            data[outIndex++] = (byte) (workingByte | (decodedBits >> 4));
            workingByte = (byte) ((decodedBits & 0x0F) << 4);
            // After two bytes, the four unused low bits of the fourth character must be zero.
            if (i >= str.length()) {
                if (workingByte != 0) {
                    throw new IllegalArgumentException(unmask(EMPTY));
                }
                break;
            }

            index = str.charAt(i++) - '2';
            if (index < 0 || index >= DECODE_TABLE.length || DECODE_TABLE[index] == -1) {
                throw new IllegalArgumentException(unmask(EMPTY));
            }
            decodedBits = DECODE_TABLE[index];

            data[outIndex++] = (byte) (workingByte | decodedBits >> 1);
            workingByte = (byte) ((decodedBits & 0x01) << 7);

            // After three bytes, the fifth character's lowest bit is left over and must be zero.
            if (i >= str.length()) {
                if (workingByte != 0) {
                    throw new IllegalArgumentException(unmask(EMPTY));
                }
                break;
            }

            index = str.charAt(i++) - '2';
            if (index < 0 || index >= DECODE_TABLE.length || DECODE_TABLE[index] == -1) {
                throw new IllegalArgumentException(unmask(EMPTY));
            }
            decodedBits = DECODE_TABLE[index];
            workingByte = (byte) (workingByte | (decodedBits << 2));

            index = str.charAt(i++) - '2';
            if (index < 0 || index >= DECODE_TABLE.length || DECODE_TABLE[index] == -1) {
                throw new IllegalArgumentException(unmask(EMPTY));
            }
            decodedBits = DECODE_TABLE[index];
            data[outIndex++] = (byte) (workingByte | (decodedBits >> 3));
            workingByte = (byte) ((decodedBits & 7) << 5);
            // After four bytes, the seventh character's low three bits must be zero; the eighth
            // character completes the fifth byte with nothing left over.
            if (i >= str.length()) {
                if (workingByte != 0) {
                    throw new IllegalArgumentException(unmask(EMPTY));
                }
                break;
            }

            index = str.charAt(i++) - '2';
            if (index < 0 || index >= DECODE_TABLE.length || DECODE_TABLE[index] == -1) {
                throw new IllegalArgumentException(unmask(EMPTY));
            }
            decodedBits = DECODE_TABLE[index];
            data[outIndex++] = (byte) (workingByte | decodedBits);
        }
        return data;
    }

    /**
     * XORs each character with a key that repeats every five positions; since XOR undoes itself,
     * applying this twice returns the input. The encoding alphabet and every exception message
     * pass through it.
     */
    private static String unmask(String str) {
        char[] b = str.toCharArray();
        for (int i = 0; i < b.length; i++) {
            switch (i % 5) {
                case 0:
                    b[i] = (char) (b[i] ^ 3);
                    break;
                case 1:
                    b[i] = (char) (b[i] ^ 112);
                    break;
                case 2:
                    b[i] = (char) (b[i] ^ 4);
                    break;
                case 3:
                    b[i] = (char) (b[i] ^ 87);
                    break;
                case 4:
                default:
                    b[i] = (char) (b[i] ^ 60);
                    break;
            }
        }
        return new String(b);
    }
}
