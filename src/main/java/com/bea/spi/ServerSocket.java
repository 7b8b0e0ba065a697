package com.bea.spi;

import java.io.IOException;
import java.net.SocketException;

/**
 * Server abstraction
 *
 */
public interface ServerSocket {
  /**
   * 
   * @param ms int
   * @exception SocketException
   */
  void setSoTimeout(int ms) 
      throws SocketException;
  
  /**
   * 
   * @return Socket
   * @exception IOException
   */
  Socket accept() 
      throws IOException;
}
