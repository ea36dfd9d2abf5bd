package com.lantelio.spi;

import java.io.IOException;
import java.io.OutputStream;

/** Listens for connections and opens them, and splits what arrives on them into PDUs. */
public interface PDUManager {
    void init(int port);

    String[] getLocalHostNames();

    int getLocalPort();

    void registerConnectionHandler(ConnectionHandler handler);

    OutputStream openConnection(String remoteHost, int remotePort, int localPort, int timeout, PDUFeedable feedable)
            throws IOException;
}
