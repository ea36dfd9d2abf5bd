/*
 * Keeps one Hashtable of values shared by the whole process: package classes store entries with
 * put, and any code reads them back by key with getValue.
 */
package com.dorrotor.license;

import java.util.Hashtable;

/**
 * The process-wide store of values that the licence classes hand to each other and to the runtime.
 */
public class Container
{
    private static Hashtable values = new Hashtable();

    private Container()
    {
    }

    static void put(String key, Object value)
    {
        values.put(key, value);
    }

    public static Object getValue(String key)
    {
        return values.get(key);
    }
}
