/*
 * Supplies static helpers for license handling: system-property lookups at class load, searches
 * for a named file across the directories of a separator-delimited path list, a string digest,
 * checks that throw RuntimeException when a condition is false, and a one-time deserialization of
 * serializedData into the shared Container. The file searches depend on pathSeparator and
 * fileSeparator, which only the static initializer sets. loadPayload needs serializedData assigned
 * before its first call and afterwards does nothing more.
 */
package com.dorrotor.license;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * 
 * Internal class providing miscellaneous helper functionality
 * used by the license classes.
 */
class JintegraHelpers
{
    
    protected static final String emptyPrefix = "";
    protected static final String emptySuffix = "";
    protected static final String emptyDefault = "";
   
    
    /**
     * Set by the static initializer from system properties; if that block throws first, they keep
     * these empty defaults.
     */
    protected static String         pathSeparator = "", fileSeparator = ""; 

    /**
     * Must be assigned before loadPayload first runs; a null here makes ByteArrayInputStream
     * throw, and loadPayload swallows that without clearing needsLoad.
     */
    protected static byte[] serializedData = null;

    /**
     * Cleared only after a successful read and Container.put, so a failed load is attempted again
     * on the next call.
     */
    private static boolean needsLoad = true;

    private static boolean debugEnabled = false;
    
    private static final String unusedEmpty = "";
    private static Hashtable registry = new Hashtable();
    
    
    static Class helperClass = null;
    static Class loaderClass = null;

    static {
        
        // Catching Throwable means any failure simply leaves debug output off and the separators
        // as assigned so far.
        try {
            String ppp = java.lang.System.getProperty(decodeString(""));
            if (ppp != null){
                if (ppp.equals(decodeString("")))
                    debugEnabled = true;
            }
            pathSeparator = System.getProperty(decodeString(""));
            fileSeparator =  System.getProperty(decodeString(""));           
        }
        
        catch (Throwable t){
        }

    }

    /**
     * The key is fixed, so each call replaces the previous entry in both registry and Container.
     */
    protected static void register(String licstring){
        registry.put(decodeString(""), licstring);
        Container.put(decodeString(""), licstring);
    }
   
    protected static String lookup(String licstring){
        return (String) registry.get(licstring);        
    }
    
    protected static void doCheck(boolean evaluation){
        if (!evaluation){
            throw new RuntimeException(decodeString(""));            }
    }
  
    /**
     * Cuts the string at the first space, and then at a second marker, but only when it occurs
     * after index 0, so " 5" is not cut by the space rule; "12 abc" becomes "12". At most two
     * tokens are joined and parsed.
     */
    protected static int parseLeadingInt(String s) {
       

        if (s.indexOf(" ")>0) // anything after a space
            s=s.substring(0,s.indexOf(" "));

        if (s.indexOf(decodeString(""))>0)
            s=s.substring(0,s.indexOf(decodeString("")));
        
        String numeral = "";
        StringTokenizer st = new StringTokenizer(s, unusedEmpty);
        
        for (int i = 0; st.hasMoreTokens() && i<=1; i++) { // at most two tokens         
            String ch = st.nextToken();
            numeral += ch;           
        }
       
        int rc = 0;
        
        try {
           
            // An empty or non-numeric numeral throws NumberFormatException and leaves rc at 0, so
            // 0 is also the failure result.
            rc = new Integer(numeral).intValue();
        }
        
        catch (NumberFormatException nfe){
        }

        return rc;
    }
   
    protected static void doCheck(boolean evaluation, String detail){
        
        if (!evaluation){                     
            throw new RuntimeException(decodeString("") + detail);
        }
       
    }

    /**
     * Returns null when the property is unset or empty, or on any exception; otherwise the value
     * is treated as a path list and searched by findInPath.
     */
    protected static String findLicenseFile(){

        try {
            String licenseFile = System.getProperty(decodeString(""));
                
            if ((null!=licenseFile)  && (!licenseFile.equals(unusedEmpty)))
                return findInPath(licenseFile); // search the path for it
            
            else
                return null;

        }
        
        catch (Exception e){
            return null;
         }
    }
    
    /**
     * Loads the class once and caches it in helperClass. Unlike openResourceStream, a missing
     * resource is not caught here.
     */
    protected static String getResourceUrl(){
        Class clz;
        if (helperClass == null) 
            helperClass = (clz= loadClass(decodeString("")));
        else
            clz = helperClass;
        return  clz.getResource(decodeString("")).toString();
      
    }
    
    
    protected static InputStream openResourceStream(){
        try{
            Class clz;
            if (helperClass == null) 
                helperClass = (clz = loadClass(decodeString("")));
            else
                clz = helperClass;
            return  clz.getResource(decodeString("")).openStream();
        }
        catch (Exception e1){
            return null;
        }
    }
    
    
    /**
     * Each entry is passed through trimToSeparator, and a fixed file name is appended after
     * fileSeparator. The first candidate that opens is returned, so entry order decides ties; null
     * means no entry matched.
     */
    protected static String findInPath(String filename){
        
        StringTokenizer st = new StringTokenizer(filename, pathSeparator);
        while (st.hasMoreTokens()){
            String potential = trimToSeparator(st.nextToken())+fileSeparator+decodeString("");
            try {
                FileInputStream fis = new FileInputStream(potential);
                fis.close();
                return new String( unusedEmpty+potential);
            }
            
            catch (Exception e){}
        }
        return null;
    }

    /**
     * A hit in the default directory property, checked with File.exists, wins before the path list
     * is walked. This returns the directory, whereas findFilePath returns the full file path.
     */
    protected static String findDirectory(String filename){
        
        Object fis = null;
        String defaultPath = System.getProperty(decodeString(""));
        File defifile = new File(defaultPath + fileSeparator + filename);
        if (defifile.exists()) return defaultPath;
        defaultPath = System.getProperty(decodeString(""));

        StringTokenizer st = new StringTokenizer(defaultPath, pathSeparator);
        while (st.hasMoreTokens()){
            String dir = trimToSeparator(st.nextToken());
            String potential = dir+fileSeparator+filename;
            try{
                fis = new FileInputStream(potential);
                ((FileInputStream)fis).close();
                return dir;
            }
            
            catch (Exception e){}
        }
        return null;
    }


    protected static String findFilePath(String filename){
 
        Object fis = null;
        String defaultPath = System.getProperty(decodeString(""))
        +fileSeparator+filename;
        File defifile = new File(defaultPath);
        if (defifile.exists()) return defaultPath;
        defaultPath = System.getProperty(decodeString(""));
        StringTokenizer st = new StringTokenizer(defaultPath, pathSeparator);
        while (st.hasMoreTokens()){
            String potential = trimToSeparator(st.nextToken())+fileSeparator+filename;
            try{
                fis = new FileInputStream(potential);
                ((FileInputStream)fis).close();
                return (potential );
            }
            
            catch (Exception e){}
        }
        return null;
    }
    
    /**
     * The digest comes from the string form of the hash object after d has been fed the input.
     */
    protected static String digest(String ch){
        com.dorrotor.license.Acme.Crypto.g hash = new com.dorrotor.license.Acme.Crypto.h();
        hash.d(ch);
        return hash.toString();
    }
    
    protected static void loadPayload(Object container){

        // The argument is checked only for its type and is otherwise unused.
        if (!(container  instanceof LicenseCommand))
            throw new LicenseException(decodeString(""));
        
        try {
            if (needsLoad) {

                ByteArrayInputStream iis = new ByteArrayInputStream(serializedData);
                ObjectInputStream ois = new ObjectInputStream(iis);
                Object payload = ois.readObject();
         
                // The payload is stored under the loader class's name; that class is resolved once
                // and cached in loaderClass.
                Container.put((loaderClass==null) ? (loaderClass = loadClass(decodeString(""))).getName() : loaderClass.getName(), payload);
                needsLoad = false;
                ois.close();
            }
        }
        
        catch (Throwable ns){
            // Only NoClassDefFoundError, which loadClass raises for a missing class, becomes a
            // LicenseException; other failures are swallowed.
            if (ns instanceof NoClassDefFoundError)
                throw new LicenseException();
        }
        
    }

    
    /**
     * Prints only when debugEnabled was set during class initialization.
     */
    protected static void logError(Throwable t){
       
        if (debugEnabled){
            System.err.println(decodeString(""));
            System.err.println(t.getMessage());
            t.printStackTrace();
            System.err.println(decodeString(""));
        }
    }
       
    /**
     * For strings longer than 4 characters that end in a fixed 4-character suffix, drops the
     * suffix and then its last path component. For example, if "/a/b" precedes the suffix, the
     * scan finds '/' at index 2 and returns "/a". A separator at index 1 or 0 is ignored, and the
     * stripped string is returned whole.
     */
    private static String trimToSeparator(String s){
        if (s.length()>4){
            String terminator = s.substring(s.length()-4, s.length());
            if (terminator.equals(decodeString(""))){
            s = s.substring(0, s.length()-4);
            int i = s.length()-1;
            String ch = unusedEmpty;            
            while ((i>1) && (!(ch = unusedEmpty+ s.charAt(i)).equals(fileSeparator)))i--;
            if (i<=1) return s; // no separator found
            return s.substring(0, i);
            }
        }        
        return s;
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, the error loadPayload checks for.
     */
    static Class loadClass(String name){
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnf)
        {
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }
    
    
    /**
     * XORs each character with a key that repeats every five positions: 8, 65, 66, 62, 86, from 65
     * plus 0, 1, -3 and 21. Applying it twice returns the input, and the length never changes.
     */
    private static String decodeString(String s){
        char[] arr = s.toCharArray();
        for (int i=0, len =arr.length; i < len; i ++){
            arr[i] = (char) (arr[i] ^ 
                (  ((i%5==0) ? 8:65+     (((i%5==1) ? 0:    (((i%5==2) ? 1: (((i%5==3) ? -3: 21)))))))   ));
     
        }     
        return new String(arr);
    }
    
}
