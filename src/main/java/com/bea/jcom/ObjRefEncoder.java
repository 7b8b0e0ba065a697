package com.bea.jcom;

import java.util.Base64;

/** The text of an objref: moniker, between "objref:" and ":": the OBJREF's bytes in Base64. */
final class ObjRefEncoder {
  private ObjRefEncoder() {
  }

  static String encode(byte[] objRef) {
    return Base64.getEncoder().encodeToString(objRef);
  }

  static byte[] decode(String text) {
    // Standard Base64 alphabet; text that isn't valid Base64 throws IllegalArgumentException.
    return Base64.getDecoder().decode(text);
  }
}
