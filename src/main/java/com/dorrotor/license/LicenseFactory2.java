package com.dorrotor.license;

/**
 * Factory for creating Jintegra licenses.
 */
public class LicenseFactory2
{
    private LicenseFactory2()
    {
    }

    /**
     * Returns the license manager for the given platform name.
     *
     * @param platform
     * @return the license, or null if none
     * @throws LicenseException if the lookup fails
     */
    public static LicenseManager create(String platform)
    {
        try
        {
            if (platform.equals(LicenseFactory2.decode("")))
            {
                return new JintegraLicenseManager();
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            throw new LicenseException(e.getMessage());
        }
    }

    private static String decode(String str)
    {
        char[] c = str.toCharArray();
        for (int i = 0, n = c.length; i < n; i++)
        {
            char d;
            switch (i % 5)
            {
                case 0:
                    d = 94;
                    break;
                case 1:
                    d = 94;
                    break;
                case 2:
                    d = 19;
                    break;
                case 3:
                    d = 17;
                    break;
                default:
                    d = 74;
            }
            c[i] = (char) (c[i] ^ d);
        }
        return new String(c);
    }
}
