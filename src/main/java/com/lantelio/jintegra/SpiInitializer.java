/*
 * Runs ThreadManagerInitializer at most once, under the class lock and inside doPrivileged.
 */
package com.lantelio.jintegra;

import java.security.AccessController;

/** Starts the service providers that the runtime needs once: the thread manager. */
final class SpiInitializer {
    private static boolean started;

    private SpiInitializer() {
    }

    static synchronized void start() {
        if (started) {
            return;
        }
        // Set before the action runs, so a failing action is not retried.
        started = true;
        AccessController.doPrivileged(new ThreadManagerInitializer());
    }
}
