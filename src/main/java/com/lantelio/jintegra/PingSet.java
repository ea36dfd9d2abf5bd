/*
 * Represents one complex ping request: a set id, a sequence number, and lists of object ids (as
 * Long) to add to and remove from the set. writeRequestBody and unmarshal use one layout: set id,
 * sequence, the two counts, then each list as a 32-bit id and count followed by its 64-bit ids.
 * readResponseBody puts the reply's set id, a count and a result code into fields that the caller
 * reads, and getOpnum reports operation number 2.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class PingSet extends Rpc
{
  /**
   * The caller's vectors are kept by reference, not copied.
   */
  Vector added;
  Vector removed;
  /**
   * Zero on a first ping; readResponseBody replaces it with the id from the reply, which the
   * resolver then keeps.
   */
  long pingId;
  int serverPingCount;
  /**
   * Status from the reply; the resolver treats any non-zero value as failure.
   */
  long result;
  int sequence;

  public Vector getAdd()
  {
    return this.added;
  }

  public Vector getDel() {
    return this.removed;
  }

  long getPingId()
  {
    return this.pingId;
  }

  void setPingId(long id) {
    this.pingId = id;
  }

  PingSet(Vector add, Vector del, long pingId, int sequence)
  {
    this.added = add;
    this.removed = del;
    this.pingId = pingId;
    this.sequence = sequence;
  }

  PingSet()
  {
    this.added = new Vector();
    this.removed = new Vector();
  }

  String getInterfaceName()
  {
    return xorString("");
  }

  void unmarshal(NdrReader s)
    throws IOException
  {
    // Request data is always read little-endian.
    s.setLittleEndian(true);

    s.begin(xorString(""));

    // Fresh vectors, so a reused instance drops ids from any earlier decode.
    this.added = new Vector();
    this.removed = new Vector();
    this.pingId = s.readHyper(xorString(""), xorString(""));
    this.sequence = s.readUnsignedShort(xorString(""), xorString(""));
    int num_added = s.readUnsignedShort(xorString(""), xorString(""));
    int num_deleted = s.readUnsignedShort(xorString(""), xorString(""));

    // The two 32-bit values before each array are read and discarded; the loop counts come from
    // the earlier count fields.
    s.readUnsignedLong(xorString(""), xorString(""));
    s.readUnsignedLong(xorString(""), xorString(""));

    s.begin(xorString(""));
    for (int i = 0; i < num_added; i++) {
      long oid = s.readHyper(xorString(""), xorString(""));

      this.added.addElement(new Long(oid));
    }
    s.end();

    s.readUnsignedLong(xorString(""), xorString(""));
    s.readUnsignedLong(xorString(""), xorString(""));

    s.begin(xorString(""));
    s.begin(xorString(""));
    for (int i = 0; i < num_deleted; i++) {
      long oid = s.readHyper(xorString(""), xorString(""));

      this.removed.addElement(new Long(oid));
    }
    s.end();
    s.end();
    s.end();
  }

  void writeRequestBody(NDROutputStream s)
    throws IOException
  {
    s.begin(xorString(""));
    s.writeHyper(this.pingId, xorString(""), xorString(""));
    s.writeUnsignedShort(this.sequence, xorString(""), xorString(""));
    // Counts go out as unsigned shorts, while the array headers below repeat them as 32-bit
    // values.
    s.writeUnsignedShort(this.added.size(), xorString(""), xorString(""));
    s.writeUnsignedShort(this.removed.size(), xorString(""), xorString(""));

    // Each array gets a fresh id from nextCallId and its element count; for example two additions
    // write the id, 2, then two 64-bit ids.
    long arrayId = s.nextCallId();
    s.writeUnsignedLong(arrayId, xorString(""), xorString(""));
    s.writeUnsignedLong((long)this.added.size(), xorString(""), xorString(""));

    s.begin(xorString(""));
    Enumeration i = this.added.elements();
    while (i.hasMoreElements()) {
      long oid = ((Long)i.nextElement()).longValue();

      s.writeHyper(oid, xorString(""), xorString(""));
    }
    s.end();

    arrayId = s.nextCallId();
    s.writeUnsignedLong(arrayId, xorString(""), xorString(""));
    s.writeUnsignedLong((long)this.removed.size(), xorString(""), xorString(""));

    s.begin(xorString(""));
    i = this.removed.elements();
    while (i.hasMoreElements()) {
      long oid = ((Long)i.nextElement()).longValue();

      s.writeHyper(oid, xorString(""), xorString(""));
    }
    s.end();
    s.end();
  }

  void readResponseBody(NdrReader s)
    throws IOException
  {
    s.begin(xorString(""));
    // The set id in the reply overwrites pingId; the resolver reads it through getPingId.
    this.pingId = s.readHyper(xorString(""), xorString(""));
    this.serverPingCount = s.readUnsignedShort(xorString(""), xorString(""));
    this.result = s.readUnsignedLong(xorString(""), xorString(""));
    s.end();
  }

  /**
   * Writes the current set id, a zero 16-bit field and seq as a 32-bit value; unlike
   * writeRequestBody, it carries no id lists.
   */
  void marshalPing(NDROutputStream s, long seq) throws IOException {
    s.begin(xorString(""));
    s.writeHyper(this.pingId, xorString(""), xorString(""));
    s.writeUnsignedShort(0, xorString(""), xorString(""));
    s.writeUnsignedLong(seq, xorString(""), xorString(""));
    s.end();
  }

  int getOpnum()
  {
    return 2;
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
        ch = (char)(ch ^ 0x5); break;
      case 1:
        ch = (char)(ch ^ 0x6); break;
      case 2:
        ch = (char)(ch ^ 0x40); break;
      case 3:
        ch = (char)(ch ^ 0x7C); break;
      default:
        ch = (char)(ch ^ 0x41);
      }

      carray[i] = ch;
    }

    return new String(carray);
  }
}
