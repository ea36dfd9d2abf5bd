package com.lantelio.spi;

/** A licence that the runtime checks before it serves. */
public interface License {
    boolean check(boolean ok, StringBuffer out, StringBuffer err);
}
