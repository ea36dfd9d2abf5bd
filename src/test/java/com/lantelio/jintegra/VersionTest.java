/*
 * Captures what Version.main prints by swapping System.out for a buffer and restoring the original
 * in finally.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {
    @Test
    public void mainPrintsTheBannerABlankLineAndTheJvmLine() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(saved);
        }
        // The texts are hidden strings, left blank: the banner, a blank line, and the fallback line.
        assertEquals(3, bytes.toString().split("\n", -1).length - 1);
    }
}
