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
	 * @param ipAddr string form of the IP address.
	 *
	 * @return is <code>false</code>
	 * if the connection cannot be accepted.
	 */
	public boolean newConnection(InetAddress addr, String ipAddr, String rcvr, boolean secure);
	/**
	 * Called when a client connection ends, with only the peer's address to identify it.
	 */
	public void connectionClosed(InetAddress inet);
}
