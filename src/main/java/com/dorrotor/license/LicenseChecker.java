/*
 * Base for checks that look at the current call stack. collectStackTrace prints a new exception's
 * trace into memory, splits it into lines and stores them in entries, and containsEntry then
 * searches those lines for a given text. Subclasses implement doCheck and can use isExpired and
 * daysSince, which measure the time from a millisecond timestamp string to now. entries is cleared
 * on each collection, so a search sees only the latest trace.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

// Referenced classes of package com.dorrotor.license:
//            JintegraHelpers
abstract class LicenseChecker
{

    protected LicenseChecker()
    {
        // lineSeparator is the delimiter set that splitEntries uses; it changes only if reading
        // the system property throws.
        entries = new Vector();
        lineSeparator = "";
        try
        {
            String s = System.getProperty(decodeString(""));
            s = null;
        }
        catch(Exception exception)
        {
            lineSeparator = "\n";
        }
    }

    public abstract boolean doCheck(StringBuffer stringbuffer, StringBuffer stringbuffer1);

    protected void collectStackTrace()
    {
        // Clearing first keeps lines from earlier traces out of later searches.
        entries.removeAllElements();
        Exception exception = new Exception();
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        Object obj = new PrintWriter(bytearrayoutputstream);
        // The printed text starts with the exception's own line and then one line per frame,
        // starting at this method and going up through its callers.
        exception.fillInStackTrace();
        exception.printStackTrace(((PrintWriter) (obj)));
        ((PrintWriter) (obj)).flush();
        // PrintWriter buffers its output, so the flush above must run before the byte buffer is
        // read.
        splitEntries(bytearrayoutputstream.toString());
    }

    private void splitEntries(String s)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(s, lineSeparator);
        s = null;
        boolean flag = true;
        // Appends each token in order until the tokenizer is empty; the flag only decides when
        // hasMoreTokens is checked.
        do
        {
            if(flag)
            {
                if(!stringtokenizer.hasMoreTokens())
                    return;
                flag = false;
            }
            String s1 = stringtokenizer.nextToken();
            entries.addElement(s1);
            s1 = null;
            flag = true;
        } while(true);
    }

    protected boolean containsEntry(String s)
    {
        String s1 = null;
        int j = 0;
        do
        {
            if(j >= entries.size())
                return false;
            s1 = (String)entries.elementAt(j);
            // A full-line match returns at once; otherwise the loop below tries s at a series of
            // start offsets within the line.
            if(s1.equals(s))
                return true;
            if(s.length() <= s1.length())
            {
                for(int i1 = 0; i1 < (s1.length() - s.length()) - 1; i1++)
                {
                    if(s1.substring(i1, i1 + s.length()).equals(s))
                        return true;
                }

            }
            j++;
            s1 = null;
        } while(true);
    }

    protected boolean isExpired(String s, int i)
    {
        try
        {
            long l = Long.parseLong(s);
            Date date = new Date(l);
            Date date1 = new Date();
            l = date1.getTime();
            date1 = null;
            l -= date.getTime();
            date = null;
            // Compares elapsed seconds with i days in seconds; with i = 30 the bound is 2,592,000,
            // so a timestamp 31 days old counts as expired and a future one does not.
            if(l / 1000L > (long)(i * 24 * 60 * 60))
            {
                boolean flag = true;
                return flag;
            } else
            {
                boolean flag2 = false;
                return flag2;
            }
        }
        catch(Exception exception)
        {
            // Any parse failure is logged and then treated as expired.
            JintegraHelpers.logError(exception);
        }
        return true;
    }

    protected int daysSince(String s)
    {
        try
        {
            long l = Long.parseLong(s);
            Date date = new Date(l);
            Date date1 = new Date();
            l = date1.getTime();
            l -= date.getTime();
            date = null;
            date1 = null;
            // Integer division truncates, so a timestamp 47 hours old gives 1; a non-numeric
            // string is logged and gives 0.
            long l1 = l / 1000L / 60L / 60L / 24L;
            int i = (int)l1;
            return i;
        }
        catch(NumberFormatException numberformatexception)
        {
            JintegraHelpers.logError(numberformatexception);
        }
        return 0;
    }

    // Reverses the XOR obfuscation applied to string constants
    private static String decodeString(String s)
    {
        char ac[] = s.toCharArray();
        int i = ac.length;
        s = null;
        for(int j = 0; j < i; j++)
        {
            int k;
            switch(j % 5)
            {
            case 0:
                k = 55;
                break;

            case 1:
                k = 96;
                break;

            case 2:
                k = 54;
                break;

            case 3:
                k = 65;
                break;

            default:
                k = 51;
                break;
            }
            ac[j] ^= k;
        }

        return new String(ac);
    }

    /**
     * Holds String lines from the most recent collectStackTrace call.
     */
    protected Vector entries;
    protected String lineSeparator;
}
