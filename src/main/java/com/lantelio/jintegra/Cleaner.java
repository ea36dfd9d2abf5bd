/*
 * Keeps a list of Unreferenced listeners and tells each one about an object given to release.
 * releaseAll does the same for the target of every proxy in ObjectTable.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Vector;

/** Releases objects before the garbage collector would, and tells the Unreferenced listeners of each. */
public final class Cleaner {
    private static final Vector listeners = new Vector();

    private Cleaner() {
    }

    static void addUnreferencedListener(Unreferenced listener) {
        listeners.addElement(listener);
    }

    /** Tells the listeners that the object is no longer referenced. */
    public static void release(Object object) {
        // The listeners are walked over a copy, so a listener that adds another during the call
        // does not disturb the loop.
        for (Enumeration e = ((Vector) listeners.clone()).elements(); e.hasMoreElements();) {
            ((Unreferenced) e.nextElement()).objectUnreferenced(object);
        }
    }

    /** Tells the listeners that no exported object is referenced any more, as the process ends. */
    static void releaseAll() {
        for (Enumeration e = ObjectTable.proxyTable.elements(); e.hasMoreElements();) {
            ObjectProxy proxy = (ObjectProxy) e.nextElement();
            // Proxies with no target are skipped, so listeners never receive null from here.
            if (proxy.target != null) {
                release(proxy.target);
            }
        }
    }
}
