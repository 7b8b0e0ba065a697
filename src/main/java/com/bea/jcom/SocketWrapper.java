/*
 * Adapts a java.net.Socket to the spi Socket interface by forwarding streams, close, address, port
 * and socket options directly to the wrapped socket. Option changes and closing therefore act on
 * the real connection.
 */
package com.bea.jcom;

import com.bea.spi.Socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

class SocketWrapper 
  implements Socket {
    private java.net.Socket socket;

    SocketWrapper(java.net.Socket socket) { 
      this.socket = socket;
    }

    public OutputStream getOutputStream() 
      throws IOException {
        return socket.getOutputStream();
    }

    public InputStream getInputStream() 
      throws IOException {
      return socket.getInputStream();
    }

    public void close()
      throws IOException {
       socket.close();
    }

    public InetAddress getInetAddress() {
      return socket.getInetAddress();
    }

    public int getPort() {
      return socket.getPort();
    }

    public void setSoTimeout(int timeout)
      throws SocketException {
      socket.setSoTimeout(timeout);
    }

    public void setTcpNoDelay(boolean enabled) 
      throws SocketException {
      socket.setTcpNoDelay(enabled);
    }

    public String toString() {
       return socket.toString();
    }

    /**
     * equals and hashCode both come from the wrapped socket, and the argument reaches its equals
     * as given.
     */
    public boolean equals(Object o) {
       return socket.equals(o);
    }

    public int hashCode() {
       return socket.hashCode();
    }

}
