/*
 * Passes every call straight to the wrapped Enumeration, so both share one position and reading
 * through either advances it.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;

/** An Enumeration exported to COM clients as an enumerator of VARIANTs. */
final class EnumerationWrapper implements Enumeration {
    private final Enumeration enumeration;

    EnumerationWrapper(Enumeration enumeration) {
        this.enumeration = enumeration;
    }

    public boolean hasMoreElements() {
        return enumeration.hasMoreElements();
    }

    public Object nextElement() {
        return enumeration.nextElement();
    }
}
