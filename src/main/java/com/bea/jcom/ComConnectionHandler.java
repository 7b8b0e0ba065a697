package com.bea.jcom;

import com.bea.spi.Manager;
import com.bea.spi.ServerSocket;
import com.bea.spi.Socket;
import com.bea.spi.SocketManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

abstract class ComConnectionHandler implements Runnable {

	static void addListener(ConnectionListener listener) {
		listeners.addElement(listener);
	}
	static void removeListener(ConnectionListener listener) {
		listeners.removeElement(listener);
	}
	String getRemoteAddress() {
		return socket.getInetAddress().getHostAddress()+":"+socket.getPort();
	}

	void markClosed() {
		closed = true;
	}
	
	String[] getAddresses() {
		return addresses;
	}
	int getPort() {
		return port;
	}
	
	// A connection handler that uses a socket that has already been opened
	ComConnectionHandler(Object s) {
		socket = (Socket) s;
	}
	
	// This is what a handler will do when it gets a new connection
	abstract void handleConnection(Object s);
	
	// A short label shown at the start of every log message relating to this handler
	abstract String getLabel();
	
	// Handles a single request PDU
	abstract void dispatchRequest(NdrReader in, int opNum, long callId, int ctxId, Uuid ipid, Uuid causality, int authLength, AuthInfo auth);
	
	// A handler which will open a new socket and listen on it
	ComConnectionHandler(int defaultPort) throws IOException {

		// Without local addresses no server socket is opened, and run returns at once.
		if ((localAddresses == null) || (localAddresses.length == 0)) {
			return;
		}

		// Under normal circumstances, we open a server socket for the 
		// specified port number:
		port = defaultPort;
		
		// However if we can't do so, we keep trying higher ports until we get one:
		while (port < 65536) {
			try {
				Object mgr = Manager.get(this.getClass(), SocketManager.class);
				SocketManager manager = (SocketManager) mgr;

				// This RuntimeException is not caught by the handlers below, so it leaves the
				// constructor.
				if (manager == null) {
					throw new RuntimeException(
						JcomMessages.NO_SPI_SOCKET_MANAGER);
				}

				// With a configured server name, the socket is bound only to that address, with a
				// backlog of 50.
				if (!localHostResolved) {
					serverSocket = manager.createServerSocket(port);
				} else {
					serverSocket =
						manager.createServerSocket(
							port,
							50,
							InetAddress.getByName(localAddresses[0]));
				}
				break;
			} catch (java.net.UnknownHostException e) {
				// The server name fails alike on every port
				throw e;
			} catch (IOException e) {
				// This port could not be opened, try the next one
				++port;
			} catch (SecurityException e) {
				Log.logError(
					JcomMessages.translate(
						JcomMessages
							.SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT,
						getLabel(),
						Integer.toString(connectionNumber)));
				break;
			}
		}

		if (serverSocket == null) {
			Log.logError(
				JcomMessages.translate(
					JcomMessages.UNABLE_TO_RECEIVE_CALLS,
					getLabel(),
					Integer.toString(connectionNumber)));
			throw new IOException(JcomMessages.CANNOT_RECEIVE_CALLS);

		}

		// Each entry is a local address followed by the bound port in brackets, ending for example
		// in "[1025]".
		addresses = new String[localAddresses.length];
		for (int i = 0; (i < localAddresses.length); ++i) {
			addresses[i] = localAddresses[i] + "[" + port + "]";
		}
	}
	void startConnection(String name) {
		Dispatch.getThreadManager().start(this, name, true);
		
	}
	public void run() {
		// This method does double duty. It either serves a connection that was
		// already accepted (the socket field is set), or it waits on the server
		// socket and hands each incoming connection to handleConnection.

		if (socket != null) {
			try {
				socket.setSoTimeout(soTimeout);
			} catch (Exception e) {
				// if we can't turn on the socket timeout, there's not much we can do
			}
			serveRequests();
			return;
		}

		// Nothing to listen on
		if (serverSocket == null) {
			return;
		}

		while (true) {
			Socket socketToUse = null;

			try {
				// Any IOException from accept ends the listener thread.
				socketToUse = serverSocket.accept();
				Log.log(
					3,
					getLabel()
						+ connectionNumber
						+ " received a new connection");
				handleConnection(socketToUse);
			} catch (IOException e) {
				return;
			}
		}
	}
	abstract boolean shouldNotify();
	private void notifyListeners(boolean newConnection) throws IOException {
		// Only handlers that want notification tell the listeners
		if (!shouldNotify()) {
			return;
		}
		for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
			ConnectionListener l = (ConnectionListener) en.nextElement();
			if (newConnection) {
				String d =
					(authInfo == null ? null : authInfo.getDomain());
				String u =
					(authInfo == null ? null : authInfo.getUser());
				boolean a =
					(authInfo == null ? false : authInfo.isAuthenticated());
				// A false return throws and stops the loop, so listeners after the rejecting one
				// are not told of this connection.
				if (!l.newConnection(socket.getInetAddress(), d, u, a)) {
					throw new IOException(
						JcomMessages.CONNECTION_LISTENER_REJECTED_CONNECTION);
				}
			} else {
				l.connectionClosed(socket.getInetAddress());
			}
		}
	}
	private void serveRequests() {
		// Answers the bind, then serves requests until the connection is closed.

		boolean first = true;

		try {
			// The first PDU on a connection is taken as the bind. Its maximum transmit fragment
			// size limits the response fragments sent later.
			RpcBind bind = new RpcBind(readPdu());
			maxPduSize = bind.getMaxXmitFrag();
			BindAck bindAck = sendRequest(bind);
			// Authentication stays pending until the first PDU after the bind
			boolean authPending = true;

			// closed is checked only between PDUs, so markClosed does not end a read that is
			// already waiting.
			while (!closed) {
				NdrReader in = readPdu();
				PduHeader header = new PduHeader(in);

				// Alter context requests are answered directly
				if (header.getPtype() == PduHeader.RPC_ALTER_CONTEXT_PTYPE) {
					RpcAlterContext request = new RpcAlterContext(in, header);
					BindAck response =
						new AlterContextResponse(
							request,
							request.getAssocGroupId(),
							port + "\0");
					NdrWriter out = new NdrWriter(true, dumpStream);
					response.writeBody(out);
					byte[] reply = out.toByteArray();
					PduHeader.writeFragAndAuthLength(
						reply,
						reply.length,
						0,
						true);
					out.dump(reply);
					socket.getOutputStream().write(reply);
					continue;
				}
				// Auth3 PDU: records who the caller is
				if (header.getPtype() == PduHeader.RPC_AUTH3_PTYPE) {
					NtlmAuthenticatePdu auth = new NtlmAuthenticatePdu(in, header);
					if (bindAck.ntlmAuth != null && auth.ntResponse != null) {
						boolean authenticated =
							bindAck.ntlmAuth.sessionSetup(
								auth.domain,
								auth.user,
								auth.lmResponse,
								auth.ntResponse);
						Log.log(
							3,
							"COM Caller is "
								+ auth.domain
								+ "\\"
								+ auth.user
								+ " (authenticated)");
						authInfo = new AuthInfo(auth.domain, auth.user, authenticated);
					} else {
						Log.log(
							3,
							"COM Caller is "
								+ auth.domain
								+ "\\"
								+ auth.user
								+ " (not authenticated)");
						authInfo = new AuthInfo(auth.domain, auth.user, false);
					}
					authPending = false;
					continue;
				}
				// Any PDU other than Auth3 after the bind ends the pending NTLM exchange, and
				// authInfo keeps its current value.
				if (authPending) {
					if (bindAck.ntlmAuth != null) {
						bindAck.ntlmAuth.close();
					}
					authPending = false;
				}
				if (header.getPtype() != PduHeader.RPC_REQUEST_PTYPE) {
					Object[] args = {getLabel(), Integer.toString(connectionNumber), Integer.toString(header.getPtype())};
					Log.logError(
						JcomMessages.translate(
							JcomMessages.NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER,
							args));
					throw new IOException(
						JcomMessages.translate(
							JcomMessages.EXPECTED_REQUEST_BUT_GOT,
							Integer.toString(header.getPtype())));
				}
				// Notify the listeners when the first request arrives
				if (first) {
					first = false;
					notifyListeners(true);
				}
				// Fields are read in wire order: alloc_hint (discarded), context id, opnum, then
				// the IPID and ORPC header only when the object UUID flag is set.
				in.readUInt32("u_int32", "alloc_hint");
				int context_id = in.readUShort("p_context_id_t", "p_cont_id");
				int opNum = in.readUShort("u_int16", "opnum");

				Uuid ipid = null;
				Uuid causalityId = null;
				if (header.isObjectUuid()) {
					ipid = in.readUuid("Uuid", "ipid");
					in.resetAlignment(true);

					causalityId = readOrpcHeader(in);
				}
				in.resetAlignment(true);

				dispatchRequest(
					in,
					opNum,
					header.getCallId(),
					context_id,
					ipid,
					causalityId,
					header.getAuthLength(),
					authInfo);
			}
			socket.close();
		} catch (InterruptedIOException e) {
			// This is the way a socket read timeout presents
			Log.log(
				3,
				getLabel()
					+ connectionNumber
					+ " connection closed, read timeout: "
					+ e);
			try {
				socket.close();
			} catch (IOException e1) {
				Log.log(
					3,
					getLabel()
						+ connectionNumber
						+ " socket close failed: "
						+ e1);
			}
		} catch (IOException e) {
			Log.log(
				3,
				getLabel()
					+ connectionNumber
					+ " connection closed: "
					+ e);
			try {
				socket.close();
			} catch (IOException e1) {
				// the connection is over either way
			}
		} finally {
			try {
				if (!first) {
					notifyListeners(false);
				}
			} catch (IOException ignored) {
				// Listener errors on close are ignored
			}
		}
	}

	Uuid readOrpcHeader(NdrReader in) throws IOException {
		in.beginDump("ORPCTHIS *ORPCthis");

		in.beginDump("COMVERSION version");
		/* u_int16 MajorVersion = */
		in.readUShort("u_int16", "major");
		/* u_int16 MinorVersion = */
		in.readUShort("u_int16", "minor");
		in.endDump();

		/* u_int32 flags = */
		in.readUInt32("u_int32", "flags");
		/* u_int32 reserved1? = */
		in.readUInt32("u_int32", "reserved1");
		Uuid causality = in.readUuid("uuid", "cid");
		if (in.readUInt32("u_int32", "extent array ptr id") != 0) {
			in.beginDump("ORPC_EXTENT_ARRAY *extensions");
			long arraySize = in.readUInt32("unsigned long", "size");
			/* long arrayReserved = */
			in.readUInt32("unsigned long", "reserved");
			for (int i = 0; (i < arraySize); ++i) { 
				in.beginDump("ORPC_EXTENT");
				/* Uuid extent_id = */
				in.readUuid(
					"GUID",
					"id");
				long extentSize =
					in.readUInt32("unsigned long", "size");
				/* Uuid extent_id2 = */
				in.readUuid(
					"GUID",
					"another ID?");
				/* long extentSize2 = */
				in.readUInt32(
					"unsigned long",
					"size");
				// Extension data is skipped piecewise so that its declared size
				// is only consumed as far as the request actually carries it
				byte[] chunk = new byte[(int) Math.min(extentSize, 8192L)];
				long remaining = extentSize;
				while (remaining > 0) {
					// Large extents are read in pieces of up to 8192 bytes with one reused buffer.
					// An extent of 20000 bytes is read as 8192, 8192 and 3616.
					int n = (int) Math.min(remaining, chunk.length);
					in.readBytes(n == chunk.length ? chunk : new byte[n], "extension data");
					remaining -= n;
				}
			}
			// The extension array ends on an 8-byte boundary.
			in.align(8);
			in.endDump();
		}

		in.endDump();

		return causality;
	}
	/**
	 * The send methods are synchronized so that PDUs, and the fragments of one response, do not
	 * interleave on the socket.
	 */
	synchronized BindAck sendRequest(RpcBind request) throws IOException {
		NdrWriter out = new NdrWriter(true, dumpStream);

		BindAck reply =
			new BindAck(
				request,
				nextCallId++,
				port + "\0");
		reply.writeBody(out);

		byte[] buffer2 = out.toByteArray();

		PduHeader.writeFragAndAuthLength(
			buffer2,
			buffer2.length,
			reply.getAuthLength(),
			true);
		out.dump(buffer2);

		socket.getOutputStream().write(buffer2);

		return reply;
	}
	synchronized void sendPdu(ComErrorException e, long callId, int ctxId) {

		try {
			NdrWriter out = new NdrWriter(true, dumpStream);
			e.writeBody(out);
			byte[] buffer2 = out.toByteArray();

			NdrWriter out2 = new NdrWriter(true, dumpStream);
			// Flags 3 mark the fault as both the first and the last fragment.
			PduHeader header = new PduHeader(PduHeader.RPC_FAULT_PTYPE, 3, callId);
			header.writeHeader(out2);
			out2.writeBytes(buffer2, 0, buffer2.length, null);

			buffer2 = out2.toByteArray();

			PduHeader.writeFragAndAuthLength(
				buffer2,
				buffer2.length,
				0,
				true);
			out2.dump(buffer2);

			socket.getOutputStream().write(buffer2);
			socket.getOutputStream().flush();

		} catch (IOException e2) {
			// write errors are ignored
		}
	}
	/** Writes the ORPCTHAT, carrying the error object as an extension when one is given. */
	void writeFault(NdrWriter out, AutomationException verboseError)
		throws IOException {

		out.beginDump("ORPCTHAT *ORPCthat");
		out.writeUInt32(0, "u_int32", "flags");
		if (verboseError == null) {
			out.writeUInt32(0, "<ptr id>", "extensions");
			out.endDump();
			return;
		}
		// A nonzero pointer id marks the extension array as present, which is the same check
		// readOrpcHeader makes when reading.
		out.writeUInt32(out.nextSequenceNumber(), "u_int32", "ptr id");
		out.beginDump("ORPC_EXTENT_ARRAY *extensions");
		out.writeUInt32(1, "u_int32", "size");
		out.writeUInt32(0, "u_int32", "reserved");

		out.beginDump("ORPC_EXTENT");
		out.writeUuid(
			new Uuid("6d727453-0002-0000-444b-617900000000"),
			"id");

		// Marshal the error once to find its size, padded to 8 bytes
		NdrWriter out3 = new NdrWriter(true, null);
		StdObjRef.writeErrorCustomObjRef(out3, verboseError);
		// The first 4 bytes of the marshalled error are not counted in the extent size.
		int size = out3.toByteArray().length - 4;
		// The size is rounded up to a multiple of 8. For example, 45 becomes 48, and 48 stays 48
		// because a filler of 8 is written as 0.
		int filler = 8 - (size % 8);

		out.writeUInt32(size + (filler == 8 ? 0 : filler), "u_int32", "size");

		out.writeUuid(
			new Uuid("0000031c-0000-0000-c000-000000000046"),
			"another ID");

		NdrWriter out2 = out.derive(true);
		StdObjRef.writeErrorCustomObjRef(out2, verboseError);

		byte[] buffer2 = out2.toByteArray();
		out.writeBytes(buffer2, 0, buffer2.length, null);
	}
	synchronized void sendFragments(
		NdrWriter packetHeader,
		long callId,
		int ctxId,
		long authContextId) {
		// An auth trailer takes up to 15 pad bytes, 8 bytes of sec_trailer and the 16-byte verifier.
		int maxBody = maxPduSize - 24 - (authContextId == 0 ? 0 : 15 + 8 + 16);
		try {
			int index = 0;
			int length = 0;
			byte[] marshalled = packetHeader.toByteArray();
			while (true) {
				// An empty body sends no fragment at all, because the loop ends before the first
				// write.
				if (index < marshalled.length) {
					length = marshalled.length - index;
					if (length > maxBody) {
						length = maxBody;
					}

					// first fragment / last fragment flags
					int flags =
						(index == 0 ? 1 : 0)
							| (length == marshalled.length - index ? 2 : 0);

					NdrWriter out2 = new NdrWriter(true, dumpStream);
					PduHeader header2 = new PduHeader(PduHeader.RPC_RESPONSE_PTYPE, flags, callId);
					header2.writeHeader(out2);
					// alloc_hint is the size of the whole body and is the same in every fragment.
					out2.writeUInt32(marshalled.length, "u_int32", "alloc_hint");
					out2.writeWord(ctxId, "p_context_id_t", "p_cont_id");
					out2.writeSmallInt(0, "u_int8", "cancel_count");
					out2.writeSmallInt(0, "u_int8", "reserved");
					out2.writeBytes(marshalled, index, length, null);

					if (authContextId != 0) {
						out2.beginDump("authInfo");
						int startIndex = out2.getPosition();

						out2.enableAlignment(true);
						out2.alignTo(16);
						// padLength is the number of bytes alignTo(16) added. It is recorded in
						// the trailer so the receiver can strip them.
						int padLength = out2.getPosition() - startIndex;

						out2.writeSmallInt(10, "u_int8", "auth_type");
						out2.writeSmallInt(2, "u_int8", "auth_level");
						out2.writeSmallInt(padLength, "u_int8", "auth_pad_length");
						out2.writeSmallInt(0, "u_int8", "auth_reserved");
						out2.writeUInt32(
							authContextId,
							"u_int32",
							"auth_context_id");
						byte[] padBytes = new byte[16];
						padBytes[0] = 1;
						out2.writeBytes(padBytes, 0, 16, "Auth Verifier");
						out2.endDump();
					}
					byte[] completeBytes = out2.toByteArray();

					// The auth length in the header counts only the 16-byte verifier, not the pad
					// or the 8-byte trailer.
					PduHeader.writeFragAndAuthLength(
						completeBytes,
						completeBytes.length,
						(authContextId == 0 ? 0 : 16),
						true);
					out2.dump(completeBytes);

					socket.getOutputStream().write(completeBytes);
					socket.getOutputStream().flush();

					index += length;
					continue;
				}
				return;
			}

		} catch (IOException e) {
			// write errors are ignored
		}
	}
	private NdrReader readPdu() throws IOException {
		byte[] buffer2;
		Long callId;
		ByteArrayOutputStream result;
		NdrReader headerInput;
		int bodyOffset;
		int extraLength;

		while (true) {
			NdrReader in = new NdrReader(true, socket.getInputStream(), dumpStream);

			// The first 16 bytes hold the fragment length needed to read the rest of the PDU.
			byte[] prefix = new byte[16];
			in.readFully(prefix, 0, prefix.length, null);

			int totalLength = PduHeader.readFragLength(prefix, true);
			buffer2 = new byte[totalLength];

			if (totalLength < prefix.length) {
				Object[] args = {getLabel(), Integer.toString(connectionNumber), Integer.toString(prefix.length), Integer.toString(totalLength)};
				Log.logError(
					JcomMessages.translate(
						JcomMessages.PDU_HEADER_LARGER_THAN_BODY,
						args));
				in.dump(prefix);

				// This header is broken, so we start again with the next PDU
				continue;
			}

			System.arraycopy(prefix, 0, buffer2, 0, prefix.length);
			in.readFully(buffer2, prefix.length, totalLength - prefix.length, null);

			// Non-request PDUs are never fragmented
			if (PduHeader.getPtypeOf(buffer2) != 0) {
				in.dump(buffer2);
				return new NdrReader(true, new ByteArrayInputStream(buffer2), dumpStream);
			}

			// Partial requests are buffered per call ID, so fragments of different calls can
			// interleave on one connection.
			callId = new Long(PduHeader.readCallId(buffer2, true));

			boolean firstFragment = false;
			result =
				(ByteArrayOutputStream) fragments.get(callId);

			if (result == null) {
				// When no fragments are buffered for this call ID and the last-fragment flag is
				// set, the PDU is a complete request and is returned with its header intact.
				if (PduHeader.isLastFragment(buffer2)) {
					Log.log(
						3,
						getLabel()
							+ connectionNumber
							+ " received an unfragmented request with call ID "
							+ callId);
					in.dump(buffer2);
					return new NdrReader(true, new ByteArrayInputStream(buffer2), dumpStream);
				}

				firstFragment = true;
			}

			headerInput = in.newReader(buffer2);
			PduHeader header = new PduHeader(headerInput);

			// The auth trailer is not part of the request body
			extraLength = header.getAuthLength();
			if (extraLength != 0) {
				// The 8-byte trailer before the verifier is also dropped. An auth length of 16
				// removes the last 24 bytes of the fragment.
				extraLength += 8;
			}

			// The body starts after the 24-byte request header, or 16 bytes later when an object
			// UUID is present.
			bodyOffset = 24;
			if (header.isObjectUuid()) {
				bodyOffset += 16;
			}

			if (firstFragment) {
				Log.log(
					3,
					getLabel()
						+ connectionNumber
						+ " received first fragment in request with call ID "
						+ callId);
				headerInput.readUInt32("u_int32", "alloc_hint");
				// The buffer grows as further fragments arrive
				result =
					new ByteArrayOutputStream(buffer2.length);
				fragments.put(callId, result);

				// The first fragment is kept with its header, minus any auth trailer, so the
				// reassembled buffer parses as one request PDU. Later fragments add only their
				// bodies.
				result.write(
					buffer2,
					0,
					buffer2.length - extraLength);

				continue;
			}

			if (PduHeader.isLastFragment(buffer2)) {
				break;
			}

			Log.log(
				3,
				getLabel()
					+ connectionNumber
					+ " received another fragment in request with call ID "
					+ callId);
			result.write(
				buffer2,
				bodyOffset,
				buffer2.length - extraLength - bodyOffset);
		}

		Log.log(
			3,
			getLabel()
				+ connectionNumber
				+ " received final fragment in request with call ID "
				+ callId);
		result.write(buffer2, bodyOffset, buffer2.length - extraLength - bodyOffset);

		// Removing the entry lets the call ID be used again for a later request.
		fragments.remove(callId);

		// All fragments have been collected: read from the reassembled request
		byte[] conc = result.toByteArray();

		headerInput.dump(conc);
		return new NdrReader(true, new ByteArrayInputStream(conc), dumpStream);
	}

	// Variables reflecting the network information the object will use
	private int connectionNumber;
	private static int soTimeout = 0;
	private static volatile int nextId;
	private static String[] localAddresses = null;
	private static Vector listeners = new Vector();
	private static final boolean debugEnabled = false;
	static boolean localHostResolved = false;

	private ServerSocket serverSocket;
	private Socket socket;

	private int port = 1024;
	private String[] addresses;
	PrintStream dumpStream;
	private boolean closed = false;

	static {
		try {
			// Get our local addresses
			String s = Settings.getServerName();
			if (s != null) {
				localAddresses = new String[] { s };
			}
			soTimeout = Settings.getIncomingConnectionTimeout();

			if (localAddresses == null) {
				InetAddress[] addrs =
					InetAddress.getAllByName(
						InetAddress.getLocalHost().getHostName());
				localAddresses = new String[addrs.length];
				for (int i = 0; i < addrs.length; ++i) {
					localAddresses[i] = addrs[i].getHostAddress();
				}
			} else {
				// localHostResolved is true only when a server name was configured.
				localHostResolved = true;
			}
		} catch (Throwable e) {
			// A failure before localAddresses is set leaves it null, so listening handlers open no
			// socket.
			Log.logError(
				JcomMessages.translate(
					JcomMessages.CANNOT_GET_LOCAL_HOST_ADDRESSES,
					e));
		}
	}

	// Variables associated with the call sequence
	private int nextCallId = 1;
	private int maxPduSize;
	private AuthInfo authInfo;

	/**
	 * Holds the partially received requests of this connection, keyed by call ID.
	 */
	Hashtable fragments = new Hashtable();
}
