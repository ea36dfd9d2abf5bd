/*
 * Implements a License check that delegates to a method on another object, found by name through
 * reflection. init must be called first to set the target and the method name. When ok is false,
 * check throws at once; otherwise it invokes the method with the two StringBuffers and returns
 * true. Failures are logged and rethrown as LicenseException, keeping the original message when
 * the invoked method threw a LicenseException.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.lang.reflect.InvocationTargetException;

/**
 * @exclude
 */

public class ReflectiveLicense implements License
{
    static Class stringClass;
    protected Object target = null;
    /**
     * Stored as Object but cast to String in check, so a non-String value fails there with
     * ClassCastException, which the catch turns into LicenseException.
     */
    protected Object methodName = null;

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError so callers
     * need no throws clause.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected void init(Object target, Object methodName)
    {
        this.target = target;
        this.methodName = methodName;
    }

    public boolean check(boolean ok, StringBuffer out, StringBuffer err)
    {
        if (!ok)
        {
            throw new LicenseException(decode(""));
        }
        else
        {
            try
            { // invoke the named check method on the target by reflection
                // If init was never called, target is null here and the resulting
                // NullPointerException ends up as a LicenseException.
                Class targetClass = target.getClass();
                Class[] paramTypes =
                        new Class[]{StringBuffer.class, StringBuffer.class};
                Object[] params = new Object[]{out, err};
                // getMethod finds only public methods, inherited ones included, taking exactly two
                // StringBuffer parameters; the method's return value is ignored.
                targetClass.getMethod((String) methodName, paramTypes).invoke(target, params);
                return true;
            }
            catch (Throwable th)
            {
                JintegraHelpers.logError(th);
                if (th instanceof LicenseException)
                {
                    throw new LicenseException(th.getMessage());
                }
                // Exceptions thrown inside the invoked method arrive wrapped in
                // InvocationTargetException, so it is unwrapped to keep a LicenseException message
                // from the target.
                if (th instanceof InvocationTargetException)
                {
                    InvocationTargetException ti = (InvocationTargetException) th;
                    JintegraHelpers.logError(ti.getTargetException());
                    if (ti.getTargetException() instanceof LicenseException)
                    {
                        throw new LicenseException(ti.getTargetException().getMessage());
                    }
                }
                // All other failures end here with the fixed message.
                throw new LicenseException(decode(""));
            }
        }
    }

    /**
     * Same position-keyed XOR as in LicenseBase, with different key values.
     */
    private static String decode(String str)
    {
        char[] c = str.toCharArray();
        for (int i = 0, n = c.length; i < n; i++)
        {
            char d;
            switch (i % 5)
            {
                case 0:
                    d = 7;
                    break;
                case 1:
                    d = 13;
                    break;
                case 2:
                    d = 31;
                    break;
                case 3:
                    d = 95;
                    break;
                default:
                    d = 81;
            }
            c[i] = (char) (c[i] ^ d);
        }
        return new String(c);
    }
}
