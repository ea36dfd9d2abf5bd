/*
 * Logs to a settable PrintStream, dropping lines until one is given; every level is printed.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Logger;

import java.io.PrintStream;

/** The Logger of the runtime: prints each line to the stream it was last given, and nothing before it has one. */
public class LoggerImpl implements Logger {
    private PrintStream out;

    public synchronized void suggestOutput(PrintStream out) {
        this.out = out;
    }

    /**
     * Shares the lock with suggestOutput, so a line never goes to a stream that is being swapped.
     */
    public synchronized void println(int level, String message) {
        if (out != null) out.println(message);
    }

    public synchronized void flush() {
        if (out != null) out.flush();
    }
}
