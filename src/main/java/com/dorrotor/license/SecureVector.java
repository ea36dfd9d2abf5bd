/*
 * Wraps a Vector so that every operation takes a caller object that must be a LicenseCheck.
 * checkType runs before each access and throws RuntimeException otherwise, so the list is only
 * reached through such an instance. The three constructors match Vector's default,
 * initial-capacity and capacity-plus-increment forms.
 */
package com.dorrotor.license;

import java.util.Enumeration;
import java.util.Vector;

class SecureVector
{

    protected SecureVector()
    {
        items = null;
        items = new Vector();
    }

    protected SecureVector(int i)
    {
        items = null;
        items = new Vector(i);
    }

    protected SecureVector(int i, int j)
    {
        items = null;
        items = new Vector(i, j);
    }

    protected int size(Object obj)
    {
        // The first argument only serves as this check; it is neither stored nor passed on.
        checkType(obj);
        return items.size();
    }

    protected boolean isEmpty(Object obj)
    {
        checkType(obj);
        return items.isEmpty();
    }

    protected Enumeration elements(Object obj)
    {
        checkType(obj);
        return items.elements();
    }

    protected Object elementAt(Object obj, int i)
    {
        checkType(obj);
        // A bad index fails inside Vector.elementAt with ArrayIndexOutOfBoundsException, after the
        // caller check has passed.
        return items.elementAt(i);
    }

    protected void addElement(Object obj, Object obj1)
    {
        checkType(obj);
        items.addElement(obj1);
    }

    private void checkType(Object obj)
    {
        // null fails the instanceof test, so a null caller is rejected as well.
        if(!(obj instanceof LicenseCheck))
            throw new RuntimeException(decodeString(""));
        else
            return;
    }

    // Reverses the XOR obfuscation applied to string constants
    private static String decodeString(String s)
    {
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int k;
            switch(j % 5)
            {
            case 0:
                k = 123;
                break;

            case 1:
                k = 39;
                break;

            case 2:
                k = 3;
                break;

            case 3:
                k = 54;
                break;

            default:
                k = 32;
                break;
            }
            ac[j] ^= k;
        }

        return new String(ac);
    }

    private Vector items;
}
