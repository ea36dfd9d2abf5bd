/*
 * A public entry that forwards to LogConfig.printBanner in this package.
 */
package com.lantelio.jintegra;

/** Prints the runtime's banner once, for callers outside this package. */
public final class Banner {
    private Banner() {
    }

    public static void printBanner() {
        LogConfig.printBanner();
    }
}
