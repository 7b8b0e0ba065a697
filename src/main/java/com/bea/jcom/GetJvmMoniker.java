/*
 * Builds a DCOM objref moniker string that points at this JVM's activator as an IDispatch object,
 * reachable over TCP at a given host and port. Both main and get build a DualStringArray with one
 * TCP binding and two security bindings. They serialize a standard objref with NdrWriter and
 * encode the bytes into "objref:...:" form. main also wraps the moniker in usage text, copies it
 * to the system clipboard and prints it.
 */
package com.bea.jcom;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;

/** Helper to get the moniker string. */
public class GetJvmMoniker {
    
    public static void main(String args[]) throws Exception {
        // Expects exactly a host and a port; any other count prints a hint and returns without
        // building anything.
        if (args.length != 2) {
            System.out.println(JcomMessages.HOST_NAME_AND_PORT_NUMBER_MISSING);
            return;
        }
        String host = args[0];
        // A non-numeric port throws NumberFormatException out of main.
        int port    = new Integer(args[1]).intValue();
        
        DualStringArray sa = new DualStringArray();
	// The binding text is the host followed by the port in brackets, so host "srv" and port 7050
	// give "srv[7050]".
	sa.addStringBinding(
             DualStringArray.TOWER_ID_TCP,
            host + "[" + port + "]");
	sa.addSecurityBinding(10, 65535, "");
        sa.addSecurityBinding(0, 0, "");
		
        NdrWriter writer = new NdrWriter(true, null);
        StdObjRef.write(writer, InterfaceIds.IID_IDISPATCH, // IDispatch
                4096L,
		0L,
                LocalHostInfo.localOxid,
		Jvm.jvmId,
		InterfaceIds.ACTIVATOR_IPID,
		sa);
        
	final byte[] objRef = writer.toByteArray();
	String result = "objref:"+ObjRefEncoder.encode(objRef)+":";
        result = JcomMessages.translate(JcomMessages.GET_JVM_MONIKER_MESSAGE_1, host) + "\n"
            + "java -DJCOM_DCOM_PORT="
            + JcomMessages.translate(JcomMessages.GET_JVM_MONIKER_MESSAGE_2, Integer.toString(port))
            + "com.bea.jcom.Jvm.register(\"myjvm\");\n\n"
            + JcomMessages.GET_JVM_MONIKER_MESSAGE_3 + "\n"
            + "Set jvm = GetObject(\"" + result + "\")\n\n"
            + "Set javaObject = jvm.get(\"theJavaClassName\")\n\n"
            + JcomMessages.GET_JVM_MONIKER_MESSAGE_4 + "\n"
            + "Set vector = jvm.get(\"java.util.Vector\")\n";
    	// Needs a system clipboard; in a headless environment the AWT toolkit throws here, before
    	// anything is printed.
    	StringSelection ss = new StringSelection(result);
    	Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    	cb.setContents(ss, null);
        System.out.println(result);
        System.out.println(JcomMessages.MESSAGE_IN_CLIPBOARD);
        // Exits explicitly, which also ends any AWT threads the clipboard access may have started.
        System.exit(0);
    }
    
    /**
     * Builds the same moniker as main but only returns it, with no usage text, printing or
     * clipboard access.
     */
    public static String get(String hostname, int port) throws IOException {
        DualStringArray sa = new DualStringArray();
	sa.addStringBinding(
            DualStringArray.TOWER_ID_TCP,
            hostname + "[" + port + "]");
	sa.addSecurityBinding(10, 65535, "");
        sa.addSecurityBinding(0, 0, "");
		
        NdrWriter writer = new NdrWriter(true, null);
        StdObjRef.write(writer, InterfaceIds.IID_IDISPATCH, // IDispatch
                4096L,
		0L,
                LocalHostInfo.localOxid,
                Jvm.jvmId,
		InterfaceIds.ACTIVATOR_IPID,
		sa);
        
	final byte[] objRef = writer.toByteArray();
	String result = "objref:"+ObjRefEncoder.encode(objRef)+":";
        return result;
    }
}
