package com.bea.spi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Factory for abstracted socket objects
 *
 */
public interface SocketManager {
  /**
   * 
   * @param host String
   * @param port int
   * @return Socket
   * @exception IOException
   * @exception UnknownHostException
   */
  Socket open(String host, int port) 
      throws IOException, UnknownHostException;
  
  /**
   * 
   * @param host String
   * @param port int
   * @param localIp InetAddress
   * @param localPort int
   * @return Socket
   * @exception IOException
   */
  Socket open(String host, int port, InetAddress localIp, int localPort) 
      throws IOException;

  /**
   * 
   * @param port int
   * @return ServerSocket
   * @exception IOException
   */
  ServerSocket createServerSocket(int port) 
      throws IOException;
  
  /**
   * 
   * @param port int
   * @param listenQueueLength int
   * @param netInterface InetAddress
   * @return ServerSocket
   * @exception IOException
   */
  ServerSocket createServerSocket(int port, int listenQueueLength, InetAddress netInterface) 
      throws IOException;
  
}
