/*
 * Builds a marshalled object reference to this JVM's activator, reachable at a given host and
 * port, and renders it as Base64 text. main prints a moniker built around the host, port and
 * Base64, copies a clipboard string unless the clipboard is disabled, then exits. get returns only
 * the Base64-based string and repeats main's building steps, so the two must be changed together.
 */
package com.lantelio.jintegra;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.util.Base64;

public class GetJvmMoniker
{
	public static void main(String[] args)
		throws Exception // just pass host name and port number
	{
		// Exactly two arguments are needed; anything else prints usage and returns.
		if (args.length != 2)
		{
			System.out.println(MessageStrings.HOST_NAME_AND_PORT_NUMBER_MISSING);
			return;
		}
		String hostName = args[0];
		// A port that is not a number throws NumberFormatException.
		int portNumber = new Integer(args[1]);
		ObjectBindings bindings = new ObjectBindings();
		// One string binding for host and port plus two security bindings, with the numbers passed
		// exactly as written.
		bindings.addStringBinding(7,new StringBuffer().append(hostName).append("").append(portNumber).append("").toString());
		bindings.addSecurityBinding(10,65535,"");
		bindings.addSecurityBinding(0,0,"");
		NDROutputStream out = new NDROutputStream(true,null);
		// The reference offers IDispatch and carries this JVM's id and the activator IPID; the
		// other constants are passed unchanged.
		StdObjRef.writeObjRef(out,
				IidRegistry.IID_IDISPATCH, // interfaces
				0x1000,
				0,
				7021788454466775370L,
				Jvm.jvmId,
				IidRegistry.ACTIVATOR_IPID,
				bindings);
		byte[] bytes = out.toByteArray();
		// The basic Base64 encoder emits one line with no breaks.
		String base64 = new StringBuffer().append(decodeString("")).append(Base64.getEncoder().encodeToString(bytes)).append("").toString();

		String monikerStr = decodeString("");
		monikerStr += decodeString("")+hostName+decodeString("");
		monikerStr += decodeString("")+portNumber+decodeString("");
		monikerStr += decodeString("");
		monikerStr += decodeString("")+base64+decodeString("");
		monikerStr += decodeString("");
		monikerStr += decodeString("");

		System.out.println(monikerStr);

		String base64Moniker = new StringBuffer().append(decodeString("")).append(base64).append(decodeString("")).toString();
		String jintegraCode = new StringBuffer().append(base64Moniker).append(decodeString("")).toString();
		
		// The system clipboard needs a graphical environment, and the property lets headless runs
		// skip it.
		if (!PropertyLookup.isClipboardDisabled())
			{
		        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				    new StringSelection(jintegraCode),null);
		        System.out.println(decodeString(""));
			    }
		else
			System.out.println(decodeString(""));
			// Runs after either branch; it is not part of the else.
			System.exit(0);
	}

	public static String get(String hostName, int portNumber)
		throws IOException
	{
		ObjectBindings bindings = new ObjectBindings();
		bindings.addStringBinding(7,new StringBuffer().append(hostName).append("").append(portNumber).append("").toString());
		bindings.addSecurityBinding(10,65535,"");
		bindings.addSecurityBinding(0,0,"");
		NDROutputStream out = new NDROutputStream(true,null);
		StdObjRef.writeObjRef(out,
				IidRegistry.IID_IDISPATCH, // interfaces
				0x1000,
				0,
				7021788454466775370L,
				Jvm.jvmId,
				IidRegistry.ACTIVATOR_IPID,
				bindings);
		byte[] bytes = out.toByteArray();
		// Repeats main's building steps but does not print or touch the clipboard.
		return new StringBuffer().append(decodeString("")).append(Base64.getEncoder().encodeToString(bytes)).append("").toString();
	}

// Decodes an obfuscated string literal.
private static String decodeString(String encoded)
{
    // Same position-mod-5 XOR scheme as the other classes, with its own constants.
    char[] array=encoded.toCharArray();
    int i=array.length;
    for (int j=0;j<i;j++) {
        switch (j%5) {
            case 0: array[j]=(char)(((int)array[j])^0x00000008); break;
            case 1: array[j]=(char)(((int)array[j])^0x0000003C); break;
            case 2: array[j]=(char)(((int)array[j])^0x00000059); break;
            case 3: array[j]=(char)(((int)array[j])^0x00000074); break;
            default: array[j]=(char)(((int)array[j])^0x00000007); break;
        }

    }
    return new String(array);
}

}
