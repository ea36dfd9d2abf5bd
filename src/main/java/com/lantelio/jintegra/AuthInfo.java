/*
 * Keeps one value per thread, so threads serving different callers never see each other's
 * credentials; a value stays until the same thread sets another.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;

/** Credentials: those of the caller whose call the current thread serves. */
public final class AuthInfo {
    private static final ThreadLocal callerCredentials = new ThreadLocal();

    private AuthInfo() {
    }

    /** Sets the credentials of the caller that the current thread serves; null when it serves none. */
    static void setCallerCredentials(CallerCredentials credentials) {
        callerCredentials.set(credentials);
    }
}
