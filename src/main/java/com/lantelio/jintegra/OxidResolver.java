/*
 * Serves the server side of the OXID resolver protocol. handleRequest picks a handler by operation
 * number. Each handler reads its request from an NdrReader and writes a little-endian NDR reply,
 * which is then sent through the connection handler. The static initializer builds the shared
 * state first: the bindings (network addresses, then two security entries), the ObjectTable
 * exporter and the ping-set table. Complex pings create or change sets of object ids. Both kinds
 * of ping refresh the last-used time of each member, and resolve calls answer with the connection
 * bindings and the process Uuid.
 */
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
    /**
     * handleResolveOxid accepts this OXID, as well as ObjectTable's start time, without logging an
     * unknown-OXID message.
     */
    static final long localOxid = 7021788454466775370L;

    int counter = 0x1cba5;

    static boolean shutdown = false;
    static boolean closed = false;
    static OxidResolver instance = new OxidResolver ();
    
    static ObjectTable exporter;

    private static ObjectBindings bindings;    

    /**
     * Maps a Long set id to a Vector of Long object ids; it is static, so every request handled by
     * the single instance shares it.
     */
    private static Hashtable setsByKey;
    
    static Uuid clientUuid;
    
    private static Hashtable oxidTable;

    static
    {
        ConnectionManager.initialize(-1);
        bindings = new ObjectBindings();
        String[] fixedBindings = 
            ConnectionManager.getStringBindings();

        // Each address becomes a string binding tagged TAG_NETWORK_ADDRESS, in the order
        // ConnectionManager returns them; the two security bindings always follow all of them.
        for (int i = 0; i < fixedBindings.length; i++)
            bindings.addStringBinding(ObjectBindings.TAG_NETWORK_ADDRESS, fixedBindings[i]);

        // these are always appended at the end
        
        bindings.addSecurityBinding(10, 65535, "");
        bindings.addSecurityBinding(0, 0, "");
        
        // The exporter is given the fully built bindings, so every binding must be added before
        // this line.
        exporter = new ObjectTable (bindings);
        
        setsByKey = new Hashtable();
        clientUuid = new Uuid();
        oxidTable = new Hashtable();
    }

    static ObjectBindings getBindings()
    {
        return bindings;
    }
    
    /**
     * A fresh output stream is built for each call, so nothing from one reply carries over to the
     * next. A MarshalledRefException thrown by a handler or by the default case becomes an error
     * response instead of normal fragments. An IOException ends the call without any reply being
     * sent.
     */
    void handleRequest(PduConnectionHandler handler, NdrReader in, int opnum, long callId, int contextId, Uuid objectUuid, Uuid causalityId, int authLength, PrintStream traceStream)
{
        try
        {
            NDROutputStream out = new NDROutputStream(true, traceStream);
            out.setLittleEndian (true);
            
            // Opnums 0 and 4 both resolve an OXID, and 4 also writes two extra shorts; 1 is a
            // simple ping, 2 a complex ping and 3 an empty request.
            switch (opnum)
            {
                case 0:
                    handleResolveOxid(in, out, false);
                    break;

                case 1:
                    handleSimplePing(in, out);
                    break;

                case 2:
                    handleComplexPing(in, out);
                    break;

                case 3:
                {
                    // empty request, answered with a success status
                    in.begin(decodeString(""));
                    in.end();

                    out.begin(decodeString(""));
                    out.writeUnsignedLong (0L, decodeString(""), decodeString(""));
                    out.end();
                    break;
                }

                case 4:
                    handleResolveOxid(in, out, true);
                    break;

                default:
                {
                    Log.log(3, MessageStrings.translate(MessageStrings.IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED, Integer.toString(opnum)));
                    // For example, opnum 7 is logged and answered with fault code 1745 through the
                    // catch below.
                    throw new MarshalledRefException (1745L);
                }
            }
            
            // Reached only when the handler returned normally; every reply path writes its status
            // itself.
            handler.sendFragments(out, callId, contextId, 0L);
        } 
        catch (MarshalledRefException ex)
        {
            handler.sendResponse(ex, callId, contextId);
        }
        catch (IOException ex)
        {
        }
    }

    static void setTraceStream(PrintStream traceStream) 
    {        
    }

    
    private void handleSimplePing(NdrReader in, NDROutputStream out) throws IOException
    {
        // unmarshal the setid
        in.begin(decodeString(""));
        // The 64-bit set id is boxed as a Long to match the key type used in setsByKey.
        long setIdKey = in.readHyper(decodeString(""), decodeString(""));
        in.end();
        
        // if set not found return error else handle correctly
        Vector existing = (Vector)setsByKey.get(new Long(setIdKey));
        out.begin(decodeString(""));
        if (existing != null) 
        {
            // Only a known set refreshes its members and returns status 0; an unknown set touches
            // no objects and returns 1.
            markSetMembersUsed (setIdKey, existing); 
            out.writeUnsignedLong(0L, decodeString(""), decodeString(""));
            out.end();
        }
        else 
        {
            Log.log(1, MessageStrings.translate(MessageStrings.REQUEST_RECEIVED_ON_UNKNOWN_SET, decodeString(""), Long.toString(setIdKey)));

            // return the unknown client status code here
            out.writeUnsignedLong(1L, decodeString(""), decodeString(""));
            out.end();
        }
    }

    /**
     * Each element is a Long object id; ids that refById no longer finds are skipped but stay in
     * the set.
     */
    private void markSetMembersUsed(long timeKey, Vector existing) 
    {
        // notify each exported member object of the set that it was pinged
        for (Enumeration e = existing.elements(); e.hasMoreElements(); ) 
        {
            Long oid = (Long)e.nextElement();
            ComObjectProxy proxy = ObjectTable.refById(oid);
            if (proxy != null) 
            {
                proxy.setLastUsed();
            }
        }
    }
    
    private void handleComplexPing(NdrReader in, NDROutputStream out) throws IOException
    {
        PingSet ps = new PingSet();
        ps.unmarshal(in);
        
        Vector existingSet;
        
        long key = ps.getPingId();
        
        // A ping id of zero asks the server to create a new set.
        if (key == 0)
        { // create new PingSet
            // new ping set so timestamp and store
            key = System.currentTimeMillis();

            existingSet = new Vector();
            // The key starts at the current time in milliseconds and is incremented until it is
            // unused. For example, two new sets made at millisecond 1000 get the keys 1000 and
            // 1001.
            while (setsByKey.putIfAbsent(new Long(key), existingSet) != null)
                key++;
        }
        else 
        {
            existingSet = (Vector)setsByKey.get(new Long(key));
             // if not found create it
            if (existingSet == null)
            {
                // An unknown nonzero id is created under the client's own id, so later pings with
                // that id find it.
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

        // Timestamps are refreshed after additions but before deletions, so ids deleted in this
        // call are still marked used. Example: set {A}, add {B}, delete {A} marks both A and B,
        // and the set ends as {B}.
        markSetMembersUsed(key, existingSet);

        // remove the deleted members from the set
        for (Enumeration e = del.elements(); e.hasMoreElements(); ) 
        {
            Object nextDel = e.nextElement();
            // removeElement removes only the first equal entry, so an id added twice keeps one
            // copy after one delete.
            existingSet.removeElement(nextDel);
        }
        
        // The reply carries the key, whether new or existing, so the client can ping this set
        // again.
        ps.setPingId(key);
        ps.marshalPing(out, 0L);
    }

    private void handleResolveOxid(NdrReader in, NDROutputStream out, boolean requestInInterfacePointer) throws IOException
    {
        String loggingString = decodeString("") + (requestInInterfacePointer ? "" : "") + decodeString("");
        
        in.begin(loggingString +
            decodeString(""));

        long oxid = in.readHyper(decodeString(""),
            decodeString(""));

        // number of requested protseqs
        int numberOfProtseqs = in.readUnsignedShort(decodeString(""),
            decodeString(""));
        // read out deferred pointer for array
        in.readPointer(decodeString(""),
            decodeString(""));

        // iterate through the array and read in each protseq
        for (int i = 0; i < numberOfProtseqs; i++)
        {
            // read out each protseq
            in.readUnsignedShort(decodeString(""),
                decodeString("") + i + "");
        }

        // The requested protocol sequences are read only to advance the reader; the reply does not
        // depend on them.
        in.end();

        out.begin(loggingString +
            decodeString(""));
        
        long status = 0;

        long exporterOxid = ObjectTable.getStartTime();
                
        // Any other OXID is only logged; the reply is still the same bindings with status 0.
        if (oxid != exporterOxid && oxid != localOxid)
            Log.log(1, MessageStrings.translate(MessageStrings.REQUEST_RECEIVED_FOR_UNKNOWN_OXID, loggingString, Long.toHexString(oxid)));
            
        ObjectBindings bindings = ObjectTable.getConnection();
        
        // A nonzero referent id marks the bindings pointer as present.
        out.writeUnsignedLong(out.nextReferentId(), decodeString(""), decodeString(""));
        // The count written is the encoded length minus 2; for example, an encoded length of 40
        // writes 38.
        out.writeUnsignedLong(bindings.getEncodedLength() - 2, decodeString(""), decodeString(""));
        bindings.write(out);
        out.writeUuid(ObjectTable.getProcessUuid(), decodeString(""));
        
        // The fixed value 1 is written for both opnums; only opnum 4 then adds the pair 5 and 2.
        out.writeUnsignedLong(1L, decodeString(""), decodeString(""));
        if (requestInInterfacePointer)
        {
            out.begin(decodeString(""));
            out.writeUnsignedShort(5, decodeString(""), decodeString(""));
            out.writeUnsignedShort(2, decodeString(""), decodeString(""));
            out.end();
        }
        out.writeUnsignedLong(status, decodeString(""), decodeString(""));

        out.end();
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String input)
    {
        // Each character is XORed with a mask chosen by its index mod 5. For example, index 7 uses
        // the mask for index 2, 0x25. Applying the method twice returns the input unchanged.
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
