/*
 * Holds a fixed set of interface and class identifiers built at class load, a Hashtable that gives
 * many of them a display name, and a Vector of four identifiers that are refused. nameOf looks an
 * identifier up in that table and falls back to the Uuid's own text, while isUnsupported checks
 * membership in the list. Every identifier and name passes through decodeString, which XORs each
 * character with a five-value key that repeats. The timing constants derive from each other: 6
 * minutes gives 360000 ms orphan timeout, three times the 120000 ms pong interval.
 */
package com.lantelio.jintegra;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static class that registers IIDs we know about. This allows us to give good
 * information about unknown IID's, and also lets us detect unsupported IIDs.
 */
class IidRegistry {

    /**
     * The pong sleep interval.
     */
    public static final long PONG_SLEEP_INTERVAL_MILLIS = 2 * 60 * 1000L;

    /**
     * The number of minutes after which an object is declared orphaned.
     */
    public static final int ORPHAN_TIMEOUT_MINUTES = 6;

    /**
     * The number of millis after which an object is declared orphaned.
     */
    public static final long ORPHAN_TIMEOUT_MILLIS = ORPHAN_TIMEOUT_MINUTES * 60 * 1000L;

    /**
     * Each identifier is built once, at class load, by handing decodeString's result to the Uuid
     * constructor. These declarations must stay above the static blocks below: static initializers
     * run in text order, and the table and list would otherwise be filled with null fields.
     */
    public static final Uuid IID_IDISPATCH           = new Uuid(decodeString(""));
    public static final Uuid IID_IDISPATCH_EX        = new Uuid(decodeString(""));
    public static final Uuid IID_IUNKNOWN            = new Uuid(decodeString(""));
    public static final Uuid ERROR_HANDLER_CLSID     = new Uuid(decodeString(""));
    public static final Uuid RECORD_HANDLER_CLSID    = new Uuid(decodeString(""));
    public static final Uuid RECORD_HANDLER_CLSID2   = new Uuid(decodeString(""));
    public static final Uuid NULL_UUID               = new Uuid(decodeString(""));
    public static final Uuid ERR_UUID1               = new Uuid(decodeString(""));
    public static final Uuid ERR_UUID2               = new Uuid(decodeString(""));
    public static final Uuid ERR_UUID3               = new Uuid(decodeString(""));

    /**
     * Identifiers declared here but not put in uuidsToNames, such as IID_IREM_UNKNOWN, get no
     * display name and show as their own text in nameOf.
     */
    public static final Uuid IID_IREM_UNKNOWN        = new Uuid(decodeString(""));
    public static final Uuid IID_ISUPPORT_ERROR_INFO = new Uuid(decodeString(""));
    public static final Uuid IID_IPROVIDE_CLASS_INFO = new Uuid(decodeString(""));
    public static final Uuid IID_ICONNECTION_POINT_CONTAINER = new Uuid(decodeString(""));
    public static final Uuid IID_ICONNECTION_POINT   = new Uuid(decodeString(""));
    public static final Uuid IID_IENUM_CONNECTIONS   = new Uuid(decodeString(""));

    public static final Uuid IID_ITYPE_INFO          = new Uuid(decodeString(""));
    public static final Uuid IID_ISOMETHING          = new Uuid(decodeString(""));
    public static final Uuid IID_VB_COLLECTION       = new Uuid(decodeString(""));
    public static final Uuid IID_IENUM_VARIANT       = new Uuid(decodeString(""));
    public static final Uuid IID_IOXID_RESOLVER      = new Uuid(decodeString(""));
    public static final Uuid IID_IREMOTE_ACTIVATION  = new Uuid(decodeString(""));
    public static final Uuid ACTIVATOR_IPID          = new Uuid(decodeString(""));
    public static final Uuid IID_IOBJECT_CONTEXT     = new Uuid(decodeString(""));
    public static final Uuid IID_IGET_CONTEXT_PROPERTIES = new Uuid(decodeString(""));
    public static final Uuid IID_IENUM_NAMES         = new Uuid(decodeString(""));
    public static final Uuid IID_ISECURITY_PROPERTY  = new Uuid(decodeString(""));
    public static final Uuid IID_IOBJECT_CONTROL     = new Uuid(decodeString(""));
    public static final Uuid IID_IOBJECT_CONTEXT_ACTIVITY = new Uuid(decodeString(""));
    public static final Uuid IID_IMTS_EVENTS         = new Uuid(decodeString(""));
    public static final Uuid IID_IMTS_EVENT_INFO     = new Uuid(decodeString(""));
    public static final Uuid IID_IEVENT_MONIKER      = new Uuid(decodeString(""));
    public static final Uuid IID_IMTS_LOCATER        = new Uuid(decodeString(""));
    public static final Uuid IID_IPERSIST_PROPERTY_BAG = new Uuid(decodeString(""));
    public static final Uuid IID_IPERSIST_STREAM_INIT = new Uuid(decodeString(""));
    //
    // We register our IIDs and their names in a map, so we can
    // look up a sensible name for an IID.
    //
    public static Hashtable uuidsToNames = new Hashtable();
    static {
        // Hashtable lookup goes through Uuid's equals and hashCode, so a Uuid built elsewhere from
        // the same value finds its name only if those methods compare by value.
        uuidsToNames.put(IID_IDISPATCH, decodeString(""));
        uuidsToNames.put(IID_IDISPATCH_EX, decodeString(""));
        uuidsToNames.put(IID_IUNKNOWN, decodeString(""));
        uuidsToNames.put(IID_ISUPPORT_ERROR_INFO, decodeString(""));
        uuidsToNames.put(IID_IPROVIDE_CLASS_INFO, decodeString(""));
        uuidsToNames.put(IID_ICONNECTION_POINT_CONTAINER, decodeString(""));
        uuidsToNames.put(IID_ICONNECTION_POINT, decodeString(""));
        uuidsToNames.put(IID_IENUM_CONNECTIONS, decodeString(""));
        uuidsToNames.put(IID_IENUM_CONNECTIONS, decodeString(""));
        uuidsToNames.put(IID_ITYPE_INFO, decodeString(""));
        uuidsToNames.put(IID_VB_COLLECTION, decodeString(""));
        uuidsToNames.put(IID_IENUM_VARIANT, decodeString(""));
        uuidsToNames.put(IID_IOBJECT_CONTEXT, decodeString(""));
        uuidsToNames.put(IID_IGET_CONTEXT_PROPERTIES, decodeString(""));
        uuidsToNames.put(IID_IENUM_NAMES, decodeString(""));
        uuidsToNames.put(IID_ISECURITY_PROPERTY, decodeString(""));
        uuidsToNames.put(IID_IOBJECT_CONTROL, decodeString(""));
        uuidsToNames.put(IID_IOBJECT_CONTEXT_ACTIVITY, decodeString(""));
        uuidsToNames.put(IID_IMTS_EVENTS, decodeString(""));
        uuidsToNames.put(IID_IMTS_EVENT_INFO, decodeString(""));
        uuidsToNames.put(IID_IEVENT_MONIKER, decodeString(""));
        uuidsToNames.put(IID_IMTS_LOCATER, decodeString(""));
        // IID_IPERSIST_PROPERTY_BAG and IID_IPERSIST_STREAM_INIT are also in the unsupported list,
        // so a refused request for them can still be reported by name.
        uuidsToNames.put(IID_IPERSIST_PROPERTY_BAG, decodeString(""));
        uuidsToNames.put(IID_IPERSIST_STREAM_INIT, decodeString(""));
    }

    /**
     * Vector.contains compares with equals, scanning the entries one by one.
     */
    public static Vector iidsWeDontSupport = new Vector();
    static {
        iidsWeDontSupport.addElement(IID_IPERSIST_PROPERTY_BAG);
        iidsWeDontSupport.addElement(IID_IPERSIST_STREAM_INIT);
        iidsWeDontSupport.addElement(IID_IDISPATCH_EX);
        iidsWeDontSupport.addElement(IID_IPROVIDE_CLASS_INFO);
    }

    /**
     * Get the name for the interface. If you hand in a nonsense UUID, it'll hand it back to you.
     */
    static String nameOf(String uuid) {
        // Wraps the text in a Uuid so the lookup takes the same path as the Uuid overload.
        return nameOf(new Uuid(uuid));
    }

    /**
     * Get the name for the interface. If you hand in a nonsense UUID, it'll hand it back to you.
     */
    static String nameOf(Uuid uuid) {
        // Hashtable.get returns null for an identifier that was never registered, which selects
        // the fallback to uuid.toString(). A null argument makes Hashtable.get throw
        // NullPointerException.
        Object name = uuidsToNames.get(uuid);
        return (name == null) ? uuid.toString() : name.toString();
    }

    /**
     * Is this IID one that we don't support.
     */
    static boolean isUnsupported(Uuid iid) {
        // A null argument returns false, because Vector.contains handles null and the list holds
        // no null entries.
        return (iidsWeDontSupport.contains(iid));
    }

    /**
    * Decodes an obfuscated string.
    */
    private static java.lang.String decodeString(java.lang.String inString) {
        // Works on a copy of the characters, so the result has the same length as the input. XOR
        // undoes itself, so running the result through again returns the original text.
        char[] chars = inString.toCharArray();
        char eor;
        for (int i = 0, len = chars.length; i < len; i++) {
            eor = 0;
            // The key is picked by position modulo 5, so it repeats every five characters. For
            // example, index 7 gives 7 % 5 = 2, so that character is XORed with '\f'. The five
            // cases cover every residue, so the reset to 0 above never survives into the XOR.
            switch (i % 5) {
                case 0: eor = 'R'; break;
                case 1: eor = '_'; break;
                case 2: eor = '\f'; break;
                case 3: eor = 'U'; break;
                case 4: eor = ' '; break;
            }
            // XOR on two chars yields an int, so the cast brings the result back to a char.
            chars[i] = (char)(chars[i] ^ eor);
        }
        return new String(chars);
    }

}
