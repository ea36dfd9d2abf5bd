/*
 * Pairs a connection point's IEnumConnections reference with the credentials for calling it; both
 * fields are fixed once built.
 */
package com.lantelio.jintegra;

/** The connections of a remote connection point: its IEnumConnections and the credentials to call it with. */
class EnumConnections {
    final StdObjRef enumRef;
    final AuthInfo authInfo;

    EnumConnections(StdObjRef enumRef, AuthInfo authInfo) {
        this.enumRef = enumRef;
        this.authInfo = authInfo;
    }
}
