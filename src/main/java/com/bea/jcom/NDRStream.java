package com.bea.jcom;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.TimeZone;

/**
 * State and helpers shared by NdrReader and NdrWriter: byte order (true is little-endian, NDR
 * drep 0x10), the position that alignment counts from, and the trace written to protocolStream.
 */
abstract class NDRStream {
  /** OLE Automation dates count days from 1899-12-30; that day is 25569 days before 1970-01-01. */
  private static final double OLE_EPOCH_DAYS = 25569.0;
  private static final double MILLIS_PER_DAY = 86400000.0;

  boolean littleEndian;
  int position;
  boolean alignEnabled;
  boolean dumpEnabled;
  PrintStream protocolStream;
  Object sharedState;
  private int depth;

  NDRStream(boolean littleEndian, PrintStream protocolStream) {
    this.littleEndian = littleEndian;
    this.protocolStream = protocolStream;
    // Tracing starts on exactly when a trace stream is given.
    this.dumpEnabled = protocolStream != null;
  }

  /**
   * Despite the name, true selects little-endian.
   */
  void setBigEndian(boolean littleEndian) {
    this.littleEndian = littleEndian;
  }

  void setTracing(boolean on) {
    dumpEnabled = on && protocolStream != null;
  }

  void enableAlignment(boolean on) {
    alignEnabled = on;
  }

  int getPosition() {
    return position;
  }

  /** Moves the position that alignment counts from, without reading or writing. */
  void setPosition(int position) {
    this.position = position;
  }

  /** Counts alignment from here on, switched on or off. */
  void resetAlignment(boolean on) {
    position = 0;
    alignEnabled = on;
  }

  /** The bytes needed to bring the position to a multiple of a. */
  int paddingFor(int a) {
    // The outer % turns a full step into 0: at position 13 with a = 8 this is 3, at 16 it is 0.
    return (a - position % a) % a;
  }

  void beginDump(String what) {
    if (dumpEnabled) {
      trace(what + " {");
      depth++;
    }
  }

  void endDump() {
    if (dumpEnabled) {
      // Math.max keeps the indent at zero or more when endDump is called more often than
      // beginDump.
      depth = Math.max(0, depth - 1);
      trace("}");
    }
  }

  void dumpInt(String type, String name, int value) {
    if (dumpEnabled) {
      dumpString(type, name, value + " (0x" + Integer.toHexString(value) + ")");
    }
  }

  void dumpLong(String type, String name, long value) {
    if (dumpEnabled) {
      dumpString(type, name, value + " (0x" + Long.toHexString(value) + ")");
    }
  }

  void dumpBytes(String type, String name, byte[] value) {
    if (!dumpEnabled) {
      return;
    }
    StringBuffer hex = new StringBuffer();
    for (int i = 0; i < value.length; i++) {
      // OR-ing 0x100 and dropping the first digit gives two hex digits with a leading zero: 0x0a
      // becomes "10a", then "0a".
      hex.append(Integer.toHexString(0x100 | (value[i] & 0xFF)).substring(1)).append(' ');
    }
    dumpString(type, name, hex.toString().trim());
  }

  void dumpString(String type, String name, String value) {
    if (dumpEnabled) {
      trace("[" + position + "] " + (type == null ? "" : type + " ") + (name == null ? "" : name) + " = " + value);
    }
  }

  /** Traces a finished PDU. */
  void dump(byte[] pdu) {
    if (dumpEnabled) {
      dump(pdu, pdu.length, protocolStream);
    }
  }

  private void trace(String line) {
    StringBuffer indent = new StringBuffer();
    for (int i = 0; i < depth; i++) {
      indent.append("  ");
    }
    protocolStream.println(indent + line);
  }

  /** Hex dump of the first len bytes, sixteen to a line. */
  static void dump(byte[] data, int len, PrintStream out) {
    if (out == null) {
      return;
    }
    for (int i = 0; i < len; i += 16) {
      // The same trick gives a four-digit offset: 16 becomes "10010", then "0010".
      StringBuffer line = new StringBuffer(Integer.toHexString(0x10000 | i).substring(1)).append(": ");
      for (int j = i; j < i + 16 && j < len; j++) {
        line.append(Integer.toHexString(0x100 | (data[j] & 0xFF)).substring(1)).append(' ');
      }
      out.println(line);
    }
  }

  /** An OLE Automation date: days since 1899-12-30 in local time, the fraction being the time of day. */
  double javaDateToComDate(Date date) {
    long ms = date.getTime();
    // Shifts UTC milliseconds to local wall time before counting days, so midnight local time on
    // 1970-01-01 gives exactly 25569.0.
    return (ms + TimeZone.getDefault().getOffset(ms)) / MILLIS_PER_DAY + OLE_EPOCH_DAYS;
  }

  static Date comDateToJavaDate(double comDate) {
    // Reverses javaDateToComDate: rounds to a whole millisecond, then takes off the zone offset.
    long local = Math.round((comDate - OLE_EPOCH_DAYS) * MILLIS_PER_DAY);
    return new Date(local - TimeZone.getDefault().getOffset(local));
  }

  /** A DECIMAL's 96-bit magnitude (hi32, then lo64 unsigned) scaled down by scale; sign 0x80 negates. */
  BigDecimal toBigDecimal(int scale, int sign, long hi32, long lo64) {
    // lo64 is signed in Java; shifting it right unsigned, back left and OR-ing in the low bit
    // reads it as unsigned, so -1 counts as 2^64 - 1.
    BigInteger magnitude = BigInteger.valueOf(hi32 & 0xFFFFFFFFL).shiftLeft(64)
        .or(BigInteger.valueOf(lo64 >>> 1).shiftLeft(1)).or(BigInteger.valueOf(lo64 & 1));
    // The scale is masked to the range 0 to 255.
    BigDecimal value = new BigDecimal(magnitude, scale & 0xFF);
    return (sign & 0x80) != 0 ? value.negate() : value;
  }
}
