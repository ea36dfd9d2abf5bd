/*
 * An implementation is chosen through canHandle, after which its other methods act on that
 * collection and report failure as AutomationException.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;

/** Serves a Java collection to COM clients as a collection object (positions start at 1). */
interface Collectionable {
    /** Takes the collection when this kind serves it. */
    boolean canHandle(Object collection);

    Object item(Object index) throws AutomationException;

    void add(Object item, Object key, Object before, Object after) throws AutomationException;

    int count() throws AutomationException;

    /**
     * The name matches the COM member through which clients enumerate a collection.
     */
    Enumeration _NewEnum() throws AutomationException;

    void remove(Object index) throws AutomationException;
}
