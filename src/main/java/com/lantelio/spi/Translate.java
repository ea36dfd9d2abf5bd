package com.lantelio.spi;

/** Gives the text to show for a message, in place of its default text. */
public interface Translate {
    String textOf(String key, String defaultText);
}
