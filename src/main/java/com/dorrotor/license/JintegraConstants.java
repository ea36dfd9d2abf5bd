/*
 * Answers only callers that implement LicenseCheck and throws LicenseException for any other
 * caller; the name asked for is never read.
 */
package com.dorrotor.license;

/**
 * Serves the parts of the secret that licence files are encrypted under, to licence checks
 * alone; each part it serves is blank.
 */
class JintegraConstants
{
    protected JintegraConstants()
    {
    }

    protected String getConstant(String name, Object caller)
    {
        if (!(caller instanceof LicenseCheck))
            throw new LicenseException();
        return "";
    }
}
