/*
 * Builds a remote call, opnum 4, that asks for the connection point of one interface IID.
 * writeRequestBody writes the shared bind header, then the IID. readResponseBody reads the header,
 * then the object reference, and stores it in connectionPoint for getConnectionPoint.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class FindConnectionPoint extends Rpc
	{
	Uuid connectionPointIid;

	StdObjRef connectionPoint;

	public String getRIIDString()
		{
			return ""+connectionPointIid+"";
		}

	StdObjRef getConnectionPoint()
	    {
		return connectionPoint;
	    }

	public void setConnectionPoint(StdObjRef connectionPoint)
	    {
			this.connectionPoint = connectionPoint;
		}

	FindConnectionPoint(Uuid connectionPointIid)
	{
		this.connectionPointIid = connectionPointIid;
	}

	String getInterfaceName()
		{
			return decodeString3("");
		}

	void writeRequestBody(NDROutputStream out)
		throws IOException
		{
			out.beginStruct(decodeString3(""));
			// The header must come before the IID, since the receiver reads fields in this order.
			super.writeBindRequest(out);

			// IID of the requested connection point interface.
			out.writeUuid(connectionPointIid,decodeString3(""));

			out.endStruct();
		}

	void readResponseBody(NdrReader in)
		throws IOException
		{
			in.beginStruct(decodeString3(""));
			super.readResponse(in);
			in.beginStruct(decodeString3(""));
			long ppcpPresent = in.readUnsignedInt(
				decodeString3(""),decodeString3(""));
			// A zero pointer means no reference came back; the next value is read only for the log
			// message, logging 0 if that read fails, and then the call fails with a
			// RuntimeException.
			if (ppcpPresent == 0)
			    {
			    long result = 0;
				try
			    {
			        result = in.readUnsignedInt(
				            decodeString3(""),decodeString3(""));
			    }
				catch (IOException e) {}
			    Log.logError(
				    MessageStrings.translate(
						MessageStrings.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT,
						Long.toString(result)));
				throw new RuntimeException(
					MessageStrings.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT);
			    }
			// The returned reference is read straight from the stream; the two endStruct calls
			// close the response and reference structs.
			connectionPoint = new StdObjRef(false,in);
			in.endStruct();
			in.endStruct();
		}

	int getOpnum()
		{
			return 4;
		}

// Decodes an obfuscated string literal.
private static String decodeString3(String encoded)
{
    // Same position-mod-5 XOR scheme as the other classes, with its own constants.
    char[] array=encoded.toCharArray();
    int i=array.length;
    for (int j=0;j<i;j++) {
        switch (j%5) {
            case 0: array[j]=(char)(((int)array[j])^0x00000062); break;
            case 1: array[j]=(char)(((int)array[j])^0x00000067); break;
            case 2: array[j]=(char)(((int)array[j])^0x00000043); break;
            case 3: array[j]=(char)(((int)array[j])^0x0000006B); break;
            default: array[j]=(char)(((int)array[j])^0x0000000A); break;
        }

    }
    return new String(array);
}

	}
