package com.bea.jcom;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * A caller's identity: the domain, user and password a client authenticates with (giving the LM
 * and NT keys that answer an NTLM challenge), or the domain and user a server recorded.
 */
public class AuthInfo {
  private final String domain;
  private final String user;
  private final String password;
  private final boolean authenticated;

  public AuthInfo(String domain, String user, String password) {
    this.domain = domain;
    this.user = user;
    this.password = password;
    // A client credential is never marked authenticated; only the package constructor sets that.
    this.authenticated = false;
  }

  AuthInfo(String domain, String user, boolean authenticated) {
    this.domain = domain;
    this.user = user;
    // Without a password getLmKey and getNtKey return null, so a recorded identity can't answer a
    // challenge.
    this.password = null;
    this.authenticated = authenticated;
  }

  public String getDomain() {
    return domain;
  }

  public String getUser() {
    return user;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }

  /** No flags are kept for a credential. */
  int getFlags() {
    // Always 0.
    return 0;
  }

  /** The LM one-way function: the upper-cased password, as two DES keys, encrypts "KGS!@#$%". */
  byte[] getLmKey() {
    if (password == null) {
      return null;
    }
    // The password is cut or zero-padded to exactly 14 bytes. Characters outside ISO-8859-1 become
    // '?'.
    byte[] pw = new byte[14];
    byte[] upper = password.toUpperCase().getBytes(StandardCharsets.ISO_8859_1);
    System.arraycopy(upper, 0, pw, 0, Math.min(14, upper.length));
    byte[] magic = "KGS!@#$%".getBytes(StandardCharsets.US_ASCII);
    byte[] key = new byte[16];
    // The halves at offsets 0 and 7 each give 8 bytes of the 16-byte key.
    System.arraycopy(AuthProvider.desEncryptBlock(magic, pw, 0), 0, key, 0, 8);
    System.arraycopy(AuthProvider.desEncryptBlock(magic, pw, 7), 0, key, 8, 8);
    return key;
  }

  /** The NT one-way function: MD4 of the password in UTF-16LE. */
  byte[] getNtKey() {
    if (password == null) {
      return null;
    }
    byte[] pw = password.getBytes(StandardCharsets.UTF_16LE);
    MD4Digest md4 = new MD4Digest();
    md4.update(pw, 0, pw.length);
    byte[] key = new byte[16];
    md4.doFinal(key, 0);
    return key;
  }

  /** The workstation name sent in NTLM messages. */
  static String getHostName() {
    try {
      // Only the first label, upper-cased: "build01.example.org" gives "BUILD01".
      String name = InetAddress.getLocalHost().getHostName();
      int dot = name.indexOf('.');
      return (dot < 0 ? name : name.substring(0, dot)).toUpperCase();
    } catch (java.io.IOException e) {
      // Also used when the local name can't be resolved (UnknownHostException is an IOException).
      return "LOCALHOST";
    }
  }

  /** The NetBIOS name this host calls from. */
  static String getLocalName() {
    return getHostName();
  }

  public boolean equals(Object o) {
    if (!(o instanceof AuthInfo)) {
      return false;
    }
    AuthInfo a = (AuthInfo) o;
    return java.util.Objects.equals(domain, a.domain) && java.util.Objects.equals(user, a.user)
        && java.util.Objects.equals(password, a.password) && authenticated == a.authenticated;
  }

  public int hashCode() {
    // authenticated is left out. Objects equal by equals still hash alike.
    return java.util.Objects.hash(domain, user, password);
  }

  public String toString() {
    return domain + "\\" + user;
  }
}
