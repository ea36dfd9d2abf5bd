/*
 * Connects dispatch proxies to a target object through two reflected methods. registerObject wraps
 * an incoming object reference in a proxy built by dispatchConstructor, passes the proxy to
 * registerMethod and files it under a fresh id. unregisterObject reverses this through
 * releaseMethod and Cleaner. enumerateObjects pages through the registered ids for each caller
 * key, and the Enumeration for a key is kept in enumerations until removeEnumeration drops it.
 * nextId is static, so ids keep rising across every bridge in the class loader.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

final class DispatchBridge {
    Object target;
    Method registerMethod;
    Method releaseMethod;
    Uuid uuid;
    /** The IPID of the connection point. */
    Object ipid;
    Constructor dispatchConstructor;
    Hashtable dispatchesById = new Hashtable();
    Hashtable enumerations = new Hashtable();
    static long nextId;
    static Class dispatchClassCache;

    Object getIpid() {
        return this.ipid;
    }

    Uuid getUuid() {
        return this.uuid;
    }

    DispatchBridge(Object target, Method registerMethod, Method releaseMethod, Class proxyClass, Object ipid, Uuid uuid) throws NoSuchMethodException {
        this.target = target;
        this.registerMethod = registerMethod;
        this.releaseMethod = releaseMethod;
        this.ipid = ipid;
        this.uuid = uuid;
        // The proxy class must declare a public constructor taking the class named by decrypt, or
        // NoSuchMethodException is thrown; that Class is looked up once and then cached in a
        // static field.
        this.dispatchConstructor = proxyClass.getConstructor(dispatchClassCache == null ? (dispatchClassCache = classForName(decrypt(""))) : dispatchClassCache);
    }

    DispatchBridge(Object target, Method registerMethod, Method releaseMethod, String className, Object ipid, Uuid uuid) throws ClassNotFoundException, NoSuchMethodException {
        // The proxy class name is className with the suffix from decrypt appended.
        this(target, registerMethod, releaseMethod, Class.forName((new StringBuffer()).append(className).append(decrypt("")).toString()), ipid, uuid);
    }

    long registerObject(StdObjRef ref) throws InstantiationException, IllegalAccessException, InvocationTargetException {
        Object[] args = new Object[]{ref};

        Dispatch dispatch = (Dispatch)this.dispatchConstructor.newInstance(args);

        try {
            // queryInterface can give the proxy a different object reference; in that case the
            // original ref is released here. An IOException from the query is ignored and
            // registration still goes ahead.
            dispatch.queryInterface();
            if (dispatch.getObjRef() != ref) {
                Cleaner.release(ref);
            }
        } catch (IOException e) {
        }

        args[0] = dispatch;
        // The same args array is reused, so registerMethod receives the proxy rather than the raw
        // reference.
        this.registerMethod.invoke(this.target, args);
        // Ids start at 1 from the static initializer and grow by one per registration.
        long id = nextId++;
        this.dispatchesById.put(new Long(id), dispatch);
        return id;
    }

    Dispatch unregisterObject(long id) throws IllegalAccessException, InvocationTargetException {
        // An id that is not registered yields null, and that null is still passed to releaseMethod
        // and Cleaner.release.
        Dispatch dispatch = (Dispatch)this.dispatchesById.remove(new Long(id));
        Object[] args = new Object[]{dispatch};
        this.releaseMethod.invoke(this.target, args);
        Cleaner.release(dispatch);
        return dispatch;
    }

    // Fills the arrays with the next registered ids and their object references,
    // continuing the enumeration kept for the given key; returns the number filled.
    int enumerateObjects(Object key, long[] ids, StdObjRef[] refs) throws IOException {
        // Read once, so the whole call runs in a single mode even if the flag changes.
        int flag = Dispatch.controlFlag;
        Enumeration enumeration = (Enumeration)this.enumerations.get(key);
        if (enumeration == null) {
            // The first call for a key starts an Enumeration over the Hashtable keys; later calls
            // with the same key resume where it stopped.
            enumeration = this.dispatchesById.keys();
            this.enumerations.put(key, enumeration);
        }

        int count = 0;
        boolean checkBounds = flag == 0;

        while(true) {
            int result;
            // With controlFlag 0, a bounds check and a fetch alternate; for example, with
            // ids.length 2 and 5 registered ids the call returns 2, and the next call with that
            // key continues from the third id.
            if (checkBounds) {
                if (count < ids.length) {
                    checkBounds = false;
                    continue;
                }

                result = ids.length;
                if (flag == 0) {
                    return result;
                }
            } else {
                result = enumeration.hasMoreElements() ? 1 : 0;
            }

            if (result == 0) {
                return count;
            }

            Long id = (Long)enumeration.nextElement();
            ids[count] = id;
            // Each ref is the current object reference of the proxy stored under that id.
            refs[count] = ((Dispatch)this.dispatchesById.get(id)).getObjRef();
            ++count;
            checkBounds = true;
        }
    }

    void removeEnumeration(Object key) {
        this.enumerations.remove(key);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a failed lookup in a constructor
     * or an initializer surfaces as an error rather than a checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Decodes an obfuscated string literal.
    private static String decrypt(String s) {
        // Keys cycle 68, 88, 32, 49, 93 by position mod 5; index 3 uses 49.
        char[] chars = s.toCharArray();

        for(int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 93;
            }

            chars[i] = (char)(c ^ key);
        }

        return new String(chars);
    }

    static {
        nextId = 1L;
    }
}
