package com.bea.jcom;

import java.net.InetAddress;

/** Application interface to manage incoming connections.
 * Implement the interface to get notifications
 * on the incoming client connections and check
 * if the connection requests can be granted or not.
 */
public interface ConnectionListener
{

	/** New connection request.
	 *
	 * @param addr 	address object of the connecting client.
	 * @param domain the client's domain, or null when it gave none.
	 * @param user the client's user name, or null when it gave none.
	 * @param authenticated whether the client was authenticated.
	 *
	 * @return is <code>false</code>
	 * if the connection cannot be accepted.
	 */
	public boolean newConnection(InetAddress addr, String domain, String user, boolean authenticated);
	/**
	 * Called when a client connection ends, with only the peer's address to identify it.
	 */
	public void connectionClosed(InetAddress inet);
}
