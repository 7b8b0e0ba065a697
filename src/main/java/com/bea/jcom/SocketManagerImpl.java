/*
 * Supplies the SocketManager service by opening standard java.net client and server sockets and
 * wrapping them in SocketWrapper and ServerSocketWrapper.
 */
package com.bea.jcom;

import com.bea.spi.ServerSocket;
import com.bea.spi.Socket;
import com.bea.spi.SocketManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SocketManagerImpl implements SocketManager {

  /**
   * Connection errors from java.net.Socket, such as an unknown host, propagate to the caller.
   */
  public Socket open(String host, int port) throws IOException, UnknownHostException {
    return new SocketWrapper(new java.net.Socket(host, port));
  }

  /**
   * The local side is bound to the given address and port before connecting.
   */
  public Socket open(String host, int port, InetAddress address, int localPort) throws IOException {
    return new SocketWrapper(new java.net.Socket(host, port, address, localPort));
  }

  @Override
  public ServerSocket createServerSocket(int port) throws IOException {
    return new ServerSocketWrapper(new java.net.ServerSocket(port));
  }

  @Override
  public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddress) throws IOException {
    return new ServerSocketWrapper(new java.net.ServerSocket(port, backlog, bindAddress));
  }
}
