package com.lantelio.spi;

import java.io.PrintStream;

/** Writes the log's lines. */
public interface Logger {
    void suggestOutput(PrintStream out);

    void println(int level, String message);

    void flush();
}
