package com.lantelio.spi;

/** A source of configuration properties. */
public interface PropertySource {
    /** @return the value of the named property, or null when it is not set */
    String getStringProperty(String name);
}
