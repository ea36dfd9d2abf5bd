/*
 * Sets up the PDU transport once per process and hands each incoming connection its own handler.
 * initialize looks up a PDUManager, starts it on a port, copies back the local host names and
 * port, and registers a fresh ConnectionManager so the manager calls newConnection for every peer.
 * The static host and port fields are shared by all handlers built afterwards. The setters can
 * change them before or after initialize, but initialize overwrites them with the manager's
 * values.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.OutputStream;
import java.net.InetAddress;

class ConnectionManager implements ConnectionHandler {
    /**
     * One entry per local host name, filled by initialize; it stays null until initialize has run.
     */
    private static String[] stringBindings;

    private static String[] localHosts;

    private static int localPort;
    static boolean initialized = false;
    static Class managerClass;
    static Class spiHandlerClass;

    /**
     * initialize replaces whatever is set here with the host names the PDU manager reports.
     */
    public static void setLocalHosts(String[] localHosts) {
        ConnectionManager.localHosts = localHosts;
    }

    public static void setLocalPort(int localPort) {
        ConnectionManager.localPort = localPort;
    }

    /**
     * Returns the stored array itself, so a caller that edits it changes what later connections
     * are given.
     */
    public static String[] getLocalHosts() {
        return localHosts;
    }

    public static int getLocalPort() {
        return localPort;
    }

    public static String[] getStringBindings() {
        return stringBindings;
    }

    /**
     * The registered manager calls this for each incoming connection; each one gets a new
     * PduConnectionHandler built from the static hosts and port as they are at that moment.
     */
    public PDUFeedable newConnection(OutputStream os, InetAddress remoteHost, int remotePort) {
        return new PduConnectionHandler(os, localHosts, localPort, remoteHost, remotePort);
    }

    /**
     * Synchronized with the flag check so that concurrent callers start the manager only once;
     * later calls return at once even if they pass a different port.
     */
    static synchronized void initialize(int port) {
        if (initialized) {
            return;
        }
        PDUManager manager = (PDUManager) Manager.get(ConnectionManager.class, PDUManager.class);
        if (manager == null) {
            // With no PDUManager available nothing is started and initialized stays false, so a
            // later call tries again.
            throw new RuntimeException(MessageStrings.NO_SPI_DES);
        }
        manager.init(port);
        localHosts = manager.getLocalHostNames();
        localPort = manager.getLocalPort();
        manager.registerConnectionHandler(new ConnectionManager());
        // The bindings array is sized and indexed to match localHosts, so entry i is built from
        // host i and the shared port.
        stringBindings = new String[localHosts.length];
        int i = 0;
        while (i < localHosts.length) {
            stringBindings[i] = new StringBuffer().append(localHosts[i]).append("").append(localPort).append("")
                    .toString();
            i++;
        }
        SpiInitializer.start();
        // The flag is set only after every step has succeeded, so an exception earlier leaves it
        // false and the next call repeats the whole setup.
        initialized = true;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so callers need no throws clause.
     */
    static Class loadClass(String spiHandler) {
        try {
            return Class.forName(spiHandler);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // decodes a string scrambled with a repeating five-value XOR key
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 120;
                    break;
                }
                case 2: {
                    key = 52;
                    break;
                }
                case 3: {
                    key = 65;
                    break;
                }
                default: {
                    key = 111;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
