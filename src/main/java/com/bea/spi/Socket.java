package com.bea.spi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Socket abstraction
 *
 */
public interface Socket {
  /**
   * 
   * @return OutputStream
   * @exception IOException
   */
  OutputStream getOutputStream() 
      throws IOException;
  
  /**
   * 
   * @return InputStream
   * @exception IOException
   */
  InputStream getInputStream() 
      throws IOException;
  
  /**
   * 
   * @exception IOException
   */
  void close() 
      throws IOException;
  
  /**
   * 
   * @return InetAddress
   */
  InetAddress getInetAddress();
  
  /**
   * 
   * @return int
   */
  int getPort();
  
  /**
   * 
   * @param ms int
   * @exception SocketException
   */
  void setSoTimeout(int ms) 
      throws SocketException;
  
  /**
   * 
   * @param on boolean
   * @exception SocketException
   */
  void setTcpNoDelay(boolean on) 
      throws SocketException;
}
