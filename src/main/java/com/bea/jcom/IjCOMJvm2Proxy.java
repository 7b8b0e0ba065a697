/*
 * Client-side proxy that exposes IjCOMJvm2 over DCOM by delegating to Dispatch. Its static
 * initializer registers an InterfaceDesc for this interface id, which lets InterfaceDesc wrap
 * incoming references with that id in this class. The typed methods call vtblInvoke by opnum,
 * while the by-name helpers look up a dispatch id and call invoke.
 */
package com.bea.jcom;

import java.io.IOException;
import java.io.Serializable;
import java.net.UnknownHostException;

// Wrapped COM/DCOM object

public class IjCOMJvm2Proxy extends Dispatch implements IjCOMJvm2, Serializable {
	/**
	 * Read reflectively by InterfaceDesc.add and resolve as the "targetClass" field, so it must
	 * stay public and static.
	 */
	public static final Class targetClass=IjCOMJvm2.class;
	static final int defaultFlags=0;
	static {
		// Members start at opnum 7 and there is no base iid, so newInstance is opnum 7 and getRef
		// is opnum 8, matching the opnums passed to vtblInvoke below. The return parameter of
		// getRef carries this interface id and proxy class, so the returned reference can be
		// wrapped as an IjCOMJvm2Proxy.
		InterfaceDesc.add("652f3880-2c14-11d4-b75f-204c4f4f5020", IjCOMJvm2Proxy.class, null, 7, new MemberDesc[] {
		new MemberDesc(IjCOMJvm2.DISPID_1_NAME, new Class[] { String.class, String.class }, new Param[] {
				new Param("jvmId", 8, 2, 8, null, null),
				new Param("javaClass", 8, 2, 8, null, null),
				new Param("res", 9, 20, 8, null, null)}
			),
		new MemberDesc(IjCOMJvm2.DISPID_2_NAME, new Class[] { String.class, String.class, String.class, Integer.TYPE }, new Param[] {
				new Param("jvmId", 8, 2, 8, null, null),
				new Param("dllPath", 8, 2, 8, null, null),
				new Param("versionStr", 8, 2, 8, null, null),
				new Param("dllHandle", 3, 2, 8, null, null),
				new Param("rv", 29, 20, 4, "652f3880-2c14-11d4-b75f-204c4f4f5020", IjCOMJvm2Proxy.class)}
			)}
		);
	}

	protected String getJCOMVersion() {
		return (JcomMessages.PRODUCT_VERSION);
	}
	public IjCOMJvm2Proxy(String host, String user,AuthInfo authInfo) throws UnknownHostException, IOException {
		super(host, "652f3880-2c14-11d4-b75f-204c4f4f5020", user, authInfo);
	}
	public IjCOMJvm2Proxy() {
	}
	/**
	 * InterfaceDesc.wrapWith calls this one-argument constructor reflectively, so it must stay
	 * public with a single Object parameter.
	 */
	public IjCOMJvm2Proxy(Object ptr) throws IOException {
		super(ptr, "652f3880-2c14-11d4-b75f-204c4f4f5020");
	}

	protected IjCOMJvm2Proxy(Object ptr, String iid) throws IOException {
		super(ptr, iid);
	}

	/**
	 * Connects the same way as the AuthInfo constructor, but with null authentication.
	 */
	public IjCOMJvm2Proxy(String host, String user, boolean reallyHTTP) throws UnknownHostException, IOException {
		super(host, "652f3880-2c14-11d4-b75f-204c4f4f5020", user, (AuthInfo)null);
	}

	protected IjCOMJvm2Proxy(String host, String iid, String user,AuthInfo authInfo) throws IOException {
		super(host, iid, user, authInfo);
	}
	public void addListener(String name, Object listener, Object cookie) throws IOException {
		super.addListener(name, listener, cookie);
	}

	public void removeListener(String name, Object cookie) throws IOException {
		super.removeListener(name, cookie);
	}

public Object getPropertyByName(String propName) throws NoSuchFieldException,IOException, AutomationException {
		Variant[] params = new Variant[ 0 ];
		final int dispId=super.getDispatchIdOfName(propName);
		return super.invoke(propName, dispId, 0x2, params).getVARIANT();				
	}

public Object getPropertyByName(String propName, Object p0tValue) throws NoSuchFieldException,IOException, AutomationException {
		// A null value is sent as a placeholder variant carrying an error code instead of as an
		// object variant.
		Variant[] params=new Variant[] { (p0tValue==null)?new Variant("rhs", 10,0x80020004L):new Variant("rhs", 12, p0tValue)};
		final int dispId=super.getDispatchIdOfName(propName);
		return super.invoke(propName, dispId, 0x2, params).getVARIANT();				
	}

public Object invokeMethodByName(String name, Object[] parameters) throws NoSuchMethodException,IOException, AutomationException{
		final Variant[] params=new Variant[parameters.length];
		for(int i=0;i<parameters.length;i++) {
			String paramName ="p"+i;
			// Parameters are named p0, p1 and so on by position, and null entries get the same
			// placeholder variant as in getPropertyByName.
			params[i]=(parameters[i]==null)?new Variant(paramName, 10,0x80020004L):new Variant(paramName, 12, parameters[i]);				
		}
		try{
			final int dispId=super.getDispatchIdOfName(name);
			Object result=super.invoke(name, dispId, 0x1, params).getVARIANT();
			return result;
		} catch (NoSuchFieldException e) {
			throw new NoSuchMethodException(JcomMessages.translate(JcomMessages.NO_SUCH_METHOD,name));
		} 
	}



	public Object newInstance(String jvmId, String javaClass) throws IOException, AutomationException {
		// The one-element array serves as the out slot: it is passed as the last argument and the
		// result is read from index 0 afterwards, so null comes back if nothing is stored there.
		final Object[] result=new Object[] { null};
		vtblInvoke("newInstance", 0x7, new Object[] { jvmId , javaClass ,result});
		return result[0];
	}

	public IjCOMJvm2 getRef(String jvmId, String dllPath, String versionStr, int dllHandle) throws IOException, AutomationException {
		final IjCOMJvm2[] result=new IjCOMJvm2[] { null};
		// The int handle is boxed because the arguments travel in an Object array.
		vtblInvoke("getRef", 0x8, new Object[] { jvmId , dllPath , versionStr , new Integer(dllHandle) ,result});
		return result[0];
	}

}
