package com.bea.java2com;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A 16-byte message digest (MD5) of the bytes given to update since init. */
class ByteDigest {
  private MessageDigest md;

  /**
   * Must run before update or digest, which use md.
   */
  void init() {
    try {
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Adds the first len bytes of b. */
  void update(byte[] b, int len) {
    md.update(b, 0, len);
  }

  /**
   * MessageDigest.digest resets the state, so a second digest without init covers only bytes added
   * since.
   */
  byte[] digest() {
    return md.digest();
  }
}
