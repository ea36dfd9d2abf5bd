/*
 * Holds fixed logging switches and the start-up banner text. The level flags are compile-time
 * constants, so code guarded by them is removed by the Java compiler. The banner string is built
 * once during class initialization, and printBanner writes it to standard error only the first
 * time it is called.
 */
package com.lantelio.jintegra;

class LogConfig {
    static final boolean traceEnabled = false;
    static final boolean debugEnabled = false;
    static final boolean infoEnabled = false;
    static final boolean warnEnabled = false;
    static final boolean errorEnabled = false;
    static final boolean fatalEnabled = false;
    static final boolean verboseEnabled = false;
    static final boolean timingEnabled = false;

    static final long buildTimestamp = 891612800000L;
    /**
     * True means the banner has not been printed yet; printBanner clears it after the first print.
     */
    static boolean bannerPrinted = true;


    /**
     * Both strings are built once during class initialization from MessageStrings values, so later
     * changes to those values do not reach the banner.
     */
    static final String configVersionString = new StringBuffer().append(MessageStrings.CONFIG_VERSION)
            .append(new StringBuffer().append(unscramble("")).append(MessageStrings.REDUCED_LOGGING).append(")")
                    .toString()).toString();
    static final String bannerText = MessageStrings.translate(MessageStrings.CONFIG_BANNER, configVersionString);

    /**
     * Not synchronized, so two threads calling this together for the first time could both print
     * the banner.
     */
    protected static void printBanner() {
        if (bannerPrinted) {
            System.err.println(bannerText);
            bannerPrinted = false;
        }

    }

    // decodes a string scrambled with a repeating five-value XOR key
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 16;
                    break;
                }
                case 1: {
                    key = 14;
                    break;
                }
                case 2: {
                    key = 11;
                    break;
                }
                case 3: {
                    key = 79;
                    break;
                }
                default: {
                    key = 40;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
