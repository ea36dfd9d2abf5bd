package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* The Java implementation of the server side part of the OXIDResolver protocol.
*/

final class OxidResolver 
{
    private static final Uuid resolverIid = new Uuid(decodeString(""));
    static final long localOxid = 7021788454466775370L;

    int counter = 0x1cba5;

    static boolean shutdown = false;
    static boolean closed = false;
    static OxidResolver instance = new OxidResolver ();
    
    static ObjectTable exporter;

    private static ObjectBindings bindings;    

    private static Hashtable setsByKey;
    
    static Uuid clientUuid;
    
    private static Hashtable oxidTable;

    static
    {
        ConnectionManager.initialize(-1);
        bindings = new ObjectBindings();
        String[] fixedBindings = 
            ConnectionManager.getStringBindings();

        for (int i = 0; i < fixedBindings.length; i++)
            bindings.addStringBinding(7, fixedBindings[i]);

        // these are always appended at the end
        
        bindings.addSecurityBinding(10, 65535, "");
        bindings.addSecurityBinding(0, 0, "");
        
        exporter = new ObjectTable (bindings);
        
        setsByKey = new Hashtable();
        clientUuid = new Uuid();
        oxidTable = new Hashtable();
    }

    static ObjectBindings getBindings()
    {
        return bindings;
    }
    
    void handleRequest(PduConnectionHandler bidir, NdrReader stud1, int opnum, long callId, int sequenceNum, Uuid setId, Uuid cid, int authnLevel, PrintStream traceStream)
{
        try
        {
            NDROutputStream stud2 = new NDROutputStream(true, traceStream);
            stud2.setLittleEndian (true);
            
            switch (opnum)
            {
                case 0:
                    handleResolveOxid(stud1, stud2, false);
                    break;

                case 1:
                    handleSimplePing(stud1, stud2);
                    break;

                case 2:
                    handleComplexPing(stud1, stud2);
                    break;

                case 3:
                {
                    // empty request, answered with a success status
                    stud1.begin(decodeString(""));
                    stud1.end();

                    stud2.begin(decodeString(""));
                    stud2.writeUnsignedLong (0L, decodeString(""), decodeString(""));
                    stud2.end();
                    break;
                }

                case 4:
                    handleResolveOxid(stud1, stud2, true);
                    break;

                default:
                {
                    Log.log(3, MessageStrings.translate(MessageStrings.IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED, Integer.toString(opnum)));
                    throw new MarshalledRefException (1745L);
                }
            }
            
            bidir.sendFragments(stud2, callId, sequenceNum, 0L);
        } 
        catch (MarshalledRefException ex)
        {
            bidir.sendResponse(ex, callId, sequenceNum);
        }
        catch (IOException ex)
        {
        }
    }

    static void setTraceStream(PrintStream traceStream) 
    {        
    }

    
    private void handleSimplePing(NdrReader stud1, NDROutputStream stud2) throws IOException
    {
        // unmarshal the setid
        stud1.begin(decodeString(""));
        long setIdKey = stud1.readHyper(decodeString(""), decodeString(""));
        stud1.end();
        
        // if set not found return error else handle correctly
        Vector existing = (Vector)setsByKey.get(new Long(setIdKey));
        stud2.begin(decodeString(""));
        if (existing != null) 
        {
            releaseSetMembers (setIdKey, existing); 
            stud2.writeUnsignedLong(0L, decodeString(""), decodeString(""));
            stud2.end();
        }
        else 
        {
            Log.log(1, MessageStrings.translate(MessageStrings.REQUEST_RECEIVED_ON_UNKNOWN_SET, decodeString(""), Long.toString(setIdKey)));

            // return the unknown client status code here
            stud2.writeUnsignedLong(1L, decodeString(""), decodeString(""));
            stud2.end();
        }
    }

    private void releaseSetMembers(long timeKey, Vector existing) 
    {
        // notify each exported member object of the set that it was pinged
        for (Enumeration e = existing.elements(); e.hasMoreElements(); ) 
        {
            Long callIdKey = (Long)e.nextElement();
            ComObjectProxy proxy = ObjectTable.refById(callIdKey);
            if (proxy != null) 
            {
                proxy.setLastUsed();
            }
        }
    }
    
    private void handleComplexPing(NdrReader stud1, NDROutputStream stud2) throws IOException
    {
        PingSet ps = new PingSet();
        ps.unmarshal(stud1);
        
        Vector existingSet;
        
        long key = ps.getPingId();
        
        if (key == 0)
        { // create new PingSet
            // new ping set so timestamp and store
            key = System.currentTimeMillis();

            existingSet = new Vector();
            while (setsByKey.putIfAbsent(new Long(key), existingSet) != null)
                key++;
        }
        else 
        {
            existingSet = (Vector)setsByKey.get(new Long(key));
             // if not found create it
            if (existingSet == null)
            {
                Log.log(1, MessageStrings.translate(MessageStrings.REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT, decodeString(""), Long.toString(key)));
                
                existingSet = new Vector();
                setsByKey.put(new Long(key), existingSet);
            }
        }

        Vector add = ps.getAdd();
        Vector del = ps.getDel();

        // add the new members to the set
        for (Enumeration e = add.elements(); e.hasMoreElements(); ) 
        {
            Object next = e.nextElement();
            existingSet.addElement(next);
        }

        releaseSetMembers(key, existingSet);

        // remove the deleted members from the set
        for (Enumeration e = del.elements(); e.hasMoreElements(); ) 
        {
            Object nextDel = e.nextElement();
            existingSet.removeElement(nextDel);
        }
        
        ps.setPingId(key);
        ps.marshalPing(stud2, 0L);
    }

    private void handleResolveOxid(NdrReader stud1, NDROutputStream stud2, boolean requestInInterfacePointer) throws IOException
    {
        String loggingString = decodeString("") + (requestInInterfacePointer ? "" : "") + decodeString("");
        
        stud1.begin(loggingString +
            decodeString(""));

        long oxid = stud1.readHyper(decodeString(""),
            decodeString(""));

        // number of requested protseqs
        int numberOfProtseqs = stud1.readUnsignedShort(decodeString(""),
            decodeString(""));
        // read out deferred pointer for array
        stud1.readPointer(decodeString(""),
            decodeString(""));

        // iterate through the array and read in each protseq
        for (int i = 0; i < numberOfProtseqs; i++)
        {
            // read out each protseq
            stud1.readUnsignedShort(decodeString(""),
                decodeString("") + i + "");
        }

        stud1.end();

        stud2.begin(loggingString +
            decodeString(""));
        
        long status = 0;

        long exporterOxid = ObjectTable.getStartTime();
                
        if (oxid != exporterOxid && oxid != localOxid)
            Log.log(1, MessageStrings.translate(MessageStrings.REQUEST_RECEIVED_FOR_UNKNOWN_OXID, loggingString, Long.toHexString(oxid)));
            
        ObjectBindings bindings = ObjectTable.getConnection();
        
        stud2.writeUnsignedLong(stud2.nextReferentId(), decodeString(""), decodeString(""));
        stud2.writeUnsignedLong((long)(bindings.getEncodedLength() - 2), decodeString(""), decodeString(""));
        bindings.write(stud2);
        stud2.writeUuid(ObjectTable.getProcessUuid(), decodeString(""));
        
        stud2.writeUnsignedLong(1L, decodeString(""), decodeString(""));
        if (requestInInterfacePointer)
        {
            stud2.begin(decodeString(""));
            stud2.writeUnsignedShort(5, decodeString(""), decodeString(""));
            stud2.writeUnsignedShort(2, decodeString(""), decodeString(""));
            stud2.end();
        }
        stud2.writeUnsignedLong(status, decodeString(""), decodeString(""));

        stud2.end();
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String input)
    {
        char[] charArray = input.toCharArray();
        int len = charArray.length;
        
        for (int i = 0; i < len; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0: mask = 0x62; break;
                case 1: mask = 0x61; break;
                case 2: mask = 0x25; break;
                case 3: mask = 0x19; break;
                default: mask = 0x6d; break;
            }
            charArray[i] = (char)(charArray[i] ^ mask);
        }
        return new String(charArray);
    }
}
