/*
 * Implements LicenseManager in two calls, which LicenseFactory makes in order. loadLicense gets a
 * resource location and stream from JintegraHelpers and hands both to a JintegraLicParser.
 * createLicense reads the LicenseEntry that Container holds under a decoded key and instantiates
 * its provider class by name. It serializes that instance, runs the bytes through Acme.Crypto.a.c
 * into JintegraHelpers.digest, and then initializes a new ReflectiveLicense with the instance and
 * the entry's licenseData.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;

// Referenced classes of package com.dorrotor.license:
//            JintegraLicParser, ReflectiveLicense, JintegraHelpers, LicenseException, 
//            LicenseManager, LicenseEntry, Container
class JintegraLicenseManager
        implements LicenseManager
{

    protected JintegraLicenseManager()
    {
    }

    public void loadLicense()
    {
        Object obj = null;
        String s = JintegraHelpers.getResourceUrl();
        InputStream inputstream = JintegraHelpers.openResourceStream();
        JintegraLicParser jintegralicparser = null;
        // A missing location stops the load before a parser is made; the stream is not checked
        // here and goes to the parser as returned.
        if(null == s)
        {
            throw new LicenseException(decodeString(""));
        } else
        {
            jintegralicparser = new JintegraLicParser();
            jintegralicparser.load(s, inputstream);
            jintegralicparser = null;
            return;
        }
    }

    public ReflectiveLicense createLicense()
    {
        ReflectiveLicense reflectivelicense = new ReflectiveLicense();
        // The cast runs outside the try, so a stored value of another type raises
        // ClassCastException rather than LicenseException; a null entry instead fails on the next
        // field read inside the try.
        LicenseEntry licenseentry = (LicenseEntry)Container.getValue(decodeString(""));
        Object obj = null;
        Object obj1 = null;
        try
        {
            // Needs a public no-argument constructor and a Serializable instance; any failure
            // here, in serialization or in digest is logged and rethrown as LicenseException.
            obj1 = Class.forName(licenseentry.provider).newInstance();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            ObjectOutputStream objectoutputstream = new ObjectOutputStream(bytearrayoutputstream);
            objectoutputstream.writeObject(obj1);
            // The value digest returns is not kept; only an exception from it changes the outcome.
            JintegraHelpers.digest(com.dorrotor.license.Acme.Crypto.a.c(bytearrayoutputstream.toByteArray()));
            objectoutputstream = null;
            bytearrayoutputstream = null;
        }
        catch(Throwable throwable)
        {
            JintegraHelpers.logError(throwable);
            throw new LicenseException(decodeString(""));
        }
        // Reached only when the whole try block succeeded, so obj1 is never null here.
        reflectivelicense.init(obj1, licenseentry.licenseData);
        return reflectivelicense;
    }

    // Reverses the XOR obfuscation applied to string constants
    private static String decodeString(String s1)
    {
        char ac[] = s1.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int k;
            // The key repeats every five characters, so index 7 uses the case-2 key; XOR with the
            // same key is its own inverse.
            switch(j % 5)
            {
            case 0:
                k = 77;
                break;

            case 1:
                k = 83;
                break;

            case 2:
                k = 57;
                break;

            case 3:
                k = 105;
                break;

            default:
                k = 108;
                break;
            }
            ac[j] ^= k;
        }

        return new String(ac);
    }
}
