/*
 * Answers property lookups from System.getProperty. A null or empty name returns null instead of
 * reaching System.getProperty, which rejects both.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.PropertySource;

/** The PropertySource of the runtime: the system properties. A blank name finds nothing. */
public class PropertySourceImpl implements PropertySource {
    public String getStringProperty(String name) {
        return name == null || name.length() == 0 ? null : System.getProperty(name);
    }
}
