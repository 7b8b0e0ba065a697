/*
 * Java view of a COM automation interface with the methods newInstance and getRef; IID holds its
 * interface id, and the DISPID names are the member names IjCOMJvm2Proxy registers.
 */
package com.bea.jcom;

import java.io.IOException;

// Wrapped COM/DCOM object

public interface IjCOMJvm2 {
	static final int IID652f3880_2c14_11d4_b75f_204c4f4f5020=1;
	static final int xxDummy=0;
	static final String IID="652f3880-2c14-11d4-b75f-204c4f4f5020";
	static final String DISPID_1_NAME="newInstance";
	static final String DISPID_2_NAME="getRef";


	public Object newInstance(String jvmId, String javaClass) throws IOException, AutomationException;
	public IjCOMJvm2 getRef(String jvmId, String dllPath, String versionStr, int dllHandle) throws IOException, AutomationException;
}
