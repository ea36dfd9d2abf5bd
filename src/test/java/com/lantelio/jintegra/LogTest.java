/*
 * Checks Log's level filter and its flush interval by pointing the log at an in-memory PrintStream
 * with logImmediately.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LogTest {
    @Test
    public void writesAtOrAboveItsLevelAndDropsBelow() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // With level WARN, error and warn messages are written and info is dropped.
        Log.logImmediately(Log.LEVEL_WARN, new PrintStream(bytes, true));
        Log.log(Log.LEVEL_ERROR, "error-message");
        Log.log(Log.LEVEL_WARN, "warn-message");
        Log.log(Log.LEVEL_INFO, "info-message");
        String text = bytes.toString();
        assertTrue(text.contains("error-message"));
        assertTrue(text.contains("warn-message"));
        assertFalse(text.contains("info-message"));
    }

    @Test
    public void aFlushIntervalKeepsALogThatGoesToAStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Log.logImmediately(Log.LEVEL_WARN, new PrintStream(bytes, true));
        // The flush interval is static, so it is reset in finally. The check is that the later
        // message still reaches the stream while an interval is set.
        Log.flushInterval = 1L;
        try {
            Log.log(Log.LEVEL_ERROR, "first-message");
            Log.log(Log.LEVEL_ERROR, "second-message");
        } finally {
            Log.flushInterval = 0L;
        }
        assertTrue(bytes.toString().contains("second-message"));
    }
}
