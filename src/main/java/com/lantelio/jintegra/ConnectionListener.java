/*
 * Callback for client connections: newConnection's answer admits or refuses the client, and
 * connectionClosed reports the address whose connection ended.
 */
package com.lantelio.jintegra;

import java.net.InetAddress;

/** Is told of the clients that connect and of their connections closing. */
interface ConnectionListener {
    /** @return false to refuse the client */
    boolean newConnection(InetAddress address, String domain, String user, boolean authenticated);

    void connectionClosed(InetAddress address);
}
