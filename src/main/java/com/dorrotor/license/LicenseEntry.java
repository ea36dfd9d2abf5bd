/*
 * A plain holder whose three package-visible strings stay null until assigned.
 */
package com.dorrotor.license;

/**
 * One entry of a licence file: the class that checks it, a qualifier, and the name of the method to call.
 */
class LicenseEntry
{
    String provider;
    String qualifier;
    String licenseData;
}
