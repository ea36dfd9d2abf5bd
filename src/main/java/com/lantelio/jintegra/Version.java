/*
 * Prints the product banner, a blank line and then several labelled system property values as a
 * command-line report. getVersion and getRootVersion return version strings held by LogConfig and
 * MessageStrings.
 */
package com.lantelio.jintegra;

public final class Version
{

    public static void main(String args[])
        throws Exception
    {
        System.out.println(LogConfig.bannerText);
        System.out.println("");
        try
        {
            System.out.println(decodeString("") + MessageStrings.IS + " " + System.getProperty(decodeString("")));
            System.out.println(decodeString("") + MessageStrings.IS + " " + System.getProperty(decodeString("")));
            System.out.println(decodeString("") + MessageStrings.IS + " " + System.getProperty(decodeString("")));
            System.out.println(decodeString("") + System.getProperty(decodeString("")));
            // This line joins three property values into one entry.
            System.out.println(decodeString("") + MessageStrings.IS + " " + System.getProperty(decodeString("")) + "" + System.getProperty(decodeString("")) + "" + System.getProperty(decodeString("")));
        }
        catch(Throwable throwable)
        {
            // Any Throwable, such as a SecurityException from System.getProperty, ends the report
            // after the lines already printed and prints this notice instead.
            System.out.println(MessageStrings.CANNOT_GET_JVM_VERSION_INFO);
        }
    }

    public static String getVersion()
    {
        return LogConfig.configVersionString;
    }

    public static String getRootVersion()
    {
        return MessageStrings.ROOT_VERSION;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String s)
    {
        char ac[] = s.toCharArray();
        for(int i = 0; i < ac.length; i++)
            ac[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 115 : 85 : 46 : 114 : 39;

        return new String(ac);
    }
}
