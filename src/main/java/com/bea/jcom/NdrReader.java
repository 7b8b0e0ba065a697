/*
 * Decodes NDR-encoded values (integers, floats, strings, UUIDs, decimals and dates) from an
 * InputStream, one field at a time, in the order they appear on the wire. Most reads first pad to
 * their natural boundary when alignEnabled is set, then take bytes from the stream, build the
 * value in the byte order chosen by littleEndian, add the consumed count to the inherited position
 * counter and pass the value to the dump methods. Alignment is computed from position, so every
 * method that consumes bytes must also advance position, including those that read the raw stream
 * directly.
 */
package com.bea.jcom;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

final class NdrReader
  extends NDRStream
{
  /**
   * Every read goes through this stream, which is never replaced after construction.
   */
  private InputStream  stream;
  /**
   * Only the four-argument constructor sets this, so readers built otherwise, including those from
   * newReader, have a null label.
   */
  String               label;
  
  String getLabel()
  {
    return label;
  }
 
  /**
   * Creates a reader over the given bytes that keeps this reader's options
   */
  NdrReader newReader(byte[] b) {
      // The new reader shares byte order, log stream and sharedState with this one, but its label
      // is left unset.
      ByteArrayInputStream stream = new ByteArrayInputStream(b);
      NdrReader nr = new NdrReader(littleEndian, stream, protocolStream);
      nr.sharedState = sharedState;
      return nr;
  }
  
  NdrReader(boolean _bigEndian, InputStream is, PrintStream _log) {
    super(_bigEndian, _log);
    stream = is;
    // The flag passed as _bigEndian is stored in littleEndian, and that field alone picks the byte
    // order in every multi-byte read below.
    littleEndian = _bigEndian;
  }
  
  NdrReader(boolean _bigEndian, InputStream is, PrintStream _log, String _label) {
    super(_bigEndian, _log);
    stream = is;
    littleEndian = _bigEndian;
    label = _label;
  }
  
  final int bytesAvailable() throws IOException
  {
    // This is InputStream.available(), so it is the stream's estimate of bytes readable without
    // blocking, not the bytes left in the message.
    return stream.available();
  }
  
  final void align(int alignment) throws IOException  {
    // Padding is relative to position, not to any stream offset; for example, position 5 with
    // alignment 4 gives remainder 1, so 3 pad bytes are read.
    int padBytes = position % alignment;
    if (padBytes != 0) {
      padBytes = alignment - padBytes;
      if (padBytes != 0) {
        // Padding goes through readBytes so that position advances and the skipped bytes show in
        // the dump.
        readBytes(new byte[padBytes], "<alignment padding>");
      }
    }
  }
  
  Uuid readUuid(String type, String name) throws IOException
  {
    // UUIDs are aligned to 4 bytes
    if (alignEnabled) {
      align(4);
    }
    Uuid uuid = new Uuid(this);
    if (dumpEnabled) {
      dumpString(type, name, uuid.toString());
    }
    return uuid;
  }
  
  BigDecimal readDecimal(String label) throws IOException {
    beginDump("DECIMAL " + label);
    if (alignEnabled) {
      align(8);
    }
    // The fields total 2+1+1+4+8 = 16 bytes; after the 8-byte align, Hi32 starts at offset 4 and
    // Lo64 at offset 8, so these reads add no padding.
    short wReserved = readShort("USHORT", "wReserved");
    // readByte sign-extends, so scale and sign arrive as values from -128 to 127.
    int scale = readByte("byte", "Scale");
    int sign = readByte("byte", "sign");
    long hi32 = readUInt32("ULONG", "Hi32");
    long lo64 = readInt64("ULONGLONG", "Lo64");
    Log.log(3, "wReserved = " + wReserved);
    Log.log(3, "scale = " + scale);
    Log.log(3, "sign = " + sign);
    Log.log(3, "hi32 = " + hi32);
    Log.log(3, "lo64 = " + lo64);
    endDump();
    return toBigDecimal(scale, sign, hi32, lo64);
  }
  
  String readByteString(int length, String name) throws IOException  {
    byte[] b = new byte[length];
    readBytes(b, null);
    String str = new String(b);
    if (dumpEnabled) {
      dumpString("byte[]", name, str);
    }
    return str;
  }
  
  final void readBytes(byte[] b, String name) throws IOException {
    readFully(b, 0, b.length, name);
  }
  
  final void readFully(byte[] b, int off, int len, String name) throws IOException {
    int n = 0;
    int nBytesRead = 0;
    // InputStream.read may return fewer bytes than asked, so it loops until len bytes arrive or -1
    // signals EOF.
    while (nBytesRead < len) {
      n = stream.read(b, off + nBytesRead, len - nBytesRead);
      if (n < 0) {
        throw new EOFException();
      }
      nBytesRead += n;
    }
    // position only advances once the whole block is read, so a thrown EOFException leaves it
    // unchanged.
    position += len;
    if ((dumpEnabled) && (name != null)) {
      byte[] chunk = new byte[len];
      System.arraycopy(b, off, chunk, 0, len);
      dumpBytes("byte", name, chunk);
    }
  }
  
  final boolean readBoolean() throws IOException
  {
    if (alignEnabled) {
      // Pads to 2 bytes but consumes just one.
      align(2);
    }
    int ch = stream.read();
    if (ch < 0) {
      throw new EOFException();
    }
    position += 1;
    return ch != 0;
  }
  
  final int readInt(String type, String name) throws IOException {
    int rVal = 0;
    if (alignEnabled) {
      align(4);
    }
    InputStream rdevin = stream;
    int ch1 = rdevin.read();
    int ch2 = rdevin.read();
    int ch3 = rdevin.read();
    int ch4 = rdevin.read();
    // read() returns -1 at EOF, so ORing the four results is negative exactly when any read
    // failed.
    if ((ch1 | ch2 | ch3 | ch4) < 0) {
      throw new EOFException();
    }
    if (littleEndian) {
      // The int shifts can set the sign bit, so bytes FF FF FF FF give -1.
      rVal = (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
    } else {
      rVal = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }
    position += 4;
    dumpInt(type, name, rVal);
    return rVal;
  }
  
  final short readShort(String type, String name) throws IOException  {
    short rVal = 0;
    if (alignEnabled) {
      align(2);
    }
    InputStream rdevin = stream;
    int ch1 = rdevin.read();
    int ch2 = rdevin.read();
    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    }
    if (littleEndian) {
      rVal = (short)((ch2 << 8) + (ch1 << 0));
    } else {
      rVal = (short)((ch1 << 8) + (ch2 << 0));
    }
    position += 2;
    dumpInt(type, name, rVal);
    return rVal;
  }
  
  final float readFloat() throws IOException {
    return Float.intBitsToFloat(readInt(null, null));
  }
  
  final int readByte(String type, String name) throws IOException {
    int ch = stream.read();
    if (ch < 0) {
      throw new EOFException();
    }
    position += 1;
    dumpInt(type, name, ch);
    // The dump shows the unsigned byte while the caller gets it sign-extended; byte 0xFF is dumped
    // as 255 and returned as -1.
    return (byte)ch;
  }
  
  /**
   * Unlike readUShort, this neither aligns nor dumps.
   */
  final char readChar() throws IOException {
    InputStream rdevin = stream;
    int ch1 = rdevin.read();
    int ch2 = rdevin.read();
    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    }
    position += 2;
    if (littleEndian) {
      return (char)((ch2 << 8) + (ch1 << 0));
    }
    return (char)((ch1 << 8) + (ch2 << 0));
  }
  
  final long readUInt32(String type, String name) throws IOException {
    long rVal = 0L;
    if (alignEnabled) {
      align(4);
    }
    InputStream rdevin = stream;
    long ch1 = rdevin.read();
    long ch2 = rdevin.read();
    long ch3 = rdevin.read();
    long ch4 = rdevin.read();
    if ((ch1 | ch2 | ch3 | ch4) < 0L) {
      throw new EOFException();
    }
    if (littleEndian) {
      // Done in long arithmetic, so the result stays unsigned; bytes FF FF FF FF give 4294967295.
      rVal = (ch4 << 24 | ch3 << 16 | ch2 << 8 | ch1 << 0);
    } else {
      rVal = (ch1 << 24 | ch2 << 16 | ch3 << 8 | ch4 << 0);
    }
    position += 4;
    dumpLong(type, name, rVal);
    return rVal;
  }
  
  final int readUShort(String type, String name) throws IOException {
    int rVal = 0;
    if (alignEnabled) {
      align(2);
    }
    InputStream rdevin = stream;
    int ch1 = rdevin.read();
    int ch2 = rdevin.read();
    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    }
    if (littleEndian) {
      rVal = (ch2 << 8) + (ch1 << 0);
    } else {
      rVal = (ch1 << 8) + (ch2 << 0);
    }
    position += 2;
    dumpInt(type, name, rVal);
    return rVal;
  }
  
  final int readUByte(String type, String name) throws IOException {
    int ch = stream.read();
    if (ch < 0) {
      throw new EOFException();
    }
    position += 1;
    dumpInt(type, name, ch);
    return ch;
  }
  
  /**
   * Reads from the given DataInput, not from this reader's stream, so position is not changed;
   * utflen counts encoded bytes, not characters.
   */
  final String readModifiedUtf8(DataInput in) throws IOException {
    int utflen = in.readUnsignedShort();
    char[] carr = new char[utflen];
    int count = 0;
    int chararr_count = 0;
    while (count < utflen) {
      int c = 0;
      int char2 = 0;
      int char3 = 0;
      c = in.readUnsignedByte();
      // The high nibble picks the sequence length: 0-7 one byte, 12-13 two bytes, 14 three bytes,
      // and the rest are rejected.
      switch (c >> 4) {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
      case 6: 
      case 7: 
        count++;
        carr[(chararr_count++)] = ((char)c);
        break;
      case 12: 
      case 13: 
        count += 2;
        // Stops a multi-byte sequence from running past the declared length.
        if (count > utflen) {
          throw new UTFDataFormatException();
        }
        char2 = in.readUnsignedByte();
        if ((char2 & 0xC0) != 128) {
          throw new UTFDataFormatException();
        }
        // For example, bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
        carr[(chararr_count++)] = ((char)((c & 0x1F) << 6 | char2 & 0x3F));
        break;
      case 14: 
        count += 3;
        if (count > utflen) {
          throw new UTFDataFormatException();
        }
        char2 = in.readUnsignedByte();
        char3 = in.readUnsignedByte();
        if (((char2 & 0xC0) != 128) || ((char3 & 0xC0) != 128)) {
          throw new UTFDataFormatException();
        }
        carr[(chararr_count++)] = ((char)((c & 0xF) << 12 | (char2 & 0x3F) << 6 | (char3 & 0x3F) << 0));
        break;
      default: 
      case 8: 
      case 9: 
      case 10: 
      case 11: 
        throw new UTFDataFormatException();
      }
    }
    return new String(carr, 0, chararr_count);
  }
  
  final int skipBytes(int nBytes) throws IOException {
    InputStream rdevin = stream;
    int totalNBytesSkipped = 0;
    int nBytesRemaining = nBytes;
    while (totalNBytesSkipped < nBytes) {
      int curNBytesSkipped = (int)rdevin.skip(nBytesRemaining);
      // skip may return 0 without being at EOF, so reading one byte tells a stalled skip apart
      // from a real end of stream.
      if (curNBytesSkipped <= 0) {
        if (rdevin.read() < 0) {
          throw new EOFException();
        }
        curNBytesSkipped = 1;
      }
      totalNBytesSkipped += curNBytesSkipped;
      nBytesRemaining -= curNBytesSkipped;
    }
    position += nBytes;
    return nBytes;
  }
  
  static long decodeUInt32(boolean _bigEndian, byte[] chars, int offset) {
    long rVal = 0L;
    long ch1 = chars[(offset + 0)] & 0xFF;
    long ch2 = chars[(offset + 1)] & 0xFF;
    long ch3 = chars[(offset + 2)] & 0xFF;
    long ch4 = chars[(offset + 3)] & 0xFF;
    // When _bigEndian is true, the byte at offset+3 is most significant, so bytes 01 00 00 00
    // decode to 1; otherwise they decode to 16777216.
    if (_bigEndian) {
      rVal = (ch4 << 24 | ch3 << 16 | ch2 << 8 | ch1 << 0);
    } else {
      rVal = (ch1 << 24 | ch2 << 16 | ch3 << 8 | ch4 << 0);
    }
    return rVal;
  }
  
  String readBstr(String name) throws IOException
  {
    beginDump("BSTR");
    StringBuffer sBuf = new StringBuffer();
    // Only the first count sets the number of 16-bit units read; the next two values are read and
    // discarded.
    long len = readUInt32("u_int32", "bstr len");
    readUInt32("u_int32", "offset");
    readUInt32("u_int32", "bstr len");
    for (int i = 0; ; i++) {
      if (i >= len) {
        break;
      }
      // Each unit goes through readUShort, so it pads to 2 bytes when alignment is on, and each
      // becomes one char as is.
      sBuf.append((char)readUShort(null, null));
    }
    dumpString("BSTR", name, sBuf.toString());
    endDump();
    return sBuf.toString();
  }
  
  String readLpBstr(String name) throws IOException
  {
    beginDump("LPBSTR");
    StringBuffer sBuf = new StringBuffer();
    // Reads raw single bytes without alignment, mapping each byte value directly to a char, until
    // a zero byte; EOF before the zero throws.
    for (int ch = stream.read(); ch != 0; ch = stream.read()) {
      if (ch < 0) {
        throw new EOFException();
      }
      sBuf.append((char)ch);
    }
    // the characters and their terminating zero
    position += sBuf.length() + 1;
    dumpString("LPSTR", name, sBuf.toString());
    endDump();
    return sBuf.toString();
  }
  
  String readNulString(String name) throws IOException
  {
    StringBuffer sBuf = new StringBuffer();
    // The zero terminator unit is consumed but not appended.
    for (int ch = readUShort(null, null); ch != 0; ch = readUShort(null, null)) {
      sBuf.append((char)ch);
    }
    dumpString("String", name, sBuf.toString());
    return sBuf.toString();
  }
  
  String readFixedString(String name, int nBytes) throws IOException  {
    StringBuffer sBuf = new StringBuffer();
    // nBytes counts 16-bit units, so 2 * nBytes bytes are consumed.
    for (int i = 0; i < nBytes; i++) {
      sBuf.append((char)readUShort(null, null));
    }
    dumpString("String", name, sBuf.toString());
    return sBuf.toString();
  }
  
  long readUInt64(String type, String name) throws IOException
  {
    long first = readUInt32(null, null);
    long second = readUInt32(null, null);
    long val = 0L;
    if (littleEndian) {
      // With littleEndian set, the second word is the high half; first = 1 and second = 2 give (2
      // << 32) + 1 = 8589934593, and a high bit in the upper word yields a negative long.
      val = (second << 32) + (first & 0xFFFFFFFFL);
    } else {
      val = (first << 32) + (second & 0xFFFFFFFFL);
    }
    // The nested word reads pass nulls, so the combined value is dumped only when both labels are
    // given.
    if ((name != null) && (type != null)) {
      dumpLong(type, name, val);
    }
    return val;
  }
  
  long readInt64(String type, String name) throws IOException
  {
    if (alignEnabled) {
      // The 8-byte pad comes before the two 4-byte reads, so readInt64 and readDouble start on an
      // 8-byte boundary, while readUInt64 alone aligns only to 4.
      align(8);
    }
    return readUInt64(type, name);
  }
  
  final float readSingle(String type, String name) throws IOException {
    // The int read aligns to 4 and its raw bits become the float.
    float f = Float.intBitsToFloat(readInt(null, null));
    dumpString(type, name, f + "");
    return f;
  }
  
  final double readDouble(String type, String name) throws IOException {
    double d = Double.longBitsToDouble(readInt64(null, null));
    dumpString(type, name, d + "");
    return d;
  }
  
  final Date readDate(String name) throws IOException {
    double d = readDouble(null, null);
    // The wire value is a double, which NDRStream.comDateToJavaDate turns into a Date.
    Date val = NDRStream.comDateToJavaDate(d);
    dumpString("Date", name, val.toString());
    return val;
  }
}
