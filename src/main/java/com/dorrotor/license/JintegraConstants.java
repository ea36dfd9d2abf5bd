package com.dorrotor.license;

/**
 * Serves the parts of the secret that licence files are encrypted under. The first commit
 * holds none of them, so every part is blank and no licence file decrypts.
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
