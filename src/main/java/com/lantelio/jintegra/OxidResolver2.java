/*
 * Keeps one resolver per remote address in a process-wide static table, and each resolver holds
 * the exported objects it knows, keyed by object id. Lookups create resolvers and objects on first
 * use, and when scheduling is enabled each new resolver is registered to run every 10 seconds.
 * Each run flushes pending references on the objects and, at most once per two minutes, pings the
 * remote side with either a full set, a cheap renewal or a delta of added and removed ids.
 * Activation also goes through a resolver: it lowers the negotiated minor version when a server
 * reports an older one and binds the returned object to the resolver for that object's adjusted
 * address.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class OxidResolver2
  implements Executable
{
  /**
   * Period handed to the scheduler for execute; pings themselves are further limited by
   * CLEANUP_PERIOD_MS.
   */
  private static final int PING_INTERVAL_MS = 10000;
  private ObjectBindings address;
  /**
   * Lowest minor version reported by a server so far; new resolvers start from it, so one older
   * server lowers the version for every resolver created later.
   */
  static int sharedMinorVersion;
  static boolean useScheduler;
  /**
   * Resolvers keyed by ObjectBindings, so two addresses share a resolver exactly when their
   * bindings compare equal.
   */
  private static Hashtable resolvers;
  private Object lock;
  /**
   * Object id boxed as Long mapped to its RemObjectExporter; the creating methods return an
   * existing entry, so each id maps to one object.
   */
  private Hashtable objectsByOid;
  int majorVersion;
  int minorVersion;
  private static boolean shuttingDown;
  /**
   * Zero makes the first execute call ping straight away, since the elapsed time is then the whole
   * clock value.
   */
  long lastCleanupTime;
  private static final long CLEANUP_PERIOD_MS = 120000L;
  /**
   * Ids the remote side currently holds in this resolver's ping set; null until the first complex
   * ping succeeds.
   */
  private Vector pingedObjects;
  /**
   * Ping set id taken from the server's reply; zero means no set exists and the next ping must
   * send the full list.
   */
  private long pingSeq;
  /**
   * Sequence number given to each complex ping, incremented on every attempt, including ones that
   * fail.
   */
  private int pingCounter;

  ObjectBindings getAddress()
  {
    return this.address;
  }

  public String toString() {
    return MessageStrings.translate(MessageStrings.REM_OXID_RESOLVER_TO_STRING, this.address);
  }

  private OxidResolver2(ObjectBindings address)
  {
    this.lock = new Object();
    this.objectsByOid = new Hashtable();

    this.majorVersion = 5;
    this.minorVersion = 4;

    this.lastCleanupTime = 0L;
    this.pingSeq = 0L;
    this.address = address;
    // Replaces the default of 4 with the process-wide value, which remoteActivate lowers when it
    // meets an older server.
    this.minorVersion = sharedMinorVersion;
  }

  static void printStatus(PrintStream out)
  {
  }

  /**
   * Synchronized on the class, so two threads asking for the same address get one resolver and one
   * scheduler registration.
   */
  static synchronized OxidResolver2 getOrCreate(ObjectBindings address, AuthInfo authInfo) throws IOException
  {
    OxidResolver2 r = (OxidResolver2)resolvers.get(address);
    if (r == null) {
      r = new OxidResolver2(address);
      // Only resolvers created while the scheduler is enabled receive periodic execute calls.
      if (useScheduler)
        Dispatch.getScheduler().executeRepeatedly(r, PING_INTERVAL_MS);
      resolvers.put(address, r);
    }
    return r;
  }

  static synchronized OxidResolver2 getByHost(String host) throws IOException
  {
    if (host.indexOf("") == -1)
    {
      try
      {
        // A failed lookup is swallowed, so the host string is kept as given.
        InetAddress address = InetAddress.getByName(host);
        host = address.getHostAddress();
      } catch (Throwable t) {
      }
      host = host + xorString("");
    }

    // The lookup key holds just this one network-address binding, so it matches a resolver from
    // getOrCreate only if that resolver's bindings compare equal to it.
    ObjectBindings address = new ObjectBindings();
    address.addStringBinding(ObjectBindings.TAG_NETWORK_ADDRESS, host);

    OxidResolver2 r = (OxidResolver2)resolvers.get(address);
    if (r == null) {
      r = new OxidResolver2(address);
      if (useScheduler)
        Dispatch.getScheduler().executeRepeatedly(r, PING_INTERVAL_MS);
      resolvers.put(address, r);
    }
    return r;
  }

  /**
   * Synchronized on this resolver, so concurrent calls for the same oid get one shared
   * RemObjectExporter; the Long key makes equal ids find the same entry.
   */
  synchronized RemObjectExporter getOrCreateObject(long oid)
    throws IOException
  {
    RemObjectExporter o = (RemObjectExporter)this.objectsByOid.get(new Long(oid));
    if (o != null) {
      return o;
    }

    o = new RemObjectExporter(oid, this);
    this.objectsByOid.put(new Long(oid), o);
    return o;
  }

  /**
   * Removing an id that is not present leaves the table unchanged.
   */
  synchronized void removeObject(long oid) {
    RemObjectExporter o = (RemObjectExporter)this.objectsByOid.get(new Long(oid));
    this.objectsByOid.remove(new Long(oid));
  }

  /**
   * Asks the remote resolver at this address for the endpoint of the object's exporter id and
   * stores the returned IPID and string bindings on the object; no lock on this resolver is taken.
   */
  void queryOxid(RemObjectExporter oid, AuthInfo authInfo)
    throws IOException
  {
    OxidResolverCall rpc = new OxidResolverCall(oid.getExporterId());
    Connection conn = Connection.getConnection(this.address, IidRegistry.IID_IOXID_RESOLVER, authInfo);
    rpc.invoke(conn, null, 0L, IidRegistry.IID_IOXID_RESOLVER);
    oid.setOxidAndEndpoint(rpc.getIpid(), rpc.getStringBindings());
  }

  /**
   * If the id is already present, the existing object is returned and the given ipid and address
   * are ignored.
   */
  synchronized RemObjectExporter getOrCreateObjectByUuid(long oid, Uuid ipid, ObjectBindings address)
  {
    RemObjectExporter o = (RemObjectExporter)this.objectsByOid.get(new Long(oid));
    if (o != null) {
      return o;
    }

    o = new RemObjectExporter(oid, ipid, address, this);
    this.objectsByOid.put(new Long(oid), o);
    return o;
  }

  int getMajorVersion()
  {
    return this.majorVersion;
  }

  int getMinorVersion()
  {
    return this.minorVersion;
  }

  StdObjRef remoteActivate(Uuid clsid, Uuid iid, AuthInfo authInfo)
    throws IOException, AutomationException
  {
    // The activation request asks for minor version 1 of the current major version, whatever
    // minorVersion holds.
    Connection conn = Connection.getConnection(this.address, IidRegistry.IID_IOXID_RESOLVER, authInfo);
    ActivationRequest ar = new ActivationRequest(clsid, iid);
    ar.setVersion(this.majorVersion, 1);
    ar.invoke(conn, null, 0L, IidRegistry.IID_IREMOTE_ACTIVATION);
    // Example: current minor 4 and server reports 2, so this resolver and all resolvers created
    // afterwards use 2; a server reporting 5 changes nothing.
    if (ar.serverMinorVersion < this.minorVersion) {
      this.minorVersion = ar.serverMinorVersion;
      sharedMinorVersion = this.minorVersion;
    }
    // The returned bindings are adjusted against this resolver's address before lookup, so the
    // object is bound to the resolver for the address it came from, which can be this same one.
    ObjectBindings resStrings = ar.getObjRef().getBindings();
    Connection.adjustBindings(resStrings, this.address);
    OxidResolver2 r = getOrCreate(resStrings, authInfo);
    // Overwrites the found resolver's address and versions with the adjusted bindings and this
    // resolver's versions, even when that resolver already existed.
    r.address = resStrings;
    r.majorVersion = this.majorVersion;
    r.minorVersion = this.minorVersion;
    // Stores the returned id and endpoint on the resolver's entry, so later lookups of that id
    // reuse it.
    RemObjectExporter bound = r.getOrCreateObject(ar.getOxid());
    bound.setOxidAndEndpoint(ar.getIpid(), ar.getStringBindings());
    return ar.getObjRef();
  }

  /**
   * Sets the shutdown flag, then asks each registered resolver to release all references its
   * objects hold; the resolvers stay in the table.
   */
  static void stopAll()
  {
    shuttingDown = true;
    Enumeration i = resolvers.elements();
    while (i.hasMoreElements()) {
      OxidResolver2 r = (OxidResolver2)i.nextElement();
      r.stop();
    }
  }

  private void stop() {
    shuttingDown = true;
    Enumeration oids = this.objectsByOid.elements();
    while (oids.hasMoreElements()) {
      RemObjectExporter oid = (RemObjectExporter)oids.nextElement();
      oid.releaseAll();
    }
  }

  /**
   * Pending reference changes are flushed on every run, while pings go out at most once every
   * CLEANUP_PERIOD_MS.
   */
  public void execute()
  {
    Enumeration oids = this.objectsByOid.elements();
    while (oids.hasMoreElements()) {
      RemObjectExporter oid = (RemObjectExporter)oids.nextElement();
      oid.flushPendingRefs();
    }

    long t = System.currentTimeMillis();
    // Example: last cleanup at 100000 ms and now 215000 ms gives 115000, under 120000, so no ping;
    // at 220000 the ping runs.
    if (t - this.lastCleanupTime >= CLEANUP_PERIOD_MS)
    {
      // The time is recorded before pinging, so a failing ping still waits the full period before
      // the next attempt.
      this.lastCleanupTime = t;
      pingObjects();
    }
  }

  // The first ping and any change of the ping set go out as a complex ping; otherwise a simple ping renews the set.
  private void pingObjects() {
    // Collects the ids that addMissingKeys gathers from each object; this list is the desired ping
    // set for this run.
    Vector newRefs = new Vector();

    Enumeration oids = this.objectsByOid.elements();
    while (oids.hasMoreElements()) {
      RemObjectExporter oid = (RemObjectExporter)oids.nextElement();
      oid.addMissingKeys(newRefs);
    }

    if (this.pingSeq == 0L)
    {
      // With no set yet and nothing to keep alive, nothing is sent and pingSeq stays zero.
      if (newRefs.size() == 0)
        return;
      // The first complex ping sends the whole list as additions with set id 0; the reply supplies
      // the set id kept afterwards.
      PingSet ping = new PingSet(newRefs, new Vector(), this.pingSeq, this.pingCounter++);
      try
      {
        Connection conn = Connection.getConnection(this.address, IidRegistry.IID_IOXID_RESOLVER, null);
        ping.invoke(conn, null, 0L, IidRegistry.IID_IOXID_RESOLVER);
        // pingedObjects and pingSeq are set only after a zero result.
        if (ping.result != 0L) {
          throw new AutomationException(ping.result);
        }
        this.pingedObjects = newRefs;
        this.pingSeq = ping.getPingId();
      }
      catch (IOException e)
      {
        Log.logError(MessageStrings.translate(MessageStrings.ERROR_PERFORMING_INITIAL_COMPLEX_PING, this, e));
      }
    }
    else
    {
      // Diffs the desired list against pingedObjects: for example pinged {1,2} and new {2,3} gives
      // add {3} and del {1}.
      Vector add = new Vector();
      Vector del = new Vector();
      Enumeration i = newRefs.elements();
      while (i.hasMoreElements()) {
        Object oid = i.nextElement();
        if (!this.pingedObjects.contains(oid)) {
          add.addElement(oid);
        }
      }
      i = this.pingedObjects.elements();
      while (i.hasMoreElements()) {
        Object oid = i.nextElement();
        if (!newRefs.contains(oid)) {
          del.addElement(oid);
        }
      }

      // An unchanged, non-empty set is renewed with a simple ping on the existing set id; an empty
      // one sends nothing.
      if ((add.size() == 0) && (del.size() == 0)) {
        if (this.pingedObjects.size() != 0)
        {
          SimplePingCall ping = new SimplePingCall(this.pingSeq);
          try {
            Connection conn = Connection.getConnection(this.address, IidRegistry.IID_IOXID_RESOLVER, null);
            ping.invoke(conn, null, 0L, IidRegistry.IID_IOXID_RESOLVER);
          }
          catch (IOException e) {
            // A failed renewal drops the set id, so the next run starts over with a full complex
            // ping of every id.
            this.pingSeq = 0L;
            Log.logError(MessageStrings.translate(MessageStrings.ERROR_PERFORMING_SIMPLE_PING, this, e));
          }
        }
        return;
      }
      PingSet ping = new PingSet(add, del, this.pingSeq, this.pingCounter++);
      try
      {
        // pingedObjects is updated before the call, so after a failure it already holds the
        // change; with pingSeq reset, the next run resends everything as a new set.
        i = add.elements();
        while (i.hasMoreElements()) {
          this.pingedObjects.addElement(i.nextElement());
        }
        i = del.elements();
        while (i.hasMoreElements()) {
          this.pingedObjects.removeElement(i.nextElement());
        }

        Connection conn = Connection.getConnection(this.address, IidRegistry.IID_IOXID_RESOLVER, null);
        ping.invoke(conn, null, 0L, IidRegistry.IID_IOXID_RESOLVER);
        if (ping.result != 0L) {
          this.pingSeq = 0L;
          throw new AutomationException(ping.result);
        }
      } catch (IOException e) {
        this.pingSeq = 0L;
        Log.logError(MessageStrings.translate(MessageStrings.ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING, this, e));
      }
    }
  }

  // Decodes a string constant obfuscated with a rotating XOR key.
  private static String xorString(String s)
  {
    char[] carray = s.toCharArray();
    int len = carray.length;
    for (int i = 0; i < len; i++)
    {
      char ch = carray[i];
      switch (i % 5) { case 0:
        ch = (char)(ch ^ 0x1B); break;
      case 1:
        ch = (char)(ch ^ 0x18); break;
      case 2:
        ch = (char)(ch ^ 0x7C); break;
      case 3:
        ch = (char)(ch ^ 0x46); break;
      default:
        ch = (char)(ch ^ 0x61);
      }

      carray[i] = ch;
    }

    return new String(carray);
  }

  static
  {
    sharedMinorVersion = 4;

    useScheduler = Dispatch.isSchedulerEnabled();

    resolvers = new Hashtable();

    shuttingDown = false;
  }
}
