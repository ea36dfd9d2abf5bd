package com.dorrotor.license;

/**
 * Marks the classes that the licence data is served to (see SecureVector).
 */
interface LicenseCheck
{
}
