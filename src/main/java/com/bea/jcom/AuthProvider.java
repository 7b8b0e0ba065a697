/*
 * Builds the client side of an NTLM exchange carried in RPC authentication data. writeNegotiate
 * emits the first message. readChallenge parses the server's reply and stores its 8-byte challenge
 * and string-width flag. writeAuthenticate combines those stored values with the keys from
 * authInfo to emit the third message, so readChallenge has to run before it. Each response is 24
 * bytes, made by three DES encryptions of the challenge under consecutive 7-byte slices of a
 * zero-padded key, or is empty when authInfo has no key of that kind.
 */
package com.bea.jcom;

import com.bea.spi.DES;
import com.bea.spi.Manager;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class AuthProvider extends AuthVerifier { 
  /**
   * Set by readChallenge to whether the challenge flags have the 0x0002 bit; when true,
   * writeAuthenticate sends domain and user one byte per character, otherwise as two-byte
   * characters.
   */
  private boolean unicode;
  /**
   * The 8 bytes read from the challenge message; null until readChallenge runs.
   */
  private byte[] challenge;
  private String challengeDomain;
  String targetName;

  /**
   * Source of domain, user and the LM and NT keys; equals and hashCode are based on it.
   */
  private AuthInfo authInfo;

  private static final long FLAG_UNICODE_BIT     = 0x0001;
  private static final long FLAG_OEM_BIT         = 0x0002;
  static final long         MESSAGE_TYPE_AUTHENTICATE = 0x03L;
  static final long         MESSAGE_TYPE_NEGOTIATE = 0x01L;
  static final long         MESSAGE_TYPE_CHALLENGE = 0x02L;
  static final long         FLAG_REQUEST_TARGET    = 0x0004L;
  private static final long FLAG_SEAL              = 0x0010L;
  private static final long FLAG_SIGN              = 0x0020L;
  private static final long FLAG_LM_KEY            = 0x0040L;
  private static final long FLAG_NTLM              = 0x0080L;
  private static final long FLAG_ANONYMOUS         = 0x0100L;
  private static final long FLAG_DOMAIN_SUPPLIED   = 0x0200L;
  static final long              FLAG_WORKSTATION_SUPPLIED = 0x1000L;
  static final long              FLAG_LOCAL_CALL           = 0x2000L;
  private static final long FLAG_ALWAYS_SIGN       = 0x4000L;
  private static final long FLAG_TARGET_TYPE_DOMAIN= 0x8000L;
  static final long         FLAG_TARGET_TYPE_SERVER= 0x10000L;
  

    
    /**
     * Returns the 24-byte DES response to challenge under the LM key, or an empty array when
     * authInfo has no LM key; ntResponse below does the same with the NT key.
     */
    byte[] lmResponse(byte[] challenge) {
      byte[] lmKey = authInfo.getLmKey();
      return lmKey == null ? new byte[0] : desResponse(challenge, lmKey);
    }
    
    byte[] ntResponse(byte[] challenge) {
      byte[] ntKey = authInfo.getNtKey();
      return ntKey == null ? new byte[0] : desResponse(challenge, ntKey);
    }
    
    void readChallenge(NdrReader reader) throws IOException {
      reader.beginDump("u_int8  [size_is(auth_length)] auth_value[] NTLM Zone");
      reader.readByteString(7, "Signature");
      reader.align(4);
      reader.readUInt32("u_int32", "MessageType (should be CHALLENGE = 2");
      int domainLength = reader.readUShort("u_int16", "domain length");
      reader.readUShort("u_int16", "max domain length");
      reader.readUInt32("u_int32", "domain offset");
      // Only the 0x0002 bit is kept from the flag word, whatever the 0x0001 bit says.
      unicode = ((reader.readUInt32("u_int32", "Negociate Flags") & FLAG_OEM_BIT) != 0);
      challenge = new byte[8];
      reader.readBytes(challenge, "challenge");
      // The domain offset read above is not used for positioning: domainLength bytes are taken
      // directly after the challenge.
      challengeDomain = reader.readByteString(domainLength, "domain");
      reader.endDump();
    }

    void writeAuthenticate(NdrWriter writer) throws IOException {
      byte[] lmKey = authInfo.getLmKey();
      byte[] ntKey = authInfo.getNtKey();
      // A missing key gives a zero-length response, which also makes its length words below 0.
      byte[] lmResponse = ((lmKey==null) ? new byte[0] :desResponse(challenge, lmKey));
      byte[] ntResponse = ((ntKey==null) ? new byte[0] :desResponse(challenge, ntKey));
      String domain = authInfo.getDomain();
      String user = authInfo.getUser();
      String host = AuthInfo.getHostName();
      writer.beginDump("u_int8  [size_is(auth_length)] auth_value[] NTLM Zone");
    
      // 64 = 8 signature + 4 type + 6 descriptors of 8 + 4 flags. Payloads follow in the order
      // domain, user, host, NT, LM. For example, with unicode false a 2-character domain takes 4
      // bytes so the user starts at 68, and a 3-character user takes 6, putting the host at 74.
      int offset = 64;
      int domainOffset = offset;
      offset += (unicode ? domain.length() : (2 * domain.length()));
      int userOffset = offset;
      // With unicode true the domain and user are written one byte per character, otherwise two,
      // as the flags below say. Their length words must agree with this.
      offset += (unicode ? user.length() : (2 * user.length()));
      int hostOffset = offset;
      // The host is always counted and sent as two-byte characters, whatever the unicode field
      // says.
      offset += (2 * host.length());
      int ntOffset = offset;
      offset += ntResponse.length;
      int lmOffset = offset;
      offset += lmResponse.length;
      // No session key is sent: its length words are 0 and its offset points just past the last
      // payload.
      int sessionKeyOffset = offset;
      writer.writeStringBytes("NTLMSSP", "Signature");
      writer.writeSmallInt(0, "u_int8", "sig terminator");
      writer.writeUInt32(MESSAGE_TYPE_AUTHENTICATE, "u_int32", "MessageType (NTLM_MESSAGE_TYPE_AUTHENTICATE)");  
      // The first response descriptor and the first payload carry ntResponse and the second
      // lmResponse, matching ntOffset coming before lmOffset above.
      writer.writeWord(ntResponse.length, "u_int16", "LM response length?");
      writer.writeWord(ntResponse.length, "u_int16", "LM response length?");
      writer.writeUInt32(ntOffset, "u_int32", "LM Response offset");
      writer.writeWord(lmResponse.length, "u_int16", "NT response length?");
      writer.writeWord(lmResponse.length, "u_int16", "NT response length?");
      writer.writeUInt32(lmOffset, "u_int32", "NT Response offset");
      writer.writeWord((unicode ? domain.length() : 2 * domain.length()), "u_int16", "domain length?");
      writer.writeWord((unicode ? domain.length() : 2 * domain.length()), "u_int16", "domain length?");
      writer.writeUInt32(domainOffset, "u_int32", "Domain offset");
      writer.writeWord((unicode ? user.length() : 2 * user.length()), "u_int16", "user length?");
      writer.writeWord((unicode ? user.length() : 2*user.length()), "u_int16", "user length?");
      writer.writeUInt32(userOffset, "u_int32", "User offset");
      writer.writeWord(host.length() * 2, "u_int16", "host length?");
      writer.writeWord(host.length() * 2, "u_int16", "host length?");
      writer.writeUInt32(hostOffset, "u_int32", "Host offset");
      writer.writeWord(0, "u_int16", "SessionKey length");
      writer.writeWord(0, "u_int16", "SessionKey length");
      writer.writeUInt32(sessionKeyOffset, "u_int32", "SessionKey offset");
      // Flags declare a domain target and a supplied domain, plus the 0x0002 bit when unicode is
      // true or the 0x0001 bit otherwise, telling the peer how the domain and user bytes are
      // encoded.
      writer.writeUInt32((FLAG_TARGET_TYPE_DOMAIN | FLAG_DOMAIN_SUPPLIED) | (unicode ? FLAG_OEM_BIT : FLAG_UNICODE_BIT), "u_int32", "NegotiateFlags");
      if (unicode) {
        writer.writeStringBytes(domain, "domain");
        writer.writeStringBytes(user, "user");
      } else {
        writer.writeUnicodeString(domain, "domain");
        writer.writeUnicodeString(user, "user");
      }  
      writer.writeUnicodeString(host, "host");
      writer.writeBytes(ntResponse, 0, ntResponse.length, "LM response");
      writer.writeBytes(lmResponse, 0, lmResponse.length, "NT Response");
      writer.endDump();
    }

    /**
     * Pads key with zeros to 21 bytes and encrypts data three times, with key bytes 0-6, 7-13 and
     * 14-20, joining the 8-byte results into 24 bytes. A 16-byte key leaves the third slice as 2
     * key bytes followed by 5 zeros. A key longer than 21 bytes makes the arraycopy throw.
     */
    private byte[] desResponse(byte[] data, byte[] key) {
      byte[] keyBuffer = new byte[21];
      System.arraycopy(key, 0, keyBuffer, 0, key.length);
      byte[] r1 = desEncryptBlock(data, keyBuffer, 0);
      byte[] r2 = desEncryptBlock(data, keyBuffer, 7);
      byte[] r3 = desEncryptBlock(data, keyBuffer, 14);
      byte[] result = new byte[24];
      System.arraycopy(r1, 0, result, 0, r1.length);
      System.arraycopy(r2, 0, result, 8, r1.length);
      System.arraycopy(r3, 0, result, 16, r1.length);
      return result;
    }

    /**
     * Encrypts one 8-byte block with DES under the 7 key bytes starting at ofs, spreading their 56
     * bits over 8 bytes of 7 bits each, high bits first. For example, key bytes 01 00 00 00 00 00
     * 00 give buff8[1] = 0x40, which the shift below turns into 0x80, with every other byte 0. The
     * DES implementation is looked up through Manager on each call.
     */
    static byte[] desEncryptBlock(byte[] data, byte[] key,
                                        int ofs) {
      int[] schedule = new int[32];
      byte[] result = new byte[8];
      byte[] buff8 = new byte[8];
      int[] key8 = new int[7];
      // key must hold at least ofs + 7 bytes; desResponse ensures this with its 21-byte buffer.
      ByteArrayInputStream s = new ByteArrayInputStream(key, ofs, 7);
      for (int i = 0; i < key8.length; ++i) {
        key8[i] = s.read();
      }
      buff8[0] = (byte)((key8[0] >> 1));
      buff8[1] = (byte)(((key8[0] & 0x0001) << 6 & 0xff)
                        | (key8[1] >> 2));
      buff8[2] = (byte)(((key8[1] & 0x0003) << 5 & 0xff)
                        | (key8[2] >> 3));
      buff8[3] = (byte)(((key8[2] & 0x0007) << 4 & 0xff)
                        | (key8[3] >> 4));
      buff8[4] = (byte)(((key8[3] & 0x000f) << 3 & 0xff)
                        | (key8[4] >> 5));
      buff8[5] = (byte)(((key8[4] & 0x001f) << 2 & 0xff)
                        | (key8[5] >> 6));
      buff8[6] = (byte)(((key8[5] & 0x003f) << 1 & 0xff)
                        | (key8[6] >> 7));
      buff8[7] = (byte)(key8[6] & 0x7f);

      // Move the 7 key bits of each byte up, leaving the low bit for parity
      for (int i = 0; i < 8; ++i) {
        buff8[i] <<= 1;
      }
      DES des = (DES) Manager.get(AuthProvider.class, DES.class);
      if (des == null) {
        // Without a registered DES provider no response can be computed, so the call fails with an
        // unchecked exception.
        throw new RuntimeException(JcomMessages.NO_SPI_DES);
      }
      des.setKey(buff8, schedule);
      des.ecbEncrypt(data, result, schedule);
      return result;
    }

  void release() {}

  public String toString() {
    return authInfo + "";
  }

  /**
   * Two providers are equal when both have a null authInfo, or when this authInfo equals the
   * other's.
   */
  public boolean equals(Object o) {
    if (!(o instanceof AuthProvider)) { return false; }
    AuthProvider other = (AuthProvider)o;
    return ((other.authInfo == null) && (authInfo == null) ) ? true :
      authInfo.equals(other.authInfo);
  }
  public int hashCode() {
    return authInfo.hashCode();
  }

  AuthInfo getAuthInfo() { 
    return authInfo;
  }

  AuthProvider(AuthInfo authInfo) {

    this.authInfo = authInfo;
    
  }

    /**
     * The fixed part is 32 bytes (8 signature, 4 type, 4 flags and two 8-byte descriptors), so the
     * host payload starts at 32 and the domain follows it; with host "PC1" the domain offset is
     * 35. Both are written one byte per character, and the domain descriptor comes before the host
     * descriptor even though the host bytes come first.
     */
    void writeNegotiate(NdrWriter writer) throws IOException {
      writer.beginDump("u_int8  [size_is(auth_length)] auth_value[] NTLM Zone");
      String domain = authInfo.getDomain();
      String host = AuthInfo.getHostName();

     
      writer.writeStringBytes("NTLMSSP", "Signature");
      writer.writeSmallInt(0, "u_int8", "sig terminator");
      writer.writeUInt32(1, "u_int32", "MessageType = NTLM_MESSAGE_TYPE_NEGOCIATE");
      writer.writeUInt32(FLAG_TARGET_TYPE_DOMAIN |
                       FLAG_LOCAL_CALL |
                       FLAG_WORKSTATION_SUPPLIED |
                       FLAG_DOMAIN_SUPPLIED |
                       FLAG_OEM_BIT |
                       FLAG_UNICODE_BIT, "u_int32", "NegotiateFlags = NtLmNegotiate");
      writer.writeWord(domain.length(), "u_int16", "Domain length");
      writer.writeWord(domain.length(), "u_int16", "Domain length");
      writer.writeUInt32(32 + host.length(), "u_int32", "Domain Offset");
      writer.writeWord(host.length(), "u_int16", "Host length");
      writer.writeWord(host.length(), "u_int16", "Host length");
      writer.writeUInt32(32, "u_int32", "Host Offset");
      writer.writeStringBytes(host, "Host");
      writer.writeStringBytes(domain, "Domain");
      writer.endDump();
    }

    int getFlags() {
      return authInfo.getFlags();
    }

}
