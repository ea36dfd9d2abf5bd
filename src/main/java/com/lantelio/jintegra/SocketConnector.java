/*
 * Opens a TCP socket to host and port, binding a local port on the local host address when one is
 * given, and sets the read timeout and the no-delay option. It then starts a daemon thread that
 * runs a PDUManagerImpl to feed the socket's PDUs to feedable, and returns the socket's output
 * stream. Implementing PrivilegedExceptionAction lets it run through
 * AccessController.doPrivileged.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.PrivilegedExceptionAction;

class SocketConnector implements PrivilegedExceptionAction
{

    private final int localPort;
    private final String host;
    private final int port;
    private final int timeout;
    private final PDUFeedable feedable;
    private final PDUManagerImpl manager;

    SocketConnector(PDUManagerImpl manager, int localPort, String host, int port, int timeout, PDUFeedable feedable)
    {
        this.manager = manager;
        this.localPort = localPort;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.feedable = feedable;
    }

    public Object run()
    throws IOException
    {
        // A localPort of -1 lets the system pick the local port; timeout applies only to reads,
        // not to the connect.
        Socket socket = (localPort == -1 ? new Socket(host, port) : new Socket(host, port, InetAddress.getLocalHost(), localPort));
        socket.setSoTimeout(timeout);
        socket.setTcpNoDelay(PDUManagerImpl.isTcpNoDelay());
        // If creating the thread in the main thread group throws a SecurityException, the thread
        // is created in the default group instead.
        if(PropertyLookup.useMainThreadGroup()) {
            Thread thread;
            try {
                thread = new Thread(ExecutorThread.getMainThreadGroup(), new PDUManagerImpl(feedable, socket, null), decodeString(""));
                thread.setDaemon(true);
                thread.start();
                return socket.getOutputStream();
            } catch(SecurityException e) {
            }
        }
        Thread thread = new Thread(new PDUManagerImpl(feedable, socket, null), decodeString(""));
        thread.setDaemon(true);
        thread.start();
        return socket.getOutputStream();
    }

    //================================================= DECODE A STRING ==================================================
private static String decodeString(String s) {
    // XORs each character with a key that repeats every five positions; applying it twice gives
    // back the input.
    char[] str = s.toCharArray();
    for(int i = 0, n = str.length; i < n; i++) {
        int key;
        switch (i % 5) {
            case 0: key = 33; break;
            case 1: key = 122; break;
            case 2: key = 79; break;
            case 3: key = 105; break;
            default: key = 122; break;
        }
        str[i] ^= key;
    }
    return new String(str);
}}
