/*
 * Unchecked, so licence checks can throw it through methods that declare no exceptions.
 */
package com.dorrotor.license;

/**
 * Thrown where a licence check fails.
 */
public class LicenseException extends RuntimeException
{
    // Steers branches that must not run; nothing sets it.
    static final boolean flag = false;

    public LicenseException()
    {
    }

    public LicenseException(String message)
    {
        super(message);
    }
}
