package com.bea.jcom;

class Settings {

	/**
	 * The name set in JCOM_WS_NAME, or <code>null</code> if not set.
	 */
	static String getWsName() {
		return getProperty("JCOM_WS_NAME");
	}
	
	/**
	 * Indicates if JCOM should prefetch enum values.
	 */
	static boolean isPrefetchEnums() {
		return hasProperty("JCOM_PREFETCH_ENUMS");
	}
	
	/**
	 * Indicates if the original UUID should be used.
	 */
	static boolean isOrigUuid() {
		return hasProperty("JCOM_ORIG_UUID");
	}
	
	/**
	 * Indicates whether or not JCOM should skip the close calls.
	 */
	static boolean isSkipClose() {
		return hasProperty("JCOM_SKIP_CLOSE");
	}
	
	/**
	 * Indicates whether or not to use ENABLE_TCP_NODELAY.
	 */
	static boolean isTcpNodelay() {
		return hasProperty("ENABLE_TCP_NODELAY");
	}

	/**
	 * The start of the range of local ports for outgoing connections, or -1 if not set.
	 */
	static int getLocalPortStart() {return getIntProperty("JCOM_LOCAL_PORT_START",-1);}
	
	/**
	 * The end of the range of local ports for outgoing connections, or -1 if not set.
	 */
	static int getLocalPortEnd() {return getIntProperty("JCOM_LOCAL_PORT_END",-1);}
	
	/**
	 * The milliseconds to wait before timing out outgoing connections.  Defaults to 30 minutes.
	 */
	static int getOutgoingConnectionTimeout() {
		// 30*60*1000 = 1,800,000 ms.
		return getIntProperty("JCOM_OUTGOING_CONNECTION_TIMEOUT",30*60*1000);
	}
	
	/**
	 * The hostname for use in NTAuth requests, or <code>null</code> if not set.
	 */
	static String getNtauthHost() {
		return getProperty("JCOM_NTAUTH_HOST");
	}

	/**
	 * The maximum number of request handlers.  The default is 20.
	 */
	static int getMaxRequestHandlers() {
		return getIntProperty("JCOM_MAX_REQUEST_HANDLERS",20);
	}
	
	/**
	 * Indicates if JCOM should match threads.
	 */
	static boolean isMatchThreads() {
		return hasProperty("JCOM_MATCH_THREADS");
	}
	
	/**
	 * Indicates if JCOM should use the old activation.
	 */
	static boolean isOldActivate() {
		return hasProperty("JCOM_OLD_ACTIVATE");
	}
	
	/**
	 * The DCOM port to use.
	 * @param defaultPort the port to use if JCOM_DCOM_PORT is not set, or -1 to
	 * pick a random port between 1025 and 4024.
	 */
	static int getDcomPort(int defaultPort) {
		// With -1, 1025 + (int)(Math.random() * 3000) gives a port from 1025 to 4024. The number
		// is drawn before the property is read, so each such call may return a different port
		// unless JCOM_DCOM_PORT is set.
		if (defaultPort == -1) defaultPort = 1025 + (int)(Math.random() * 3000);
		return getIntProperty("JCOM_DCOM_PORT",defaultPort);
	}
	
	/**
	 * Indicates whether or not JCOM should close OXID connections.
	 */
	static boolean isCloseOxidConnections() {
		return hasProperty("JCOM_CLOSE_OXID_CONNECTIONS");
	}
	
	/**
	 * The package set in JCOM_PROXY_PACKAGE, or <code>null</code> if not set.
	 */
	static String getProxyPackage() {
		return getProperty("JCOM_PROXY_PACKAGE");
	}

	/**
	 * The value with which to initialize COM.  Defaults to 0.
	 */
	static int getCoinitValue() {
		return getIntProperty("JCOM_COINIT_VALUE",0);
	}
	
	/**
	 * Indicates whether JCOM_NOGIT is set.
	 */
	static boolean isNogit() {
		return hasProperty("JCOM_NOGIT");
	}
	
	/**
	 * Indicates if memory usage should be logged.
	 */
	static boolean isLogMemory() {
		return hasProperty("JCOM_LOG_MEMORY");
	}
	
	/**
	 * The file where to send log messages, or <code>null</code> if not set.
	 */
	static String getLogFile() {
		return getProperty("JCOM_LOG_FILE");
	}
	
	/**
	 * Indicates whether JCOM should run without threads.
	 */
	static boolean isNoThreads() {
		return hasProperty("JCOM_NO_THREADS");
	}
	
	/**
	 * Whether or not to use native mode.
	 */
	static boolean isNativeMode() {
		return hasProperty("JCOM_NATIVE_MODE");
	}

	/**
	 * The log level.  Defaults to 0.
	 */
	static int getLogLevel() {
		return getIntProperty("JCOM_LOG_LEVEL",0);
	}

	/**
	 * The server name from com.bea.jcom.server, falling back to
	 * java.util.rmi.server if that is not set.
	 */
	static String getServerName() {
		// com.bea.jcom.server takes precedence. The second name is read only when the first is
		// unset.
		String str = getProperty("com.bea.jcom.server");
		if (str != null) {
			return str;
		} else {
			return getProperty("java.util.rmi.server");
		}
	}

	/**
	 * The milliseconds to wait on incoming connections. This is 0 when unset or unparsable.
	 */
	static int getIncomingConnectionTimeout() {
		return getIntProperty("JCOM_INCOMING_CONNECTION_TIMEOUT",0);
	}

	/**
	 * Indicates whether releases of remote objects are queued and sent in batches.
	 */
	static boolean isAsyncRelease() {
		return hasProperty("JCOM_ASYNC_RELEASE");
	}

	/**
	 * Indicates whether JCOM should translate null to an object.
	 */
	static boolean isTranslateNullToObject() {
		return hasProperty("JCOM_TRANSLATE_NULL_TO_OBJECT");
	}
	
	/**
	 * Any Throwable from the lookup, such as a SecurityException under a security manager, makes
	 * the setting read as unset.
	 */
	private static String getProperty(String key) {
		try {
			return System.getProperty(key);
		} catch (Throwable e) {
			return null;
		}
	}
	
	/**
	 * A value that is not a valid int, such as "20x" or "", gives defaultValue instead of an
	 * error. A property lookup that throws does the same.
	 */
	private static int getIntProperty(String key, int defaultValue) {
		try {
			String val = System.getProperty(key);
			if (val != null) {
				return Integer.parseInt(val);
			} else {
				return defaultValue; 
			}
		} catch (Throwable e) {
			return defaultValue;
		}
	}
	
	/**
	 * A flag is on whenever the property is present with any value, even "false" or an empty
	 * string.
	 */
	private static boolean hasProperty(String key) {
		return (getProperty(key) != null);
	}
	

}
