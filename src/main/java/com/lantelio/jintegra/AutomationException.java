/*
 * Carries an HRESULT together with an optional description, held as the message, and an optional
 * source. wrap gives any throwable this form and keeps the original as its cause.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/** An error of a COM call: its HRESULT code, with the description and source of its error information. */
public class AutomationException extends IOException {
    /** DISP_E_EXCEPTION: the code of an exception that the called Java code threw. */
    static final long DISP_E_EXCEPTION = 0x80020009L;

    private final long code;
    private final String source;

    public AutomationException(long code) {
        this(code, null);
    }

    public AutomationException(long code, String description) {
        this(code, description, null);
    }

    AutomationException(long code, String description, String source) {
        // The description is the message, so getDescription and getMessage always agree.
        super(description);
        this.code = code;
        this.source = source;
    }

    public long getCode() {
        return code;
    }

    public String getDescription() {
        return getMessage();
    }

    public String getSource() {
        return source;
    }

    /** The throwable as an AutomationException: itself if it is one, else DISP_E_EXCEPTION with its text and class. */
    static AutomationException wrap(Throwable t) {
        // An AutomationException passes through unchanged, keeping its own code.
        if (t instanceof AutomationException) {
            return (AutomationException) t;
        }
        // Example: new IllegalStateException("x") becomes code DISP_E_EXCEPTION, description
        // "java.lang.IllegalStateException: x" and source "java.lang.IllegalStateException".
        AutomationException e = new AutomationException(DISP_E_EXCEPTION, t.toString(), t.getClass().getName());
        e.initCause(t);
        return e;
    }
}
