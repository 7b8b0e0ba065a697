/*
 * Adapts a java.net.ServerSocket to the spi ServerSocket interface, returning each accepted
 * connection inside a SocketWrapper.
 */
package com.bea.jcom;

import com.bea.spi.ServerSocket;
import com.bea.spi.Socket;

import java.io.IOException;
import java.net.SocketException;

class ServerSocketWrapper 
  implements ServerSocket {
  java.net.ServerSocket serverSocket;

  ServerSocketWrapper(java.net.ServerSocket serverSocket) {
    this.serverSocket = serverSocket;
  }

  public void setSoTimeout(int timeout)
    throws SocketException {
    serverSocket.setSoTimeout(timeout);
  }

  public Socket accept()
    throws IOException {
    return new SocketWrapper(serverSocket.accept());
  }

  public String toString() {
    return serverSocket.toString();
  }

  /**
   * Unwraps a ServerSocketWrapper argument so two wrappers around the same socket compare equal;
   * hashCode agrees by using the same socket.
   */
  public boolean equals(Object o) {
    // Two wrappers are equal when they wrap the same socket.
    return serverSocket.equals(o instanceof ServerSocketWrapper ? ((ServerSocketWrapper) o).serverSocket : o);
  }

  public int hashCode() {
    return serverSocket.hashCode();
  }

}
