/*
 * Holds a DCE UUID as its four fields. It can be made at random, parsed from text or read off an
 * NDR stream, and it is written back the same way. Equality and hashing compare every field, so a
 * Uuid works as a Hashtable key, as StructDesc's byIid table uses it.
 */
package com.bea.jcom;

import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;

/**
 * A DCE UUID (GUID). On the wire it is Data1 (u32), Data2 (u16), Data3 (u16) in the stream's byte
 * order, then the 8 bytes of Data4 as they are; its text is the canonical 8-4-4-4-12 form.
 */
public final class Uuid implements Serializable {
  private static final SecureRandom random = new SecureRandom();

  private final long data1;
  private final int data2;
  private final int data3;
  private final byte[] data4 = new byte[8];

  /** A new random (version 4) id. */
  public Uuid() {
    byte[] b = new byte[16];
    random.nextBytes(b);
    // Forces version 4 into the high nibble of byte 6: for example, 0xA7 becomes 0x47.
    b[6] = (byte) ((b[6] & 0x0F) | 0x40);
    // Forces the variant bits 10 into the top of byte 8: for example, 0xF3 becomes 0xB3.
    b[8] = (byte) ((b[8] & 0x3F) | 0x80);
    // Bytes 0 to 3 are read big-endian, and the 0xFFL mask makes the top shift happen in long, so
    // data1 is never negative.
    data1 = ((b[0] & 0xFFL) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    data2 = ((b[4] & 0xFF) << 8) | (b[5] & 0xFF);
    data3 = ((b[6] & 0xFF) << 8) | (b[7] & 0xFF);
    System.arraycopy(b, 8, data4, 0, 8);
  }

  /** Parses the 8-4-4-4-12 text, in either case, with or without braces. */
  public Uuid(String text) {
    String s = text.trim();
    if (s.startsWith("{") && s.endsWith("}")) {
      s = s.substring(1, s.length() - 1);
    }
    // Only the exact 36-character shape with dashes at 8, 13, 18 and 23 passes this check; the
    // parse calls below reject non-hex digits with NumberFormatException, itself an
    // IllegalArgumentException.
    if (s.length() != 36 || s.charAt(8) != '-' || s.charAt(13) != '-' || s.charAt(18) != '-'
        || s.charAt(23) != '-') {
      throw new IllegalArgumentException(text);
    }
    data1 = Long.parseLong(s.substring(0, 8), 16);
    data2 = Integer.parseInt(s.substring(9, 13), 16);
    data3 = Integer.parseInt(s.substring(14, 18), 16);
    // Joins the fourth and fifth groups into the 16 hex digits of Data4: for example, 89ab and
    // cdef01234567 give the bytes 89 ab cd ef 01 23 45 67.
    String rest = s.substring(19, 23) + s.substring(24);
    for (int i = 0; i < 8; i++) {
      data4[i] = (byte) Integer.parseInt(rest.substring(2 * i, 2 * i + 2), 16);
    }
  }

  Uuid(NdrReader in) throws IOException {
    data1 = in.readUInt32(null, null);
    data2 = in.readUShort(null, null);
    data3 = in.readUShort(null, null);
    in.readBytes(data4, null);
  }

  /**
   * Must mirror the reading constructor field for field, with Data2 and Data3 as 16-bit values, or
   * an id read back would not be equal.
   */
  void writeTo(NdrWriter out) throws IOException {
    out.writeUInt32(data1, null, null);
    out.writeInt16(data2, null, null);
    out.writeInt16(data3, null, null);
    out.writeBytes(data4, 0, 8, null);
  }

  public boolean equals(Object o) {
    if (!(o instanceof Uuid)) {
      return false;
    }
    Uuid u = (Uuid) o;
    return data1 == u.data1 && data2 == u.data2 && data3 == u.data3
        && java.util.Arrays.equals(data4, u.data4);
  }

  public int hashCode() {
    return (int) data1 ^ (data2 << 16) ^ data3 ^ java.util.Arrays.hashCode(data4);
  }

  public String toString() {
    StringBuffer s = new StringBuffer(36);
    s.append(hex(data1, 8)).append('-').append(hex(data2, 4)).append('-').append(hex(data3, 4)).append('-');
    for (int i = 0; i < 8; i++) {
      // A dash after the first two Data4 bytes gives the 4-12 split of the last two groups.
      if (i == 2) {
        s.append('-');
      }
      s.append(hex(data4[i] & 0xFF, 2));
    }
    return s.toString();
  }

  private static String hex(long value, int digits) {
    String h = Long.toHexString(value);
    // Left-pads with zeros to the digit count; Data4 bytes arrive masked to 0-255, so a byte of -1
    // prints as ff and not as a sign-extended value.
    return "00000000".substring(0, digits - h.length()) + h;
  }
}
