/*
 * Both methods are public, so code outside the package can drive a manager.
 */
package com.dorrotor.license;

/**
 * Loads the licences of a platform and makes the licence that checks them.
 */
public interface LicenseManager
{
    void loadLicense();

    ReflectiveLicense createLicense();
}
