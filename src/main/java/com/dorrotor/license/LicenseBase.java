/*
 * Serializes the given object, passes the resulting bytes to helper routines, reads a license
 * entry from a container and then looks up a key. If a non-empty key is found, a check runs on a
 * background daemon thread, or on the calling thread if that thread cannot be started. Exceptions
 * raised along this path are logged rather than thrown to the caller.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * @exclude
 */
public class LicenseBase implements LicenseCheck, LicenseCommand
{
    protected LicenseBase()
    {
    }

    protected void checkLicense(Object obj)
    {
        try
        {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // Java serialization needs obj to be Serializable; otherwise writeObject throws and
            // the catch below logs it.
            ObjectOutputStream os = new ObjectOutputStream(bs);
            os.writeObject(obj);
            JintegraHelpers.digest(com.dorrotor.license.Acme.Crypto.a.c(bs.toByteArray()));
            LicenseEntry entry;
            Object o = null;
            entry = (LicenseEntry)Container.getValue(LicenseBase.decode(""));
            JintegraHelpers.loadPayload(this);
            String k = JintegraHelpers.lookup(LicenseBase.decode(""));
            // A null or empty key skips the check entirely.
            if ((k != null) && !k.equals(""))
            {
                JintegraLastCheck.IntChk i = new JintegraLastCheck.IntChk(this);
                i.licenseKey = k;
                try
                {
                    Thread t = new Thread(i);
                    // As a daemon, the check thread does not keep the JVM running.
                    t.setDaemon(true);
                    t.start();
                }
                catch (Throwable e)
                { // thread could not be started, so run the check here
                    i.run();
                }
            }
        }
        catch (Exception ex)
        {
            JintegraHelpers.logError(ex);

        }
    }

    /**
     * Each character is XORed with one of five values picked by its index modulo 5, so applying
     * decode twice restores the input; empty input gives empty output.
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
                    d = 112;
                    break;
                case 1:
                    d = 87;
                    break;
                case 2:
                    d = 33;
                    break;
                case 3:
                    d = 120;
                    break;
                default:
                    d = 53;
            }
            c[i] = (char) (c[i] ^ d);
        }
        return new String(c);
    }
}
