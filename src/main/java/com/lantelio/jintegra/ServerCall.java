/*
 * Carries one received request to a scheduler thread: scheduleCall picks a thread context and
 * queues the call, and execute dispatches it. Requests on the process's own IPID go by opnum to
 * the object table's query-interface, add-ref and release handlers; other requests go to the proxy
 * found for their IPID. The reply body is then placed after a fault header and sent in fragments,
 * tagged with the auth context from the request's trailer when one is present. Marshalled errors
 * are sent back as a failure response, and the current IID set during dispatch is cleared in every
 * case.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.io.IOException;

final class ServerCall
  implements Executable
{
  private ObjectTable exporter;
  private NdrReader channel;
  private NDROutputStream output;
  private int opnum;
  private long callId;
  private int contextId;
  private Uuid ipid;
  private int authLength;
  private Uuid causalityId;
  private PduConnectionHandler sender;
  CallerCredentials callerCredentials;
  /**
   * Read once when the class loads; it decides which key scheduleCall gives the scheduler as
   * thread context.
   */
  private static boolean useIpidProxy = PropertyLookup.useIpidProxy();

  ServerCall(ObjectTable exporter, PduConnectionHandler sender, NdrReader channel, NDROutputStream output, int opnum, long callId, int contextId, Uuid ipid, Uuid causalityId, int authLength, CallerCredentials credentials)
  {
    this.sender = sender;
    this.exporter = exporter;
    this.channel = channel;
    this.output = output;
    this.opnum = opnum;
    this.callId = callId;
    this.contextId = contextId;
    this.ipid = ipid;
    this.causalityId = causalityId;
    this.authLength = authLength;
    this.callerCredentials = credentials;
  }

  private ServerCall()
  {
  }

  public void execute()
  {
    dispatch();
  }

  private void dispatch()
  {
    try {
      this.output.setLittleEndian(true);

      AutomationException result = null;

      // Without an IPID there is no target, so the call is rejected before any handler runs.
      if (this.ipid == null)
      {
        Log.log(1, MessageStrings.RECEIVED_A_REQUEST_WITH_NO_IPID);
        throw new MarshalledRefException(2147549459L);
      }

      // Set from the causality id for the whole dispatch and cleared in the finally block, even
      // when dispatch fails.
      RpcRegistry.setCurrentIid(this.causalityId);
      // Calls on the exporter's own IPID are IRemUnknown methods.
      if (this.ipid.equals(ObjectTable.getProcessUuid()))
        switch (this.opnum) {
        case 3:
          this.exporter.handleQueryInterface(this.channel, this.output);
          break;
        case 4:
          this.exporter.handleAddRef(this.channel, this.output);
          break;
        case 5:
          this.exporter.handleRelease(this.channel, this.output);
          break;
        default:
          // Any other opnum on the process IPID is logged and answered with a failure.
          Log.log(1, MessageStrings.translate(MessageStrings.RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD, Integer.toString(this.opnum)));

          throw new MarshalledRefException(1745L); } else {
        // An IPID that is not the process's own and is unknown to ObjectTable is logged together
        // with the process IPID, then rejected.
        ComObjectProxy obj = ObjectTable.refByUuid(this.ipid);
        if (obj == null) {
          Log.log(1, MessageStrings.translate(MessageStrings.RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID, this.ipid, Integer.toString(this.opnum)));

          Log.log(1, MessageStrings.translate(MessageStrings.OBJECT_EXPORTER_IPID_IS, ObjectTable.getProcessUuid()));

          throw new MarshalledRefException(2147549459L);
        }
        // The handler writes its results into output and may return an AutomationException, which
        // becomes the fault header below.
        result = obj.dispatchRequest(this.channel, this.output, this.ipid, this.opnum);
      }

      long authContextId = 0L;
      // The trailer follows the body in channel, so it can only be read after the handler has
      // consumed the request.
      if (this.authLength != 0)
        authContextId = readAuthTrailer(this.channel);
      // The body is saved and output replaced by the stream copyStream returns, so the fault
      // header is written first and the saved body appended after it.
      byte[] body = this.output.toByteArray();
      this.output = this.output.copyStream();
      this.output.setLittleEndian(true);
      PduConnectionHandler.writeFault(this.output, result);

      this.output.writeBytes(body, 0, body.length, null);

      this.sender.sendFragments(this.output, this.callId, this.contextId, authContextId);
    }
    catch (MarshalledRefException be) {
      // Marshalled errors from any step become the response; IOExceptions are only logged, and the
      // caller gets no reply.
      this.sender.sendResponse(be, this.callId, this.contextId);
    } catch (IOException e) {
      Log.log(1, MessageStrings.translate(MessageStrings.UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST, e));
    } finally {
      RpcRegistry.clearCurrentIid();
    }
  }

  // Reads the authentication trailer that follows the request body.
  long readAuthTrailer(NdrReader s)
    throws IOException
  {
    s.begin(xorString(""));
    // The last 24 bytes hold four single bytes, a 32-bit context id and 16 more bytes; anything
    // before them is skipped. For example, 40 available bytes skips 16, and fewer than 24 reads
    // nothing and returns 0.
    int remaining = s.available() - 24;
    if (remaining >= 0) {
      s.readBytes(new byte[remaining], xorString(""));
      int auth_type = s.readUnsignedByte(xorString(""), xorString(""));
      // A different type is only logged, and parsing continues.
      if (auth_type != 10)
      {
        Log.logError(MessageStrings.translate(MessageStrings.SANITY_CHECK_ON_AUTH_TYPE_FAILED, auth_type));
      }
      s.readUnsignedByte(xorString(""), xorString(""));
      s.readUnsignedByte(xorString(""), xorString(""));
      s.readUnsignedByte(xorString(""), xorString(""));
      long authContextId = s.readUnsignedLong(xorString(""), xorString(""));
      s.readBytes(new byte[16], xorString(""));
      s.end();
      return authContextId;
    }
    return 0L;
  }

  static void scheduleCall(ServerCall c)
  {
    Object threadContext = null;
    // The target object's thread context is used only when the option is on and the IPID is known;
    // otherwise the causality id is used.
    if (useIpidProxy) {
      ObjectProxy o = ObjectTable.refByUuid(c.ipid);
      if (o == null)
        threadContext = c.causalityId;
      else
        threadContext = o.getThreadContext();
    }
    else {
      threadContext = c.causalityId;
    }
    // If the scheduler refuses the call, the sender is answered at once with a failure, and errors
    // while replying are only logged.
    if (!Dispatch.getScheduler().executeOnce(c, threadContext, c.callerCredentials))
      try {
        c.sender.sendResponse(new MarshalledRefException(2147549185L), c.callId, c.contextId);
      }
      catch (Throwable th)
      {
        Log.logError(MessageStrings.translate(MessageStrings.EXCEPTION_REJECTING_CALL, th));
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
        ch = (char)(ch ^ 0x7B); break;
      case 1:
        ch = (char)(ch ^ 0x76); break;
      case 2:
        ch = (char)(ch ^ 0x15); break;
      case 3:
        ch = (char)(ch ^ 0x71); break;
      default:
        ch = (char)(ch ^ 0x4F);
      }

      carray[i] = ch;
    }

    return new String(carray);
  }
}
