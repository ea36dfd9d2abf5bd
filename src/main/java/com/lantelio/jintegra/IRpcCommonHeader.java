/*
 * InternalInstanciator's anonymous class answers these indexes.
 */
package com.lantelio.jintegra;

/** The values of the DCE-RPC connection-oriented protocol, by index. */
interface IRpcCommonHeader {
    int getValue(int index);
}
