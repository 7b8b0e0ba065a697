/*
 * Checks an account's password against an SMB server over NetBIOS port 139. validate drives the
 * steps in order: the constructor opens the socket and completes the NetBIOS session request,
 * negotiate sends an SMB negotiate and returns the server's 8-byte challenge (recording its
 * domain), and sessionSetup sends responses computed from that challenge and reports whether the
 * server accepted them. Every step shares one socket field, which sessionSetup and close set to
 * null. Packets are built with NdrWriter, length-patched in place, and replies are parsed field by
 * field with NdrReader.
 */
package com.bea.jcom;

import com.bea.spi.Manager;
import com.bea.spi.Socket;
import com.bea.spi.SocketManager;

import java.io.IOException;
import java.io.PrintStream;
import java.net.UnknownHostException;

public class NTLMAuthenticate {
   /**
    * Used by the constructor, negotiate and sessionSetup in that order on one connection; null
    * once closed, so a second close does nothing.
    */
   private Socket socket;
   /**
    * Set once per instance from nextId, truncated to 16 bits.
    */
   private short sequence = 0;
   PrintStream debugStream;
   /**
    * Set by negotiate only when the reply's byte data runs past the 8-byte key; otherwise it stays
    * null.
    */
   private String domain;
   /**
    * Shared by all instances; the constructor increments it while holding the class lock.
    */
   private static long nextId = 1L;
   // $FF: synthetic field
   static Class socketManagerClass;
   // $FF: synthetic field
   static Class ntlmClass;

   String getDomain() {
      return this.domain;
   }

   /**
    * Produces exactly 32 bytes, two per character over a 16-character name; null or empty names
    * throw, longer names are cut to 16. Example: 'S' is 0x53, giving 'A'+5 = 'F' and 'A'+3 = 'D'.
    */
   private byte[] encodeNetbiosName(String name) {
      if (name == null || name.length() == 0) {
         throw new RuntimeException(JcomMessages.translate(JcomMessages.INVALID_NAME, name));
      }

      if (name.length() > 16) {
         name = name.substring(0, 16);
      }

      String padding = "                ";
      // Pads shorter names up to 16 characters from the padding string, so the loop always runs 16
      // times.
      name = name + padding.substring(0, 16 - name.length());
      int pos = 0;
      byte[] netName = new byte[32];

      // each character becomes two bytes: 'A' plus its high nibble, then 'A' plus its low nibble
      for (int i = 0; i < name.length(); ++i) {
         // The cast keeps only the low 8 bits of each char.
         byte b = (byte)name.charAt(i);
         int ch = b & 240;
         ch >>= 4;
         ch &= 15;
         ch += 65;
         netName[pos++] = (byte)(ch & 255);
         ch = b & 15;
         ch += 65;
         netName[pos++] = (byte)(ch & 255);
      }

      return netName;
   }

   /**
    * The length field is written as 0 and must be filled by fixPacketLength once the whole packet
    * is in a byte array.
    */
   void writeNbtHeader(NdrWriter writer, int type) throws IOException {
      writer.setTracing(true);
      writer.beginDump("NBT Header");
      writer.writeUInt8(type, "UCHAR", "Request type");
      writer.writeUInt8(0, "UCHAR", "Flags");
      writer.writeInt16(0, "USHORT", "Packet Length (filled in later)");
      writer.endDump();
   }

   void fixPacketLength(byte[] arr) {
      // The NBT length excludes the 4-byte header itself, so a 72-byte packet gets 68 written at
      // offset 2.
      NdrWriter.writeShortTo(arr, 2, arr.length - 4, false);
   }

   /**
    * Only the command, the flags and the four id fields vary per caller; every other header field
    * is written with fixed values.
    */
   void writeSmbHeader(NdrWriter writer, int command, int tid, int pid, int uid, int mid, int flags) throws IOException {
      writer.setTracing(true);
      writer.beginDump("SMB Header");
      writer.writeUInt8(255, "UCHAR", "Protocol");
      writer.writeStringBytes("", "Protocol");
      writer.writeUInt8(command, "UCHAR", "Command");
      writer.writeUInt32(0L, "ULONG", "Status");
      writer.writeUInt8(flags, "UCHAR", "Flags");
      writer.writeInt16(0, "USHORT", "Flags2");
      writer.writeBytes(new byte[12], 0, 12, "Padding");
      writer.writeInt16(tid, "USHORT", "");
      writer.writeInt16(pid, "USHORT", "Pid");
      writer.writeInt16(uid, "USHORT", "Uid");
      writer.writeInt16(mid, "USHORT", "Mid");
      writer.endDump();
   }

   // patches the SMB word count and the byte count that follows the word parameters
   void writeSecurityBuffer(byte[] arr, int length, int offset) {
      // A zero length leaves the word count byte as the writer left it.
      if (length != 0) {
         arr[36] = (byte)(length & 255);
      }

      if (offset != 0) {
         // With 13 words the byte count lands at 37 + 26 = 63, just past the word count byte at 36
         // and its 26 parameter bytes.
         NdrWriter.writeShortTo(arr, 37 + length * 2, offset, true);
      }

   }

   public NTLMAuthenticate(String host) throws UnknownHostException, IOException {
      Log.log(3, "Opening a connection to '" + host + "' to perform authentication");
      SocketManager man = (SocketManager)Manager.get(this.getClass(), socketManagerClass == null ? (socketManagerClass = loadClass("")) : socketManagerClass);
      // Fails before any connection is attempted when no socket manager is available.
      if (man == null) {
         throw new RuntimeException(JcomMessages.NO_SPI_SOCKET_MANAGER);
      } else {
         // Port 139 is the NetBIOS session service.
         this.socket = man.open(host, 139);
         // A failed session request closes the socket, which the caller never gets.
         try {
            NdrWriter out = new NdrWriter(false, this.debugStream);
            out.beginDump("SS: Sesion Request");
            this.writeNbtHeader(out, 129);
            // The called name is fixed and the calling name comes from AuthInfo.getLocalName; both
            // go through the 32-byte encoding.
            byte[] b1 = this.encodeNetbiosName("*SMBSERVER");
            out.writeUInt8(32, "USHORT", "CalledName Length");
            out.writeBytes(b1, 0, b1.length, "Called Name (*SMBSERVER)");
            out.writeUInt8(0, "UCHAR", "Terminator");
            String userName = AuthInfo.getLocalName();
            byte[] b2 = this.encodeNetbiosName(userName);
            out.writeUInt8(32, "USHORT", "Calling Name Length");
            out.writeBytes(b2, 0, b2.length, "Calling Name (" + userName + ")");
            out.writeUInt8(0, "UCHAR", "Terminator");
            out.endDump();
            byte[] data = out.toByteArray();
            this.fixPacketLength(data);
            if (this.debugStream != null) {
               NDRStream.dump(data, data.length, this.debugStream);
            }

            this.socket.getOutputStream().write(data);
            NdrReader in = new NdrReader(false, this.socket.getInputStream(), this.debugStream);
            in.beginDump("SS: Session Response");
            in.beginDump("NBT Header");
            int nbtResponseType = in.readByte("UCHAR", "Packet type");
            in.readByte("UCHAR", "Packet flags");
            in.readShort("Short", "Packet Length");
            in.endDump();
            in.endDump();
            // Only reply type 130 is accepted; masking with 255 makes the comparison work whether
            // or not readByte sign-extends.
            if ((nbtResponseType & 255) != 130) {
               throw new IOException(JcomMessages.translate(JcomMessages.NBT_SESSION_REQUEST_FAILED, Integer.toString(nbtResponseType)));
            } else {
               // Locking on this class object keeps concurrent constructors from drawing the same
               // nextId value.
               synchronized(ntlmClass == null ? (ntlmClass = loadClass("com.bea.jcom.NTLMAuthenticate")) : ntlmClass) {
                  this.sequence = (short)((int)nextId++);
               }

            }
         } catch (IOException e) {
            this.close();
            throw e;
         }
      }
   }

   /**
    * Must follow a successful constructor on the same socket; the returned 8-byte challenge is
    * what validate feeds to the LM and NT response calculations.
    */
   byte[] negotiate() throws IOException {
      NdrWriter out = new NdrWriter(false, this.debugStream);
      out.beginDump("C negotiate");
      this.writeNbtHeader(out, 0);
      this.writeSmbHeader(out, 114, 0, 0, 0, 1537, 0);
      out.writeUInt8(0, "UCHAR", "WordCount");
      out.writeInt16(12, "USHORT", "ByteCount");
      out.writeStringBytes("", "Dialect");
      out.endDump();
      byte[] data = out.toByteArray();
      this.fixPacketLength(data);
      if (this.debugStream != null) {
         NDRStream.dump(data, data.length, this.debugStream);
      }

      this.socket.getOutputStream().write(data);
      this.socket.getOutputStream().flush();
      NdrReader in = new NdrReader(false, this.socket.getInputStream(), this.debugStream);
      in.beginDump("R negotiate");
      in.beginDump("NBT Header");
      int nbtResponseType = in.readByte("UCHAR", "Packet type");
      in.readByte("UCHAR", "Packet flags");
      in.readShort("Short", "Packet Length");
      in.endDump();
      // Any NBT type other than 0, the session message type, ends the exchange with an
      // IOException.
      if (nbtResponseType != 0) {
         throw new IOException(JcomMessages.translate(JcomMessages.NEGOTIATE_REQUEST_FAILED, nbtResponseType));
      } else {
         in.setTracing(true);
         int smbCode = in.readByte("UCHAR", "Protocol Start");
         String smbProto = in.readByteString(3, "Protocol");
         // writeSmbHeader sends the protocol byte as 255, and here the reply's first byte must
         // read back as -1, so readByte returns it signed.
         if (smbCode != -1 || !smbProto.equals("")) {
            throw new IOException(JcomMessages.translate(JcomMessages.INVALID_RESPONSE_TO_NEGOTIATE_REQUEST, Integer.toString(smbCode), smbProto));
         } else {
            in.readByte("UCHAR", "Command Code");
            in.readUInt32("ULONG", "Status");
            in.readByte("UCHAR", "Flags");
            in.readShort("USHORT", "Flags2");
            in.readBytes(new byte[12], "Padding");
            in.readShort("USHORT", "");
            in.readShort("USHORT", "Pid");
            in.readShort("USHORT", "Uid");
            in.readShort("USHORT", "Mid");
            in.readByte("UCHAR", "WordCount");
            in.readShort("USHORT", "DialectIndex");
            in.readByte("USMALL", "SecurityMode");
            in.readShort("USHORT", "MaxMpxCount");
            in.readShort("USHORT", "MaxNumberVcs");
            in.readInt("ULONG", "MaxBufferSize");
            in.readInt("ULONG", "MaxRawSize");
            in.readInt("ULONG", "SessionKey");
            in.readInt("ULONG", "Capabilities");
            in.readInt("ULONG", "SystemTimeLow");
            in.readInt("ULONG", "SystemTimeHigh");
            in.readShort("USHORT", "ServerTimeZone");
            in.readByte("USMALL", "EncryptionKeyLength");
            int dataBytes = in.readShort("USHORT", "ByteCount");
            // end marks where the byte data finishes, so whatever follows the key and domain is
            // consumed and the dump stays aligned.
            int end = in.getPosition() + dataBytes;
            byte[] hash = new byte[8];
            // The key is always read as 8 bytes, whatever EncryptionKeyLength says.
            in.readBytes(hash, "EncryptionKey");
            // For example ByteCount 20 leaves 12 bytes after the key, read as a nul-terminated
            // domain; ByteCount 8 leaves domain null.
            if (dataBytes > 8) {
               this.domain = in.readNulString("domain");
            }

            in.readBytes(new byte[end - in.getPosition()], "remaining");
            Log.log(3, "Challenge domain is " + this.domain);
            in.endDump();
            if (Log.enabled) {
               ++Dispatch.state;
            }

            return hash;
         }
      }
   }

   /**
    * Errors from closing are swallowed and the field is cleared, so validate's close after
    * sessionSetup has nothing left to do.
    */
   synchronized void close() {
      if (this.socket != null) {
         try {
            this.socket.close();
         } catch (IOException ignored) {
         }

         this.socket = null;
      }

   }

   /**
    * Returns true only when the reply status is 0 and false for any other status; a reply without
    * the SMB marker throws. The finally block closes and clears the socket in every case, so no
    * request can follow on this instance.
    */
   synchronized boolean sessionSetup(String domain, String account, byte[] caseInsensitivePassword, byte[] ntPassword) throws IOException {
      try {
         NdrWriter out = new NdrWriter(false, this.debugStream);
         out.beginDump("C session setup & X");
         this.writeNbtHeader(out, 0);
         this.writeSmbHeader(out, 115, 0, 0, 0, 1537, 16);
         out.writeUInt8(13, "UCHAR", "WordCount");
         out.beginDump("Word Parameters");
         out.writeUInt8(255, "UCHAR", "AndXCommand");
         out.writeUInt8(0, "UCHAR", "AndXReserved");
         out.writeInt16(144, "USHORT", "AndXAndXOffsetReserved");
         out.writeInt16(2920, "USHORT", "MaxBufferSize");
         out.writeInt16(50, "USHORT", "MaxMpxCount");
         out.writeInt16(1, "USHORT", "VcNumber");
         out.writeInt32(0, "ULONG", "SessionKey");
         // These two lengths tell the server where the first response ends and the second begins
         // in the byte data.
         out.writeInt16(caseInsensitivePassword.length, "USHORT", "CaseInsensitivePasswordLength");
         out.writeInt16(ntPassword.length, "USHORT", "CaseSensitivePasswordLength");
         out.writeInt32(0, "ULONG", "Reserved");
         out.writeInt32(5, "ULONG", "Capabilities");
         out.endDump();
         out.writeInt16(0, "USHORT", "ByteCount (filled in later)");
         // Everything written after this position is counted into the ByteCount patched later.
         int byteDataStart = out.getPosition();
         out.beginDump("Byte Parameters");
         out.writeBytes(caseInsensitivePassword, 0, caseInsensitivePassword.length, "CaseInsensitivePassword");
         out.writeBytes(ntPassword, 0, ntPassword.length, "CaseSensitivePassword");
         out.writeStringBytes(account + "", "AccountName");
         // A null or empty domain is sent as "?".
         if (domain == null || domain.length() == 0) {
            domain = "?";
         }

         out.writeStringBytes(domain + "", "PrimaryDomain");
         out.writeStringBytes("", "NativeOS");
         out.writeStringBytes("", "");
         out.endDump();
         out.endDump();
         byte[] data = out.toByteArray();
         // Both patches work on the finished array and touch different bytes: word count and
         // ByteCount here, then the NBT length.
         this.writeSecurityBuffer(data, 13, data.length - byteDataStart);
         this.fixPacketLength(data);
         if (this.debugStream != null) {
            NDRStream.dump(data, data.length, this.debugStream);
         }

         this.socket.getOutputStream().write(data);
         this.socket.getOutputStream().flush();
         NdrReader in = new NdrReader(false, this.socket.getInputStream(), this.debugStream);
         in.beginDump("R Session Setup");
         in.beginDump("NBT Header");
         in.readByte("UCHAR", "Packet type");
         in.readByte("UCHAR", "Packet flags");
         in.readShort("Short", "Packet Length");
         in.endDump();
         int smbCode = in.readByte("UCHAR", "Protocol Start");
         String smbProto = in.readByteString(3, "Protocol");
         if (smbCode == -1 && smbProto.equals("")) {
            in.readByte("UCHAR", "Command Code");
            long serverStatus = in.readUInt32("ULONG", "Status");
            if (serverStatus == 0L) {
               return true;
            } else {
               return false;
            }
         } else {
            throw new IOException(JcomMessages.translate(JcomMessages.INVALID_RESPONSE_TO_NEGOTIATE_REQUEST, Integer.toString(smbCode), smbProto));
         }
      } finally {
         this.socket.close();
         this.socket = null;
      }
   }

   /**
    * Returns normally only when the server accepts the account. Rejected credentials raise
    * SecurityException, a verifier that cannot compute responses raises RuntimeException, and
    * connection or protocol failures raise IOException.
    */
   public static void validate(String host, String domain, String account, String password) throws IOException {
      NTLMAuthenticate ntlm = new NTLMAuthenticate(host);
      // The socket is closed whichever way the check ends.
      try {
         byte[] mhash = ntlm.negotiate();
         Log.log(3, "Got hash");
         AuthInfo info = new AuthInfo(domain, account, password);
         AuthVerifier vp = AuthVerifier.create(info);
         if (vp instanceof AuthProvider) {
            AuthProvider p = (AuthProvider)vp;
            // Both responses are computed from the same challenge that negotiate returned.
            boolean success = ntlm.sessionSetup(domain, account, p.lmResponse(mhash), p.ntResponse(mhash));
            if (!success) {
               throw new SecurityException(JcomMessages.DOMAIN_USER_PASSWORD_INCORRECT);
            }
         } else {
            throw new RuntimeException(JcomMessages.UNABLE_TO_ESTABLISH_PURE_AUTH);
         }
      } finally {
         ntlm.close();
      }
   }

   /**
    * Turns a missing class into the unchecked NoClassDefFoundError, so the lazy class lookups in
    * field initializers need no checked-exception handling.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
