/*
 * A single yes-or-no test per object, applied before that object is exported.
 */
package com.lantelio.jintegra;

/** Decides which objects may be exported to COM clients. */
interface ObjectExportChecker {
    boolean exportAllowed(Object object);
}
