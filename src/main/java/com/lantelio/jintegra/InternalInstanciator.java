/*
 * Serves DCE-RPC header constants from one shared anonymous IRpcCommonHeader. A class earns access
 * by implementing the marker interface, and getObj hands every such requester the same instance.
 */
package com.lantelio.jintegra;

/** Hands the RPC protocol values to the classes marked for them. */
final class InternalInstanciator {
    private static final IRpcCommonHeader COMMON_HEADER = new IRpcCommonHeader() {
        public int getValue(int index) {
            // Indexes 9 to 20, and any beyond 27, have no value and throw IllegalArgumentException
            // naming the index.
            switch (index) {
                case 0: return 0;    // packet type request
                case 1: return 2;    // response
                case 2: return 3;    // fault
                case 3: return 11;   // bind
                case 4: return 12;   // bind_ack
                case 5: return 13;   // bind_nak
                case 6: return 14;   // alter_context
                case 7: return 15;   // alter_context_resp
                case 8: return 16;   // auth3
                case 21: return 16;  // size of the common header
                case 22: return 5;   // rpc_vers
                case 23: return 0;   // rpc_vers_minor
                case 24: return 0x01; // flag PFC_FIRST_FRAG
                case 25: return 0x02; // flag PFC_LAST_FRAG
                case 26: return 0x03; // flags PFC_FIRST_FRAG | PFC_LAST_FRAG
                case 27: return 0x80; // flag PFC_OBJECT_UUID
                default: throw new IllegalArgumentException(Integer.toString(index));
            }
        }
    };

    private InternalInstanciator() {
    }

    /** The protocol values for a marked requester, else null. */
    static Object getObj(Object requester) {
        // Any other requester, null included, gets null, so callers must check the result before
        // calling getValue.
        return requester instanceof D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D ? COMMON_HEADER : null;
    }
}
