/*
 * Holds one product's license fields and fills them from a license text. parseLicense splits the
 * text into tokens and handles each by its position: first a check value, then a type that may
 * carry a seat count, then a start date, a duration and a usage limit. The results go into the
 * JintegraLicenseStruct, into seatCount and daysLeft, and into Container under decoded keys.
 * toString builds a readable summary from the same fields and expects the stored date to be
 * numeric.
 */
package com.dorrotor.license;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

// Referenced classes of package com.dorrotor.license:
//            Container, LicenseException, JintegraHelpers, JintegraLicenseStruct
class JintegraProductSpecificLicenseImpl
{

    /**
     * Every string field but licenseSeed starts empty and both counts start at zero, so toString
     * and the comparisons do not meet nulls from these fields.
     */
    protected JintegraProductSpecificLicenseImpl()
    {
        productName = "";
        productVersion = "";
        customerName = "";
        licenseKey = "";
        licenseStruct = new JintegraLicenseStruct();
        vendor = "";
        contactEmail = "";
        licenseText = "";
        seatCount = 0;
        daysLeft = 0;
    }

    protected void parseLicense(String s)
    {
        licenseText = s;
        // i is the 1-based position of the current token; tokens after the fifth are still read
        // but match no case.
        int i = 1;
        StringTokenizer stringtokenizer = new StringTokenizer(licenseText , "");
        while(stringtokenizer.hasMoreTokens())
        {
            String s1 = stringtokenizer.nextToken();
            switch(i)
            {
            case 1:
                // productName and productVersion must be set before parsing, because the first
                // token must equal the digest of both joined, or the parse stops with
                // LicenseException.
                if(!s1.equals(JintegraHelpers.digest(new StringBuffer().append(productName).append("").append(productVersion).toString())))
                    throw new LicenseException(decodeString(""));
                break;

            case 2:
                // A value starting with 'T' carries the type and the seat count as sub-tokens
                if(s1.charAt(0) == 'T')
                {
                    StringTokenizer stringtokenizer1 = new StringTokenizer(s1, "");
                    int k1 = 1;
                    while(stringtokenizer1.hasMoreTokens())
                    {
                        String s3 = stringtokenizer1.nextToken();
                        // The first sub-token replaces the type string and the second becomes
                        // seatCount; a non-numeric second sub-token leaves seatCount as it was,
                        // and later sub-tokens are skipped.
                        if(k1 == 1)
                            s1 = s3;
                        if(k1 == 2)
                            try
                            {
                                seatCount = (new Integer(s3)).intValue();
                            }
                            catch(Exception exception) { }
                        k1++;
                    }
                }
                licenseStruct.type = s1;
                // A matching type also puts a marker object into Container.
                if(s1.equalsIgnoreCase(decodeString("")))
                    Container.put(decodeString(""), new Object());
                break;

            case 3:
                // Accepts either a millisecond timestamp or a long-format date
                licenseStruct.date = s1;
                try
                {
                    // A numeric value is kept as given; other text is parsed as a US long-style
                    // date and stored as its millisecond count, and text that fails both stays
                    // raw.
                    Long.parseLong(s1);
                }
                catch(NumberFormatException numberformatexception)
                {
                    try
                    {
                        Date date = DateFormat.getDateInstance(1, Locale.US).parse(s1);
                        licenseStruct.date = new StringBuffer().append(date.getTime()).append("").toString();
                    }
                    catch(Exception exception1) { }
                }
                break;

            case 4:
                licenseStruct.duration = s1;
                // daysLeft becomes the leading integer of the duration, as parseLeadingInt reads
                // it.
                daysLeft = JintegraHelpers.parseLeadingInt(licenseStruct.duration);
                break;

            case 5:
                String s2 = licenseStruct.type;
                // Two special types get a limit of Integer.MAX_VALUE in both the struct and
                // Container and skip the numeric parse; the break leaves only the switch, so i is
                // still incremented.
                if(s2.equalsIgnoreCase(decodeString("")) || licenseStruct.type.equalsIgnoreCase(decodeString("")))
                {
                    Container.put(decodeString(""), new Object());
                    Container.put(decodeString(""), new Integer(0x7fffffff));
                    Container.put(decodeString(""), new Object());
                    licenseStruct.limit = 0x7fffffff;
                    break;
                }
                int j1 = 0;
                try
                {
                    // This case relies on position 2 having set licenseStruct.type before it.
                    boolean flag = s1.equalsIgnoreCase("");
                    if(flag)
                    {
                        Container.put(decodeString(""), new Object());
                        Container.put(decodeString(""), new Integer(0x7fffffff));
                    } else
                    {
                        j1 = (new Integer(s1)).intValue();
                        // Limits below 1000 are raised to 1000, so "250" stores 1000 while "5000"
                        // stores 5000; a non-numeric value is swallowed and changes neither the
                        // limit nor Container.
                        if(j1 < 1000)
                            j1 = 1000;
                        licenseStruct.limit = j1;
                        Container.put(decodeString(""), new Integer(j1));
                    }
                }
                catch(Exception exception2)
                {
                    j1 = 0;
                }
                break;
            }
            i++;
        }
    }

    public String toString()
    {
        // Throws NumberFormatException when parseLicense kept a textual date it could not convert.
        long l = Long.parseLong(licenseStruct.date);
        Date date = new Date(l);
        String s = new StringBuffer().append("").append(decodeString("")).append(productName).toString();
        s = new StringBuffer().append(s).append(decodeString("")).append(productVersion).toString();
        s = new StringBuffer().append(s).append(decodeString("")).append(DateFormat.getDateInstance(1).format(date)).toString();
        s = new StringBuffer().append(s).append(decodeString("")).append(licenseStruct.type).toString();
        // The seat count is shown only when the type token carried one that parsed as a number.
        if(seatCount > 0)
            s = new StringBuffer().append(s).append(decodeString("")).append(seatCount).toString();
        s = new StringBuffer().append(s).append(decodeString("")).append(licenseStruct.duration).toString();
        // The limit is printed only for one type, wrapped between two decoded labels.
        if(licenseStruct.type.equals(decodeString("")))
            s = new StringBuffer().append(s).append(decodeString("")).append(licenseStruct.limit).append(decodeString("")).toString();
        return s;
    }

    // Reverses the XOR obfuscation applied to string constants
    private static String decodeString(String s1)
    {
        char ac[] = s1.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int k;
            // Same five-step key cycle as the other decoders, with its own key values.
            switch(j % 5)
            {
            case 0:
                k = 20;
                break;

            case 1:
                k = 64;
                break;

            case 2:
                k = 14;
                break;

            case 3:
                k = 31;
                break;

            default:
                k = 40;
                break;
            }
            ac[j] ^= k;
        }

        return new String(ac);
    }

    /**
     * productName and productVersion must be set before parseLicense, since they form the
     * first-token check.
     */
    protected String productName;
    protected String productVersion;
    protected String customerName;
    protected String licenseKey;
    protected String licenseSeed;
    /**
     * Filled field by field by parseLicense and read back by toString.
     */
    protected JintegraLicenseStruct licenseStruct;
    protected String vendor;
    protected String contactEmail;
    protected String licenseText;
    protected int seatCount;
    protected int daysLeft;
}
