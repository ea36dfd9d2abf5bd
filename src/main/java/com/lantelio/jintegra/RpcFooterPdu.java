/*
 * Writes and reads a short result PDU: after the fragment header come a result code, two bytes and
 * a 4-byte value. The outgoing constructor takes only the call id from an RpcBindPdu, while the
 * reading constructor accepts a body cut short after the result code.
 */
package com.lantelio.jintegra;

import java.io.EOFException;
import java.io.IOException;

final class RpcFooterPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
   int resultCode;
   long leaseTime;
   long callId;

   RpcFooterPdu(RpcBindPdu aOther, int aResultCode) {
      this.callId = aOther.getCallId();
      this.resultCode = aResultCode;
   }

   RpcFooterPdu(NdrReader in) throws IOException {
      String magic = decode("");
      in.begin(magic);

      this.resultCode = in.readUnsignedShort(decode(""), decode(""));
      // An EOFException here is swallowed, so a body holding only the result code still parses and
      // leaves leaseTime 0.
      try {
         in.readUnsignedByte(decode(""), decode(""));
         in.readUnsignedByte(decode(""), decode(""));
         this.leaseTime = in.readUnsignedInt(decode(""), decode(""));
      } catch (EOFException ignore) {
      }

      in.end();
   }

   void serialize(NDROutputStream out) throws IOException {
      String magic = decode("");
      out.beginSection(magic);

      IRpcCommonHeader commonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
      // Common-header entries 22 and 23 fill the two bytes after the result code, the same entries
      // RpcFragmentHeader writes as its first two bytes.
      new RpcFragmentHeader(commonHeader.getValue(5), commonHeader.getValue(26), this.callId, 20).serialize(out);

      out.writeShortChecked(this.resultCode, decode(""), decode(""));
      out.writeByteChecked(commonHeader.getValue(22), decode(""), decode(""));
      out.writeByteChecked(commonHeader.getValue(23), decode(""), decode(""));
      out.writeLong(5L, decode(""), decode(""));
      out.endSection();
   }

	   /**
	    * Same five-key XOR scheme as the other decode helpers, with this class's own keys.
	    */
	   private static String decode(String s) {
	      char[] chars = s.toCharArray();
	      int i = 0;

	      for(int length = chars.length; i < length; ++i) {
	         int index = i;
	         char c = chars[index];
	         switch (i % 5) {
	            case 0:
	               c ^= 98;
	               break;
	            case 1:
	               c ^= 1;
	               break;
	            case 2:
	               c ^= 122;
	               break;
	            case 3:
	               c ^= 68;
	               break;
	            default:
	               c ^= 104;
	         }
	         chars[index] = c;
	      }
	      return new String(chars);
	   }
}
