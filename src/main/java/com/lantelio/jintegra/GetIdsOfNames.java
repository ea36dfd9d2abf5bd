/*
 * Marshals a request for the dispatch ID of a single name, opnum 5, and reads one ID back.
 * Failures are logged and recorded in failed rather than thrown, so callers must check isFailed
 * before using getId.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class GetIdsOfNames extends Rpc
	{
	public String name;
	public int id;

	public boolean failed = false;

	boolean isFailed()
	    {
		return failed;
	    }

	int getId()
	    {
		return id;
	    }

	void setId(int id)
	    {
			this.id = id;
		}

	String getName()
	    {
		return name;
	    }

	GetIdsOfNames(String name)
	    {
			this.name = name;
	    }

	String getInterfaceName()
		{
			return decodeString4("");
		}

	void writeRequestBody(NDROutputStream out) throws IOException
		{
			out.beginStruct(decodeString4(""));
			super.writeBindRequest(out);
			// The IID field is sent as the null UUID.
			out.writeUuid(IidRegistry.NULL_UUID,decodeString4(""));
	
			// name array size
			out.writeUnsignedInt(1L,decodeString4(""),decodeString4(""));
			// name pointer
			out.writeUnsignedInt(out.nextCallId(),decodeString4(""),decodeString4(""));

			String functionName = name;
			// Appends a terminating NUL if missing, so "Run" becomes length 4 and both counts
			// include it; an empty name throws StringIndexOutOfBoundsException here.
			if (name.charAt(name.length()-1) != 0)
				functionName += (char)0;

			// count
			out.writeUnsignedInt(functionName.length(),decodeString4(""),decodeString4(""));
			// offset
			out.writeUnsignedInt(0L,decodeString4(""),decodeString4(""));
			// count
			out.writeUnsignedInt(functionName.length(),decodeString4(""),decodeString4(""));
			out.writeWideString(functionName,decodeString4(""));

			// cNames
			out.writeUnsignedInt(1L,decodeString4(""),decodeString4(""));

			// US English = 0x0409
			out.writeUnsignedInt(1033L,decodeString4(""),decodeString4(""));

			out.endStruct();
		}

	void readResponseBody(NdrReader in) throws IOException
		{
			in.beginStruct(decodeString4(""));
			super.readResponse(in);
			long count = in.readUnsignedInt(
				decodeString4(""),decodeString4(""));
			// Exactly one ID is expected; otherwise id keeps its old value and failed is set.
			if (count != 1)
			    {
					Log.logError(
						MessageStrings.translate(
							MessageStrings.RESPONSE_LENGTH_WAS_NOT_ONE,name,
							Long.toString(count)));
					failed = true;
					return;
			    }
			id = in.readInt(
				decodeString4(""),decodeString4(""));
			// The trailing value is a status; nonzero sets failed even though id was already
			// overwritten.
			count = in.readUnsignedInt(
				decodeString4(""),decodeString4(""));
			if (count != 0)
			    {
					Log.logError(
						MessageStrings.translate(
							MessageStrings.RESPONSE_STATUS_NOT_OK,name,
							Long.toString(count)));
					failed = true;
					return;
			    }
		}

	int getOpnum()
		{
			return 5;
		}

// Decodes an obfuscated string literal.
private static String decodeString4(String encoded)
{
    // Same position-mod-5 XOR scheme as the other classes, with its own constants.
    char[] array=encoded.toCharArray();
    int i=array.length;
    for (int j=0;j<i;j++) {
        switch (j%5) {
            case 0: array[j]=(char)(((int)array[j])^0x0000000D); break;
            case 1: array[j]=(char)(((int)array[j])^0x00000035); break;
            case 2: array[j]=(char)(((int)array[j])^0x00000046); break;
            case 3: array[j]=(char)(((int)array[j])^0x0000007E); break;
            default: array[j]=(char)(((int)array[j])^0x00000068); break;
        }

    }
    return new String(array);
}

	}
