/*
 * Holds tagged string bindings and security bindings (authentication service, authorization
 * service, principal) in parallel arrays capped at MAX_ENTRIES. They are either read from an
 * NdrReader or built with the add methods, and they are written back to an NDROutputStream. A
 * string binding tagged TAG_NETWORK_ADDRESS supplies the key, and a port may be appended to it;
 * equals and hashCode use only that key, and getHost and getPort split it. A cursor lets callers
 * walk the network-address bindings in order, and rewind restarts that walk.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.Serializable;

final class ObjectBindings implements Serializable
{
    static final int TAG_4 = 4;
    static final int TAG_8 = 8;
    static final int TAG_10 = 10;
    static final int TAG_12 = 12;
    static final int TAG_13 = 13;
    static final int TAG_14 = 14;
    static final int TAG_18 = 18;
    static final int TAG_31 = 31;
    /**
     * Tag that marks a string binding as a network address; such a value supplies the key and is
     * what nextNetworkAddress searches for.
     */
    static final int TAG_NETWORK_ADDRESS = 7;
    static final int MAX_PORT = 65535;
    /**
     * Fixed capacity of all five parallel arrays, which are allocated once and never grown.
     */
    private static final int MAX_ENTRIES = 255;

    /**
     * Identity used by equals and hashCode; it stays null until a network-address binding is added
     * or read.
     */
    private String key;
    /**
     * Built by the first toString call and returned unchanged on later calls.
     */
    private String cachedString;
    /**
     * Index of the last binding examined by nextNetworkAddress; -1 means before the first, so the
     * next call starts at index 0.
     */
    private int cursor = -1;
    /**
     * -1 means no port has been set; any other value may be appended to the key.
     */
    private int port = -1;

    /**
     * Number of filled slots in stringTags and stringValues, which are indexed together.
     */
    private int stringCount;
    private int[] stringTags;
    private String[] stringValues;

    /**
     * Number of filled slots in the three parallel security arrays.
     */
    private int securityCount;
    private int[] authnServices;
    private int[] authzServices;
    private String[] principals;

    public String toString()
    {
        if (cachedString != null)
            return cachedString;

        cachedString = decode("");

        // Lists each string binding with its tag in hex, then each security binding with both
        // service numbers in hex.
        for (int i=0; i<stringCount; i++)
        {
            if (i != 0)
                cachedString += decode("");
            cachedString += decode("") + Integer.toHexString(stringTags[i]) + decode("") + stringValues[i] + "";
        }
        cachedString += decode("");
        for (int i=0; i<securityCount; i++)
        {
            if (i != 0)
                cachedString += decode("");
            cachedString +=
                decode("") + Integer.toHexString(authnServices[i]) + decode("") +
                Integer.toHexString(authzServices[i]) + decode("") +
                principals[i] + "";
        }
        cachedString += "";

        return cachedString;
    }

    public boolean equals(Object o)
    {
        // Equality depends only on the key, so two instances with the same network address but
        // different bindings compare equal.
        ObjectBindings objectBindings = (o instanceof ObjectBindings) ? (ObjectBindings)o : null;
        if (objectBindings == null)
            return false;
        else
        	return key.equals(objectBindings.key);
    }

    public int hashCode()
    {
        return key.hashCode();
    }

    void rewind()
    {
        cursor = -1;
    }

    /**
     * Returns the next network-address value after the cursor, cut at the separator, or null when
     * none remain; the cursor is left on the returned binding.
     */
    String nextNetworkAddress()
    {
        // Advance the cursor.
        cursor++;

        // Find the next network address in the string bindings.
        while (cursor < stringTags.length)
        {
            // If the next value is a NetworkAddress...
            if (stringTags[cursor] == TAG_NETWORK_ADDRESS)
            {
                // Return that value.
                final String s = stringValues[cursor];

                // Return only the part before the separator, if present.
                final int colon = s.indexOf("");
                if (colon == -1)
                    return s;
                else
                    return s.substring(0, colon);
            }
            // Slots past stringCount hold 0, which never equals TAG_NETWORK_ADDRESS (7), so
            // scanning the full array length still returns only filled bindings.
            cursor++;
        }

        // We're done -- there aren't any more NetworkAddress values in this list.
        return null;
    }

    String getKey()
    {
        return key;
    }

    /**
     * Returns the key up to the separator, the whole key when it has no separator, or null when
     * there is no key.
     */
    String getHost()
    {
        if (key == null)
            return null;

        final int i = key.indexOf("");
        if (i == -1)
            return key;
        else
            return key.substring(0, i);
    }

    /**
     * The port is appended only when the key has no separator yet and the port is not -1, so a key
     * that already carries a port keeps it.
     */
    void setPort(int port)
    {
        this.port = port;
        
        // With no key yet, the stored port is applied later, when a network-address binding is
        // added or read.
        if (key == null)
            return;
        
        if (key.indexOf("") == -1)
        {
            if (this.port != -1)
                key += "" + this.port + "";
        }
    }

    /**
     * A port inside the key takes precedence over the stored field; the key must be non-null here.
     */
    int getPort()
    {
        final int i = key.indexOf("");
        if (i == -1)
        {
            if (port == -1)
                throw new RuntimeException(decode("") + this);
            return port;
        }
        final int j = key.indexOf("");

        // Parses the characters between position i+1 and j as a decimal number; a non-numeric
        // value makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(key.substring(i+1, j));
    }

    /**
     * Creates empty bindings with full-capacity arrays, ready to be filled by the add methods.
     */
    ObjectBindings()
    {
        stringTags = new int[MAX_ENTRIES];
        stringValues = new String[MAX_ENTRIES];
        authnServices = new int[MAX_ENTRIES];
        authzServices = new int[MAX_ENTRIES];
        principals = new String[MAX_ENTRIES];
    }

    /**
     * Appends at index securityCount; callers must keep the count below MAX_ENTRIES, because the
     * arrays are never enlarged.
     */
    void addSecurityBinding(int authnService, int authzService, String principal)
    {
        authnServices[securityCount] = authnService;
        authzServices[securityCount] = authzService;
        principals[securityCount++] = principal;
    }

    void addStringBinding(int tag, String value)
    {
        // Every network-address binding replaces the key, so after several such calls the last one
        // wins; a port set earlier is appended when the value has no separator.
        if (tag == TAG_NETWORK_ADDRESS)
        {
            key = value;
            if (key.indexOf("") == -1)
            {
                if (port != -1)
                    key += "" + port + "";
            }
        }

        // The same capacity rule applies here: stringCount must stay below MAX_ENTRIES.
        stringTags[stringCount] = tag;
        stringValues[stringCount++] = value;
    }

    /**
     * Reads two size fields, then string bindings up to the security offset, a terminating short,
     * security bindings up to the total size, and a final terminating short.
     */
    ObjectBindings(NdrReader reader)
    throws IOException
    {
        stringTags = new int[MAX_ENTRIES];
        stringValues = new String[MAX_ENTRIES];
        authnServices = new int[MAX_ENTRIES];
        authzServices = new int[MAX_ENTRIES];
        principals = new String[MAX_ENTRIES];

        reader.beginStruct(decode(""));
            final int totalSize = reader.readUnsignedShort(decode(""), decode(""));
            final int securityOffset = reader.readUnsignedShort(decode(""), decode(""));

            // Both sizes count 2-byte units from the current position. For example, at position 4
            // with securityOffset 10 and totalSize 16, stringEnd is 4+20-3=21 and securityEnd is
            // 4+32-2=34, so string bindings are read while the position is below 19 and security
            // bindings while it is below 32.
            final int stringEnd = reader.position() + securityOffset*2 - 3;
            final int securityEnd = reader.position() + totalSize*2 - 2;

            while (reader.position() < stringEnd-2)
            {
                reader.beginStruct(decode(""));
                    stringTags[stringCount] = reader.readUnsignedShort(decode(""), decode(""));
                    stringValues[stringCount] = reader.readNullTerminatedUtf16(decode(""));
		            
		            // If the tag is a network address, then set the object's host.
		            if (stringTags[stringCount] == TAG_NETWORK_ADDRESS && key == null)
		            {
		                // Only the first network address sets key and cursor; with the cursor
		                // placed on it, the next nextNetworkAddress call begins after that
		                // binding.
		                cursor = stringCount;
		                key = stringValues[stringCount];
		                if (key.indexOf("") == -1)
		                {
		                    if (this.port != -1)
		                        key += "" + this.port + "";
		                }
		            }
		            
		            // Filling the last slot is an error only if more data still lies before the
		            // end of the string bindings.
		            if (++stringCount == MAX_ENTRIES && reader.position() < stringEnd-2)
		                throw new RuntimeException(MessageStrings.TOO_MANY_STRING_BINDINGS);
                reader.endStruct();
            }
            // Consumes the zero short that ends the string bindings, matching the one write emits.
            reader.readUnsignedShort(decode(""), decode(""));
            while (reader.position() < securityEnd-2)
            {
                reader.beginStruct(decode(""));
                    authnServices[securityCount] = reader.readUnsignedShort(decode(""), decode(""));
                    authzServices[securityCount] = reader.readUnsignedShort(decode(""), decode(""));
                    principals[securityCount] = reader.readNullTerminatedUtf16(decode(""));
                    if (++securityCount == MAX_ENTRIES && reader.position() < securityEnd-2)
                        throw new RuntimeException(MessageStrings.TOO_MANY_SECURITY_BINDINGS);
                reader.endStruct();
            }
            // Consumes the zero short that ends the security bindings.
            reader.readUnsignedShort(decode(""), decode(""));
        reader.endStruct();
    }

    /**
     * Gives the size in the units the reader multiplies by 2: a base of 4, plus for each string
     * binding 1 for the tag, its characters and 1 for the terminator, plus for each security
     * binding 2 for the services, its characters and 1. One string binding "ab" with no security
     * bindings gives 4+1+2+1=8.
     */
    int getEncodedLength()
    {
        int encodedLength = 4;

        for (int i=0; i<stringCount; i++)
            encodedLength += 1 + stringValues[i].length() + 1;

        for (int i=0; i<securityCount; i++)
            encodedLength += 2 + principals[i].length() + 1;

        return encodedLength;
    }

    /**
     * Adds each string binding's tag, characters and terminator, plus 1 for the zero short that
     * follows them; "ab" alone gives 1+2+1+1=5.
     */
    private int getStringBindingsLength()
    {
        int stringBindingsLength = 0;

        for (int i=0; i<stringCount; i++)
            stringBindingsLength += 1 + stringValues[i].length() + 1;

        return ++stringBindingsLength;
    }

    void write(NDROutputStream writer)
    throws IOException
    {
        writer.beginStruct(decode(""));

            // With no string bindings, one 64-bit zero is written in place of the size fields, and
            // any security bindings are not written.
            if (stringCount == 0)
            {
                writer.writeLong(0L, decode(""), decode(""));
            }
            else
            {
                // The total size is written minus 2, so the single "ab" case writes 6 and then 5
                // for the string part.
                writer.writeShortChecked(getEncodedLength()-2, decode(""), decode(""));
                writer.writeShortChecked(getStringBindingsLength(), decode(""), decode(""));

                for (int i=0; i<stringCount; i++)
                {
                    writer.beginStruct(decode(""));
                        writer.writeShortChecked(stringTags[i], decode(""), decode(""));
                        writer.writeWideString(stringValues[i] + "", decode(""));
                    writer.endStruct();
                }

                // Zero short that ends the string bindings; the constructor reads it back.
                writer.writeShortChecked(0, decode(""), decode(""));

                for (int i=0; i<securityCount; i++)
                {
                    writer.beginStruct(decode(""));
                        writer.writeShortChecked(authnServices[i], decode(""), decode(""));
                        writer.writeShortChecked(authzServices[i], decode(""), decode(""));
                        writer.writeWideString(principals[i] + "", decode(""));
                    writer.endStruct();
                }

                writer.writeShortChecked(0, decode(""), decode(""));
            }

        writer.endStruct();
    }
                                  
	/**
	 * For decoding strings at runtime.
	 */
	private static String decode(String s) 
	{
		final char[] ch = s.toCharArray();
		final int len = ch.length;
	
		for(int i=0; i<len; i++)
		{
			final int idx = i;
			final int c = ch[idx];
			
			final int key;
			switch(i % 5)	
			{
			    case 0:  key = 0x41; break; 
				case 1:  key = 0x32; break;     
				case 2:  key = 0x2e; break;   
				case 3:  key = 0x54; break;
				default: key = 0x76; break;  
			}
			// XORs each character with one of five constants chosen by position modulo 5; because
			// XOR undoes itself, applying it twice returns the input.
			ch[idx] = (char) (c ^ key);
		}
		return new String(ch);
	}
}
