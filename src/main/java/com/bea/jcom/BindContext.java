package com.bea.jcom;

import com.bea.spi.Manager;
import com.bea.spi.Socket;
import com.bea.spi.SocketManager;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One client association with an RPC server: a connection through the SocketManager SPI, bound
 * (with NTLM when an AuthVerifier authenticates) to the interfaces its calls use, each under its
 * own presentation context. A context serves one call at a time; idle ones are kept per binding
 * and credentials for the next call. With HttpTunnel set, each connection is a tunnel through
 * that HTTP proxy (CONNECT).
 */
final class BindContext {
  private static final int MAX_FRAGMENT = 5840;
  /**
   * Maps a pool key to a Vector of idle contexts for it.
   */
  private static final Hashtable idle = new Hashtable();
  private static long nextAuthContextId = 1;

  boolean inUse;
  private final String key;
  private final AuthVerifier auth;
  private final Socket socket;
  private final InputStream in;
  private final Hashtable contextIds = new Hashtable();
  private long callId;
  private long authContextId;
  private long assocGroupId;
  private boolean broken;

  private BindContext(String key, String host, int port, Uuid iid, AuthInfo authInfo) throws IOException {
    this.key = key;
    this.auth = AuthVerifier.create(authInfo);
    SocketManager sm = (SocketManager) Manager.get(BindContext.class, SocketManager.class);
    if (sm == null) {
      throw new RuntimeException(JcomMessages.NO_SPI_SOCKET_MANAGER);
    }
    URL tunnel = HttpTunnel.getUrl();
    if (tunnel == null) {
      socket = sm.open(host, port);
    } else {
      try {
        // A tunnel URL without a port uses its protocol's default, for example 80 for http.
        socket = sm.open(tunnel.getHost(), tunnel.getPort() < 0 ? tunnel.getDefaultPort() : tunnel.getPort());
      } catch (IOException e) {
        throw new IOException("HTTP proxy " + tunnel + ": " + e.getMessage(), e);
      }
    }
    // Both settings also bound the proxy handshake, which reads from this socket.
    socket.setTcpNoDelay(Settings.isTcpNodelay());
    socket.setSoTimeout(Settings.getOutgoingConnectionTimeout());
    in = socket.getInputStream();
    if (tunnel != null) {
      connectThrough(tunnel, host, port);
    }
    // Guarded by the class lock so concurrent constructors get distinct ids.
    synchronized (BindContext.class) {
      // Set before bind, which sends it in the NTLM authenticate PDU.
      authContextId = nextAuthContextId++;
    }
    // On a failed bind the socket is closed so the connection doesn't outlive the exception, which
    // is rethrown unchanged.
    try {
      bind(iid, host, port);
    } catch (IOException | RuntimeException e) {
      socket.close();
      throw e;
    }
  }

  /** Asks the HTTP proxy for a tunnel to host:port; anything but 200 fails with its status line. */
  private void connectThrough(URL tunnel, String host, int port) throws IOException {
    socket.getOutputStream().write(("CONNECT " + host + ":" + port + " HTTP/1.0\r\n\r\n").getBytes("US-ASCII"));
    socket.getOutputStream().flush();
    String status = readLine();
    // The empty loop discards header lines up to the blank line that ends the proxy's reply.
    for (String header = status; header.length() > 0; header = readLine()) {
    }
    // "HTTP/1.1 200 Connection established" passes; "HTTP/1.0 407 Proxy Authentication Required"
    // fails.
    if (!status.matches("HTTP/\\d\\.\\d 200.*")) {
      socket.close();
      throw new IOException("HTTP proxy " + tunnel + ": " + status);
    }
  }

  private String readLine() throws IOException {
    StringBuffer line = new StringBuffer();
    // Reads one byte at a time straight from in, so bytes after the blank line stay for the first
    // PDU. Each byte becomes one char.
    for (int c = in.read(); c != '\n'; c = in.read()) {
      if (c < 0) {
        throw new EOFException();
      }
      if (c != '\r') {
        line.append((char) c);
      }
    }
    return line.toString();
  }

  /**
   * A context bound to iid on the binding's primary address, made or taken from those idle that
   * the other side has not closed.
   */
  static BindContext obtain(DualStringArray binding, Uuid iid, AuthInfo authInfo) throws IOException {
    // Contexts are shared only between calls with the same string binding, credential name and
    // tunnel. The last part is "null" without a tunnel.
    String key = binding.getStringBinding() + "|" + authInfo + "|" + HttpTunnel.getUrl();
    BindContext bc;
    // Idle contexts the peer closed are dropped and the next is tried, until one is usable or none
    // is left.
    do {
      bc = null;
      synchronized (idle) {
        Vector v = (Vector) idle.get(key);
        if (v != null && !v.isEmpty()) {
          // Takes the most recently released context first.
          bc = (BindContext) v.remove(v.size() - 1);
        }
      }
    } while (bc != null && bc.closedByPeer());
    if (bc == null) {
      bc = new BindContext(key, binding.getHostName(), binding.getPort(), iid, authInfo);
    }
    bc.inUse = true;
    return bc;
  }

  /** The call is over: the context goes back to the idle ones, or is closed if it failed. */
  static void release(BindContext bc) {
    bc.inUse = false;
    // A failed context is closed and never pooled.
    if (bc.broken) {
      try {
        bc.socket.close();
      } catch (IOException e) {
        // closing a failed connection
      }
      return;
    }
    synchronized (idle) {
      Vector v = (Vector) idle.get(bc.key);
      if (v == null) {
        idle.put(bc.key, v = new Vector());
      }
      v.addElement(bc);
    }
  }

  /**
   * True, and the connection closed, when the idle connection has ended or holds bytes that no
   * call asked for; it waits a millisecond for them.
   */
  private boolean closedByPeer() {
    try {
      // 1 ms: a timeout here is the only sign the idle connection is still open and quiet.
      socket.setSoTimeout(1);
      // Any byte or end of stream counts as closed: the byte belongs to no call.
      in.read();
      broken = true;
    } catch (SocketTimeoutException open) {
      try {
        socket.setSoTimeout(Settings.getOutgoingConnectionTimeout());
      } catch (SocketException e) {
        broken = true;
      }
    } catch (IOException e) {
      broken = true;
    }
    if (broken) {
      // Because broken is set, release closes the socket rather than pooling it.
      release(this);
    }
    return broken;
  }

  /** The bindings an exporter announces are used as they are. */
  static void adjustBinding(DualStringArray announced, DualStringArray contacted) {
  }

  AuthVerifier getAuth() {
    return auth;
  }

  long getAuthContextId() {
    return authContextId;
  }

  long getCallId() {
    return callId;
  }

  synchronized long nextCallId() {
    return ++callId;
  }

  long getAssocGroupId() {
    return assocGroupId;
  }

  int getMaxFragmentSize() {
    return MAX_FRAGMENT;
  }

  int getContextId(Uuid iid) {
    Integer id = (Integer) contextIds.get(iid);
    if (id == null) {
      // Ids are handed out in order of first request: 0, 1, 2.
      id = Integer.valueOf(contextIds.size());
      contextIds.put(iid, id);
    }
    return id.intValue();
  }

  NdrWriter newWriter() {
    // The thread then carries this binding's verifier for AuthVerifier.getAuth while the PDU is
    // written.
    AuthVerifier.setAuth(auth);
    NdrWriter w = new NdrWriter(true, Log.isVerbose() ? System.out : null);
    w.enableAlignment(true);
    return w;
  }

  NdrReader createReader(byte[] data) {
    NdrReader r = new NdrReader(true, new ByteArrayInputStream(data), Log.isVerbose() ? System.out : null);
    r.enableAlignment(true);
    return r;
  }

  private void bind(Uuid iid, String host, int port) throws IOException {
    // The bind takes the next call id, 1 on a new context.
    nextCallId();
    RpcBind bind = new RpcBind(iid, 0, this, auth);
    NdrWriter w = newWriter();
    bind.writeBody(w);
    send(w.toByteArray(), bind.authLength);

    byte[] pdu = readPdu();
    NdrReader r = createReader(pdu);
    PduHeader hdr = new PduHeader(r);
    if (hdr.getPtype() == PduHeader.RPC_BIND_NAK_PTYPE) {
      new BindNak(r);
      throw new IOException(JcomMessages.translate(JcomMessages.UNABLE_TO_ESTABLISH_RPC_CONNECTION, host,
          Integer.toString(port)));
    }
    if (hdr.getPtype() != PduHeader.RPC_BIND_ACK_PTYPE) {
      throw new IOException(JcomMessages.translate(JcomMessages.EXPECTED_BIND_ACK_BUT_RECEIVED_PDU,
          Integer.toString(hdr.getPtype())));
    }
    BindAck ack = new BindAck(r, hdr, auth);
    assocGroupId = ack.getAssocGroupId();
    // Without NTLM the bind ends at the ack. With it, the authenticate PDU follows, and no reply
    // to it is read.
    if (!(auth instanceof NullAuth)) {
      NtlmAuthenticatePdu auth3 = new NtlmAuthenticatePdu(auth, authContextId);
      NdrWriter a = newWriter();
      auth3.writeTo(a);
      send(a.toByteArray(), auth3.getPduLength());
    }
  }

  /** Binds iid under a new presentation context with an alter-context when it is new here. */
  void bindInterface(Uuid iid) throws IOException {
    // An iid counts as bound once getContextId has given it an id.
    if (contextIds.get(iid) != null) {
      return;
    }
    nextCallId();
    RpcAlterContext alter = new RpcAlterContext(iid, 0, this);
    NdrWriter w = newWriter();
    alter.writeBody(w);
    send(w.toByteArray(), 0);
    NdrReader r = createReader(readPdu());
    PduHeader hdr = new PduHeader(r);
    if (hdr.getPtype() != PduHeader.RPC_ALTER_CONTEXT_RESP_PTYPE) {
      // Marked broken so release closes this context rather than pooling it.
      broken = true;
      throw new IOException(JcomMessages.translate(JcomMessages.EXPECTED_BIND_ACK_BUT_GOT,
          Integer.toString(hdr.getPtype())));
    }
    new AlterContextResponse(r, hdr);
  }

  /** Sends a PDU whose header lengths are set. */
  void send(byte[] pdu) throws IOException {
    try {
      socket.getOutputStream().write(pdu);
      socket.getOutputStream().flush();
    } catch (IOException e) {
      broken = true;
      throw e;
    }
  }

  /** Sends a PDU after setting its frag_length and auth_length. */
  private void send(byte[] pdu, int authLength) throws IOException {
    // frag_length is the whole array length, so pdu must hold exactly one fragment.
    PduHeader.writeFragAndAuthLength(pdu, pdu.length, authLength, true);
    send(pdu);
  }

  /** Reads one whole fragment, header included. */
  private byte[] readPdu() throws IOException {
    try {
      byte[] header = new byte[PduHeader.HEADER_FIXED_LENGTH];
      DataInputStream din = new DataInputStream(in);
      din.readFully(header);
      int fragLength = PduHeader.readFragLength(header, true);
      // A shorter length would make the remaining byte count negative.
      if (fragLength < PduHeader.HEADER_FIXED_LENGTH) {
        throw new IOException(JcomMessages.translate(JcomMessages.PDU_FRAGMENT_SMALLER_THAN_STANDARD_RPC_HEADER,
            Integer.toString(fragLength)));
      }
      byte[] pdu = new byte[fragLength];
      System.arraycopy(header, 0, pdu, 0, header.length);
      din.readFully(pdu, header.length, fragLength - header.length);
      return pdu;
    } catch (IOException e) {
      broken = true;
      throw e;
    }
  }

  /** Every fragment of the response to callId, up to the last one. */
  Vector receiveResponse(Long callId) throws IOException {
    Vector fragments = new Vector();
    while (true) {
      byte[] pdu = readPdu();
      // Fragments of other call ids are read and dropped.
      if (PduHeader.readCallId(pdu, true) != callId.longValue()) {
        continue;
      }
      fragments.addElement(pdu);
      // A PDU of type 3 also ends the wait, with or without the last-fragment flag.
      if (PduHeader.isLastFragment(pdu) || PduHeader.getPtypeOf(pdu) == 3) {
        return fragments;
      }
    }
  }

  /** A one-way call: no response will come. */
  void ignoreResponse(Long callId) {
  }
}
