/*
 * Gives out License objects by class name prefix. findLicense cuts the class name at its last
 * separator and returns the ReflectiveLicense cached for that prefix. On a miss it builds one, but
 * only for two recognized prefixes: it gets a LicenseManager from LicenseFactory2, calls
 * loadLicense then createLicense, and caches the result. getLicense wraps the lookup so that
 * failures reach the caller as LicenseException.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.util.Hashtable;

// Referenced classes of package com.dorrotor.license:
//            JintegraHelpers, LicenseException, ReflectiveLicense, LicenseManager, 
//            LicenseFactory2
public class LicenseFactory
{

    public LicenseFactory()
    {
    }

    public static License getLicense(Class class1)
    {
        try
        {
            return findLicense(class1);
        }
        catch(Throwable throwable)
        {
            JintegraHelpers.logError(throwable);
            class1 = null;
            // A LicenseException is rebuilt with the same message; any other failure falls through
            // to one with a fixed message.
            if(throwable instanceof LicenseException)
                throw new LicenseException(throwable.getMessage());
        }
        throw new LicenseException(decodeString(""));
    }

    private static License findLicense(Class class1)
    {
        // Holding the cache lock over lookup, creation and insertion means that concurrent callers
        // for the same prefix build the license only once.
        synchronized(cache)
        {
            String s = class1.getName();
            class1 = null;
            String s1 = s.substring(0, s.lastIndexOf(""));
            s = null;
            ReflectiveLicense reflectivelicense = (ReflectiveLicense)cache.get(s1);
            if(null != reflectivelicense)
                return reflectivelicense;
            reflectivelicense = null;
            try
            {
                // Other prefixes get null, which getLicense passes on unchanged; nothing is cached
                // for them, so each call repeats this check.
                if(!s1.equals(decodeString("")) && !s1.equals(decodeString("")))
                    return null;
                LicenseManager licensemanager = LicenseFactory2.create(decodeString(""));
                // loadLicense must run before createLicense, which reads what the load stored.
                licensemanager.loadLicense();
                ReflectiveLicense reflectivelicense1 = licensemanager.createLicense();
                cache.put(s1, reflectivelicense1);
                return reflectivelicense1;
            }
            catch(Throwable throwable)
            {
                JintegraHelpers.logError(throwable);
                if(throwable instanceof LicenseException)
                    throw new LicenseException(throwable.getMessage());
                throw new LicenseException(decodeString(""));
            }
        }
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
                k = 80;
                break;

            case 1:
                k = 26;
                break;

            case 2:
                k = 64;
                break;

            case 3:
                k = 83;
                break;

            default:
                k = 117;
                break;
            }
            ac[j] ^= k;
        }

        return new String(ac);
    }

    /**
     * Maps a name prefix to its ReflectiveLicense for the lifetime of the class; it is also the
     * lock in findLicense.
     */
    protected static Hashtable cache = new Hashtable();
    protected static final String keyPrefix = "";
    protected static final String keySuffix = "";

}
