/*
 * Accepts and opens TCP connections and splits each incoming byte stream into whole fragments that
 * it hands to a PDUFeedable. One static startListening call, guarded by the initialized flag,
 * binds a ServerSocket on the first free port from localPort upward. It then starts a daemon
 * thread whose instance holds only that server socket. That thread's run loop accepts sockets,
 * asks the shared connectionHandler for a feedable, and starts one more daemon thread per socket,
 * whose instance reads fragments until an I/O error ends it. Port, timeout, no-delay flag and host
 * names are static, so every instance shares them.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.Container;
import com.dorrotor.license.LicenseException;
import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;

/**
 * This class handles the low level sending and receiving of data from the network.
 */
public class PDUManagerImpl implements PDUManager, Runnable,  D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {


   /**
    * Starting size of each connection's read buffer; a connection whose fragment is larger
    * replaces its own buffer with a bigger one.
    */
   private static final int bufferSize ;

   /**
    * Shared by every accept loop; registerConnectionHandler stores it before calling
    * startListening.
    */
   private static ConnectionHandler connectionHandler;
   private static int connectionCount = 0;
   private static String[] localHostNames;
   /**
    * Holds the first port to try, and after binding the port actually bound, because the port
    * search increments this field in place.
    */
   private static int localPort;
   /**
    * Read timeout for each accepted socket; 0 here, then replaced from PropertyLookup when
    * startListening runs.
    */
   private static int soTimeout;

   private ServerSocket serverSocket;
   private PDUFeedable feedable;
   private Socket socket;

   private static boolean tcpNoDelay;

   /**
    * Set by registerClass; lets startListening proceed even when the Container has no value.
    */
   private static boolean licensed ;
   /**
    * Makes the body of startListening run at most once.
    */
   private static boolean initialized ;

   static {
         bufferSize = 5840;
         localPort = PropertyLookup.resolvePort(-1);
         soTimeout = 0;
         tcpNoDelay = PropertyLookup.isTcpNoDelay();
         licensed = false;
        initialized = false;
   }

   /**
    * Rejects a class whose name lacks the required prefix with a LicenseException; otherwise marks
    * the class licensed before handing it to ObjectTable and NativeObjectProxy.
    */
   protected static synchronized void registerClass(Class cls) {

      if (! cls.getName().startsWith(decryptString(""))){
         throw new LicenseException(decryptString(""));
      }

      licensed = true;

      ObjectTable.verifyLicense(cls);

      NativeObjectProxy.registerClass(cls);
   }

   public PDUManagerImpl() {

   }

   /**
    * Builds a reader instance, whose run method reads fragments from the socket.
    */
   private PDUManagerImpl(PDUFeedable feedable, Socket socket) {

      this.feedable = feedable;
      this.socket = socket;
   }

   /**
    * Builds an accept-loop instance, whose run method accepts connections.
    */
   private PDUManagerImpl(ServerSocket serverSocket) {

      this.serverSocket = serverSocket;
   }

   /**
    * A second call replaces the handler used for new connections, but it does not start a second
    * listener.
    */
   public void registerConnectionHandler(ConnectionHandler connectionHandler) {

      PDUManagerImpl.connectionHandler = connectionHandler;

      startListening();
   }

   static synchronized void startListening() {
      if (initialized)
         return;

      // Listening needs either a Container value or an earlier registerClass call.
      if (Container.getValue(decryptString("")) == null && !licensed){
         throw new LicenseException(decryptString(""));
      }

      // The flag is set before binding, so a failed bind below is not retried by later calls.
      initialized = true;

      // only bind to a specific address when the host was configured explicitly
      boolean bindOnSocket = false;
      try {
         // A configured host becomes the only entry and turns on bindOnSocket. Otherwise every
         // address of the local host name is listed and the socket binds on all interfaces.
         String host = PropertyLookup.getLocalHostName();
         if (host != null) {
            localHostNames = new String[] { host };
         }
         soTimeout = PropertyLookup.getSocketTimeout();
         if (localHostNames == null) {
            InetAddress[] addresses =
                    InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
            if (addresses == null) {
               Log.logError(MessageStrings.CANNOT_GET_LOCAL_HOST);
               throw new UnknownHostException(decryptString(""));
            }
            localHostNames = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
               localHostNames[i] = addresses[i].getHostAddress();
            }
         } else {
            bindOnSocket = true;
         }
      }
      catch (Throwable t) {
         // Lookup failures are only logged. bindOnSocket is set last in the try, so after a
         // failure it stays false and binding uses all interfaces.
         Log.logError(MessageStrings.translate(MessageStrings.CANNOT_GET_LOCAL_HOST_ADDRESSES, t));
      }

      //find a free port to listen on
      ServerSocket serverSocket = null;

      // Tries ports upward. For example, if 4000 is busy and 4001 is free, it binds 4001 and
      // localPort ends at 4001. A SecurityException or reaching 65536 stops the search with no
      // socket.
      while (true) {
         try {
            if (localPort >= 65536)
                break;

            ServerSocket tmp;
            if (bindOnSocket)
                tmp = new ServerSocket(localPort, 50, InetAddress.getByName(localHostNames[0]));
            else
                tmp = new ServerSocket(localPort);

            serverSocket = tmp;
            break;
         }catch (IOException e) {
               //port not available, try the next one
            } catch (SecurityException e) {
               Log.logError(MessageStrings.translate(MessageStrings.SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT,decryptString(""), ""));
               break;
            }
            localPort++;

      }

      // Without a socket no calls can be received; initialized stays true, so nothing retries.
      if (serverSocket == null) {
         Log.logError(MessageStrings.translate(MessageStrings.UNABLE_TO_RECEIVE_CALLS, decryptString(""), ""));
         return;
      }

      // If creating a thread in the main thread group raises a SecurityException, the code falls
      // through to a thread in the default group.
      if (PropertyLookup.useMainThreadGroup()) {
         try {
            Thread thread =
            new Thread(ExecutorThread.getMainThreadGroup(), new PDUManagerImpl(serverSocket), decryptString(""));
            thread.setDaemon(true);
            thread.start();
            return;
         }catch (SecurityException e) {}
      }

      //start thread
      Thread thread = new Thread(new PDUManagerImpl(serverSocket), decryptString(""));
      thread.setDaemon(true);
      thread.start();

   }

   //returns local host names we are listening to
   public String[] getLocalHostNames() {

      return localHostNames;
   }


   public int getLocalPort() {

      return localPort;
   }

   //
   // Runnable - method called when thread started!
   //
   public void run() {
      // irch.getValue(21) is the fixed number of header bytes read at the start of each fragment.
      IRpcCommonHeader irch = (IRpcCommonHeader)InternalInstanciator.getObj(this);
      try {

         // The constructor used decides the role: a server socket selects the accept loop, and a
         // feedable with a socket selects the reader.
         if (serverSocket != null) {

            while (serverSocket != null) {
               Socket socket = serverSocket.accept();
               PDUFeedable feedable;
               try {
                  socket.setSoTimeout(soTimeout);
                  socket.setTcpNoDelay(tcpNoDelay);

                  // A failure while setting up one socket closes only that socket, and accepting
                  // continues.
                  feedable =
                  connectionHandler.newConnection(socket.getOutputStream(), socket.getInetAddress(),
                                                  socket.getPort());
               }catch (IOException e) {
                  // only this connection failed: close it and go on accepting
                  try {
                     socket.close();
                  }catch(Throwable ignored){}
                  continue;
               }
               if (PropertyLookup.useMainThreadGroup()){
                     try {
                        Thread thread =
                        new Thread(ExecutorThread.getMainThreadGroup(), new PDUManagerImpl(feedable, socket), decryptString(""));
                        thread.setDaemon(true);
                        thread.start();
                        continue;
                     }catch (SecurityException e) {}
               }
               //In case we can't start the thread with the threadgroup.
               Thread thread = new Thread(new PDUManagerImpl(feedable, socket), decryptString(""));
               thread.setDaemon(true);
               thread.start();
            }
            return;
         }

         //this is the case where we are reading from the InputStream
         if (feedable == null || socket == null)
            return;

         InputStream in = socket.getInputStream();
         DataInputStream data = new DataInputStream(in);
         byte[] buff = new byte[PDUManagerImpl.bufferSize];

         while (true) {
            // readFully blocks until the whole header arrives. It throws EOFException, an
            // IOException, when the peer closes, which ends the loop through the catch below.
            data.readFully(buff, 0, irch.getValue(21));

            // the header fields are written little-endian, whatever the data representation says (see PduConnectionHandler.newPDU)
            int fragLength = RpcFragmentHeader.readFragLength(buff, true);

            // A length shorter than the header would make the remaining byte count negative.
            if (fragLength < irch.getValue(21)) {
               throw new IOException("Invalid fragment length: " + fragLength);
            }

            // Grows the buffer and keeps the header already read. For example, fragLength 9000
            // gives a 9000-byte array, which stays in use for later fragments.
            if (fragLength > buff.length) {
               byte[] tmp = buff;
               buff = new byte[fragLength];

               System.arraycopy(tmp, 0, buff, 0, irch.getValue(21));
            }

            data.readFully(buff, irch.getValue(21),
                           fragLength - irch.getValue(21));
            // The stream views buff directly, and the next fragment read overwrites buff.
            feedable.newPDU(new ByteArrayInputStream(buff, 0, fragLength));
         }
      }catch (IOException e) {
         // In the accept-loop instance socket and feedable are null, so an accept failure just
         // ends that thread. A reader closes its socket and notifies its feedable.
         try {
            if (socket != null)
               socket.close();
         }catch(Throwable ignored){}

         if (feedable != null)
            feedable.connectionClosed();
      }
   }


   public void init(int port) {

      // -1 keeps the port already configured as the starting point of the search.
      if (port != -1) {
         localPort = port;
      }

      startListening();
   }


   //
   // PDUManager
   //
   public OutputStream openConnection(final String remoteHost, final int remotePort,
                            final int localPort, final int timeOut,
                            final PDUFeedable feedable) throws BindException, IOException {

      try{
         // The connect runs inside doPrivileged. A checked exception arrives wrapped in
         // PrivilegedActionException and is rethrown through a cast to IOException.
         return (OutputStream)AccessController.doPrivileged(new SocketConnector(this,localPort,remoteHost,remotePort,timeOut,feedable));
      }catch (PrivilegedActionException e) {
          throw (IOException) e.getException();
      }

   }

   //
   // Static methods
   //

   static boolean isTcpNoDelay() {

      return tcpNoDelay;
   }

    //used by SocketConnector
    PDUManagerImpl(PDUFeedable feedable, Socket socket, SocketConnector socketConnector) {
        // Lets SocketConnector build a reader instance, since the two-argument constructor is
        // private.
        this(feedable,socket);
    }

    /**
     * XORs each character with a key picked by its index mod 5; for example, index 7 gives 7 % 5 =
     * 2 and key 78. Applying it twice returns the input.
     */
    private static String decryptString(String encryptedString){
       char[] chars = encryptedString.toCharArray();
       int len = chars.length;
       for (int i=0; i<len; ++i) {
          int m;
       switch (i % 5) {
          case 0: m=93; break;
          case 1:  m=105; break;
          case 2:  m=78; break;
          case 3:  m=88; break;
          default: m=114; break;
       }
       chars[i]= (char)(chars[i] ^ m);
       }
       return new String(chars);
    }
}
