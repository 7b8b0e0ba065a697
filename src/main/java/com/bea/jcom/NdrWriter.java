/*
 * Serializes values into an in-memory byte buffer in NDR layout. Each write method takes its byte
 * order from littleEndian, pads with zero bytes to the value's natural alignment when
 * alignEnabled, appends the bytes, advances position and optionally records a dump entry.
 * Composite writers such as writeBstr and writeDecimal are built from the primitive ones, so their
 * padding follows from what each primitive applies. toByteArray returns everything written so far,
 * duplicate and derive create fresh writers with the same settings, and sequence numbers come from
 * one counter shared by all writers.
 */
package com.bea.jcom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

final class NdrWriter extends NDRStream {
  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  /**
   * One counter for every writer, guarded by sequenceLock.
   */
  static long sequenceNumber = 1;
  static Object sequenceLock = new Object();

  byte[] toByteArray() {
    return buffer.toByteArray();
  }

  long nextSequenceNumber() {
    synchronized (sequenceLock) {
      // Values cycle through 1..0xFFFE: after 0xFFFE is returned the counter holds 0xFFFF, which
      // is reset to 1 before the next return.
      if (sequenceNumber == 0xFFFF) {
	sequenceNumber = 1;
      }
      return sequenceNumber++;
    }
  }

  NdrWriter duplicate() {
    // The copy shares endianness, protocol stream and alignment setting but starts with its own
    // empty buffer.
    NdrWriter copy = new NdrWriter(littleEndian, protocolStream);
    copy.alignEnabled = alignEnabled;
    return copy;
  }

  NdrWriter derive(boolean withSharedState) {
    if (!withSharedState) {
      return duplicate();
    }
    NdrWriter copy = duplicate();
    // Only with withSharedState does the copy point at this writer's sharedState object.
    copy.sharedState = sharedState;
    return copy;
  }

  NdrWriter(boolean littleEndian, PrintStream protocolStream) {
    super(littleEndian, protocolStream);
  }

  final void alignTo(int alignment) throws IOException {
    if (alignEnabled) {
      // A new byte array is zero-filled, and sending it through writeBytes means the padding
      // advances position and shows in the dump like data.
      int alignmentBytes = paddingFor(alignment);
      if (alignmentBytes > 0) {
	byte[] pad = new byte[alignmentBytes];
	writeBytes(pad, 0, alignmentBytes,
			     "alignment to "+alignment+" padding");
      }
    }
  }

  final void flushBuffer() throws IOException {

    buffer.flush();
  }

  final void writeBytes(byte[] targetBytes, int offset, int numBytes, String description)
    throws IOException
  {
    buffer.write(targetBytes, offset, numBytes);
    // Every write method advances position by the bytes it appends. The dump copy below is made
    // only when a description is supplied.
    position += numBytes;

    if (dumpEnabled && description != null) {
      byte[] copy = new byte[numBytes];
      System.arraycopy(targetBytes, offset, copy, 0, numBytes);
      dumpBytes("byte", description, copy);
    }
  }

  final void writeStringBytes(String value, String description) throws IOException {
    // getBytes() uses the platform default charset. No length prefix, terminator or alignment is
    // written.
    byte[] bytes = value.getBytes();
    buffer.write(bytes, 0, bytes.length);
    position += bytes.length;
    if (dumpEnabled) {
      dumpString("byte", description + "[" + bytes.length + "]", value);
    }
  }

  final void writeUtf8String(String stringValue) throws IOException {
    // No alignment is applied before the two-byte length prefix.
    final OutputStream out = buffer;

    int utfLength = 0;

    //* COMPUTE LENGTH NECESSARY TO STORE STRING'S BYTES.
    int len = stringValue.length();

    // The first pass sizes the encoding so the prefix can go out before the characters. U+0000
    // takes two bytes (C0 80) in this form. Example: "aé" counts 1 + 2 = 3, giving 00 03 61 C3 A9.
    for (int i = 0; i < len; i++) {
      int c = stringValue.charAt(i);
      if ((c >= 0x01) && (c <= 0x7F)) {
	utfLength++;
	if (Dispatch.controlFlag == 0) {
	  continue;
	}
      }
      if (c > 0x07FF) {
	utfLength += 3;
	if (Dispatch.controlFlag != 0) {
	  utfLength += 2;
	}
      } else {
	utfLength += 2;
      }
    }

    // The length must fit the two-byte prefix, and the exception comes before anything is written.
    if (utfLength > 65535) {
      throw new UTFDataFormatException();
    }

    //* WRITE TWO BYTES OF STRING-LENGTH INTO OUTPUT.
    out.write((utfLength >>> 8) & 0xFF);
    out.write((utfLength >>> 0) & 0xFF);

    for (int i = 0; i < len; i++) {
      //* WRITE THE BYTES TO REPRESENT CHARACTERS TO THE BUFFER.
      char c = stringValue.charAt(i);
      if ((c >= 0x01) && (c <= 0x7F)) {
	out.write(c);
	if (Dispatch.controlFlag == 0) {
	  continue;
	}
      }
      if (c > 0x07FF) {
	out.write(0xE0 | ((c >> 12) & 0x0F));
	out.write(0x80 | ((c >>  6) & 0x3F));
	out.write(0x80 | ((c >>  0) & 0x3F));
	// Adds the two bytes beyond the one per character that the last line counts.
	position += 2;
	if (Dispatch.controlFlag != 0) {
	  out.write(0xC0 | ((c >> 6) & 0x1F));
	  out.write(0x80 | ((c >> 0) & 0x3F));
	  position++;
	}
      } else {
	out.write(0xC0 | ((c >> 6) & 0x1F));
	out.write(0x80 | ((c >> 0) & 0x3F));
	position++;
      }
    }

    // the length prefix plus one byte per character; extra bytes were counted above
    position += 2 + len;
  }

  final void writeAlignedInt64(long javaLong) throws IOException {
    // writeInt64 applies no padding itself, so the eight-byte alignment happens here.
    alignTo(8);
    writeInt64(javaLong);
  }


  final void writeInt64(long javaLong) throws IOException {
    final OutputStream out = buffer;

    if (littleEndian) {
      out.write((int) (javaLong >>> 0 ) & 0xFF);
      out.write((int) (javaLong >>> 8) & 0xFF);
      out.write((int) (javaLong >>> 16) & 0xFF);
      out.write((int) (javaLong >>> 24) & 0xFF);
      out.write((int) (javaLong >>> 32) & 0xFF);
      out.write((int) (javaLong >>> 40) & 0xFF);
      out.write((int) (javaLong >>> 48) & 0xFF);
      out.write((int) (javaLong >>> 56) & 0xFF);
      if (Dispatch.controlFlag == 0) {
	position += 8;
	return;
      }
    }
    out.write((int) (javaLong >>> 56) & 0xFF);
    out.write((int) (javaLong >>> 48) & 0xFF);
    out.write((int) (javaLong >>> 40) & 0xFF);
    out.write((int) (javaLong >>> 32) & 0xFF);
    out.write((int) (javaLong >>> 24) & 0xFF);
    out.write((int) (javaLong >>> 16) & 0xFF);
    out.write((int) (javaLong >>> 8) & 0xFF);
    out.write((int) (javaLong >>> 0) & 0xFF);
    position += 8;

    return;
  }

  /**
   * Same byte layout as writeInt64, plus a dump entry. The caller must align first, as
   * writeAlignedUInt64 does.
   */
  final void writeUInt64(long comInt64, String comAlias, String comName) throws IOException {
    final OutputStream out = buffer;

    if (littleEndian) {
      out.write((int) (comInt64 >>> 0 ) & 0xFF);
      out.write((int) (comInt64 >>> 8) & 0xFF);
      out.write((int) (comInt64 >>> 16) & 0xFF);
      out.write((int) (comInt64 >>> 24) & 0xFF);
      out.write((int) (comInt64 >>> 32) & 0xFF);
      out.write((int) (comInt64 >>> 40) & 0xFF);
      out.write((int) (comInt64 >>> 48) & 0xFF);
      out.write((int) (comInt64 >>> 56) & 0xFF);
      if (Dispatch.controlFlag == 0) {
	position += 8;
	if (dumpEnabled) {
	  dumpLong(comAlias, comName, comInt64);
	}
	return;
      }
    }
    out.write((int) (comInt64 >>> 56) & 0xFF);
    out.write((int) (comInt64 >>> 48) & 0xFF);
    out.write((int) (comInt64 >>> 40) & 0xFF);
    out.write((int) (comInt64 >>> 32) & 0xFF);
    out.write((int) (comInt64 >>> 24) & 0xFF);
    out.write((int) (comInt64 >>> 16) & 0xFF);
    out.write((int) (comInt64 >>> 8) & 0xFF);
    out.write((int) (comInt64 >>> 0) & 0xFF);
    position += 8;
    if (dumpEnabled) {
      dumpLong(comAlias, comName, comInt64);
    }

    return;
  }

  final void writeAlignedUInt64(long comInt64, String comAlias, String comName) throws IOException {
    alignTo(8);
    writeUInt64(comInt64, comAlias, comName);
  }

  /**
   * Fills two bytes of an existing array without touching the buffer or position. Only the low 16
   * bits of javaInt are used.
   */
  static void writeShortTo(byte[] buf, int offset, int javaInt, boolean littleEndian) {

    if (littleEndian) {
      buf[offset] = (byte) ((javaInt >>> 0) & 0xFF);
      buf[offset + 1] = (byte) ((javaInt >>> 8) & 0xFF);
      if (Dispatch.controlFlag == 0) {
	return;
      }
    }
    buf[offset] = (byte) ((javaInt >>> 8) & 0xFF);
    buf[offset + 1] = (byte) ((javaInt >>> 0) & 0xFF);
  }

  final void writeShort(int javaInt) throws IOException
  {
    final OutputStream out = buffer;

    // Only the low 16 bits are written, after padding to a two-byte boundary.
    alignTo(2);
    if (littleEndian) {
      out.write((javaInt >>> 0) & 0xFF);
      out.write((javaInt >>> 8) & 0xFF);
      if (Dispatch.controlFlag != 0) {
	out.write((javaInt >>> 8) & 0xFF);
	out.write((javaInt >>> 0) & 0xFF);
      }
    } else {
      out.write((javaInt >>> 8) & 0xFF);
      out.write((javaInt >>> 0) & 0xFF);
    }

    position += 2;
  }

  //* WRITES EACH JAVA CHARACTER AS ONE 16-BIT CODE UNIT.
  final void writeUnicodeString(String om_unicodeStr, String whatThisIs) throws IOException {
    final int buffLen = om_unicodeStr.length();

    // Each UTF-16 code unit goes out as one short, so a surrogate pair becomes two shorts. No
    // count or terminator is added.
    for (int i = 0; i < buffLen; i++) {
      writeShort(om_unicodeStr.charAt(i));
    }

    if (dumpEnabled) {
      dumpString("Unicode String", whatThisIs, om_unicodeStr);
    }
  }

  final void writeSmallInt(int smallInt, String comAlias, String comName) throws IOException {
    // A small integer takes one unpadded byte.
    writeUInt8(smallInt, comAlias, comName);
  }

   void writeUuid(Uuid javaUuid, String comAlias) throws IOException {
      // The Uuid writes its own bytes through this writer, and the dump shows its string form.
      javaUuid.writeTo(this);
      if (dumpEnabled) {
	 dumpString("uuid_t", comAlias, javaUuid.toString());
      }
   }

   final void writeBstr(String javaString, String whatThisIs) throws IOException {
      final String parenString_bstr = "BSTR ";

      StringBuffer startedBstr = new StringBuffer(parenString_bstr);
      startedBstr.append(whatThisIs);
      beginDump(startedBstr.toString());

      // Three four-byte counts come before the UTF-16 contents: characters, bytes, characters. For
      // "ab", little-endian, the output is 02 00 00 00, 04 00 00 00, 02 00 00 00, then 61 00 62
      // 00.
      if (javaString != null) {
	 //* CONTENTS COUNT
	 writeUInt32(javaString.length(), "u_int32", "nr chars");

	 //* CONTENTS COUNT
	 writeUInt32(javaString.length() * 2, "u_int32", "nr bytes");

	 //* CONTENTS COUNT
	 writeUInt32(javaString.length(), "u_int32", "nr chars");

	 //* CONTENTS
	 writeUnicodeString(javaString, "contents");

	 if (Dispatch.controlFlag == 0) {
	    endDump();
	    return;
	 }
      }

      //* A NULL STRING IS WRITTEN AS ZERO CHARACTERS WITH A BYTE COUNT OF MINUS ONE.
      writeUInt32(0, "u_int32", "nr chars");

      // A null string is marked by the byte count -1, which appears as FF FF FF FF because
      // writeUInt32 keeps the low 32 bits.
      writeUInt32(-1, "u_int32", "nr bytes");

      writeUInt32(0, "u_int32", "nr chars");

      //* CONTENTS
      writeUnicodeString("", "contents");

      endDump();
   }

   final void writeInt32(int javaInt, String comAlias, String comName)
     throws IOException
   {
      final OutputStream out = buffer;

      alignTo(4);
      if (littleEndian) {
	 out.write((javaInt >>> 0) & 0xFF);
	 out.write((javaInt >>> 8) & 0xFF);
	 out.write((javaInt >>> 16) & 0xFF);
	 out.write((javaInt >>> 24) & 0xFF);
	 if (Dispatch.controlFlag != 0) {
	    out.write((javaInt >>> 24) & 0xFF);
	    out.write((javaInt >>> 16) & 0xFF);
	    out.write((javaInt >>> 8) & 0xFF);
	    out.write((javaInt >>> 0) & 0xFF);
	 }
      }
      else {
	 out.write((javaInt >>> 24) & 0xFF);
	 out.write((javaInt >>> 16) & 0xFF);
	 out.write((javaInt >>> 8) & 0xFF);
	 out.write((javaInt >>> 0) & 0xFF);
      }

      position += 4;
      if (dumpEnabled) {
	 dumpInt(comAlias, comName, javaInt);
      }
   }

   final void writeBoolean(boolean javaBoolean) throws IOException {
      // One byte with no alignment: 1 for true, 0 for false.
      int byteValue = javaBoolean ? 1 : 0;
      buffer.write(byteValue);
      position++;
   }

   final void writeFloat(float javaFloat, String comAlias, String comName)
      throws IOException
   {
      // The IEEE 754 bit pattern goes out as a four-byte aligned integer, so its byte order
      // follows littleEndian like any int.
      int javaIntBitsofFloat = Float.floatToIntBits(javaFloat);
      writeInt32(javaIntBitsofFloat, comAlias, comName);
   }

   final void writeDouble(double javaDouble, String comAlias, String comName)
      throws IOException
   {
      long javaIntBitsofDouble = Double.doubleToLongBits(javaDouble);
      // The 64-bit IEEE pattern is written with eight-byte alignment.
      writeAlignedUInt64(javaIntBitsofDouble, comAlias, comName);
   }

   final void writeWord(int comWord, String comAlias, String comName) throws IOException {
      // A WORD is written exactly like a 16-bit integer.
      writeInt16(comWord, comAlias, comName);
   }

            final void writeInt16(int javaInt, String comAlias, String comName) throws IOException {
               final OutputStream out = buffer;
               alignTo(2);
               if (littleEndian) {
                  out.write((javaInt >>> 0) & 0xFF);
                  out.write((javaInt >>> 8) & 0xFF);
                  if (Dispatch.controlFlag != 0) {
                     out.write((javaInt >>> 8) & 0xFF);
                     out.write((javaInt >>> 0) & 0xFF);
                  }
               }
               else {
                  out.write((javaInt >>> 8) & 0xFF);
                  out.write((javaInt >>> 0) & 0xFF);
               }
               position += 2;
               if (dumpEnabled) {
                  dumpInt(comAlias, comName, javaInt);
               }
               return;
            }

      final void writeUInt8(int javaInt, String comAlias, String comName) throws IOException {
	 // OutputStream.write keeps only the low eight bits, so 0x1FF becomes FF. No alignment is
	 // applied.
	 buffer.write(javaInt);
	 position++;
	 if (dumpEnabled) {
	    dumpInt(comAlias, comName, javaInt);
	 }
      }

      final void writeUInt32(long javaInt, String comAlias, String comName) throws IOException {

	 OutputStream out = buffer;

	 // The parameter is a long so values up to 0xFFFFFFFF can be passed. Only the low 32 bits are
	 // written, but the dump shows the full long.
	 alignTo(4);
	 if (littleEndian) {
	    out.write((int) (javaInt >>> 0) & 0xFF);
	    out.write((int) (javaInt >>> 8) & 0xFF);
	    out.write((int) (javaInt >>> 16) & 0xFF);
	    out.write((int) (javaInt >>> 24) & 0xFF);
	    if (Dispatch.controlFlag != 0) {
	       out.write((int) (javaInt >>> 24) & 0xFF);
	       out.write((int) (javaInt >>> 16) & 0xFF);
	       out.write((int) (javaInt >>> 8) & 0xFF);
	       out.write((int) (javaInt >>> 0) & 0xFF);
	    }
	 }
	 else {
	    out.write((int) (javaInt >>> 24) & 0xFF);
	    out.write((int) (javaInt >>> 16) & 0xFF);
	    out.write((int) (javaInt >>> 8) & 0xFF);
	    out.write((int) (javaInt >>> 0) & 0xFF);
	 }
	 position += 4;
    if (dumpEnabled) {
      dumpLong(comAlias, comName, javaInt);
    }
 }

  final void writeDate(Date date, String comName)
    throws IOException
  {

	//* Convert to ole equivalent and write out.
    double oleDate = javaDateToComDate(date);
	// The date goes out as an eight-byte aligned double with no dump labels; the entry below shows
	// the Date's string form.
	writeDouble(oleDate, null, null);

	dumpString("Date", comName, date+"");
}

  /**
   * Writes a BigDecimal as the DECIMAL struct: reserved word, scale byte, sign byte, then the
   * magnitude of the unscaled integer split into a 32-bit high part and a 64-bit low part. The
   * magnitude must fit in 96 bits. A negative scale is first set to 0, which is exact, so 1E+3
   * becomes 1000 with scale 0.
   */
  final void writeDecimal(BigDecimal jBigDec, String description)
    throws IOException
  {
    /*  DECIMAL struct looks as follows:
     *
     *  WORD      wReserved;
     *  BYTE      scale;         //decimal value is multiplied by
     *                           //10^(-scale) to arrive at the
     *                           //actual value.
     *  BYTE      sign;
     *  ULONG     Hi32;
     *  ULONGLONG Lo64;
    */
    beginDump("DECIMAL " + description);
    // A negative scale (1E+3) has no DECIMAL form: the value is written as a whole number.
    if (jBigDec.scale() < 0) jBigDec = jBigDec.setScale(0);

    /* the struct is aligned on 8 bytes
     */
    if (alignEnabled) alignTo(8);

    /* write the "reserved" word (short)
     */
    writeInt16(14, "USHORT", "wReserved");

    /* write the scale byte
     */
    writeUInt8(jBigDec.scale(), "byte", "scale");

    /* write the sign byte
     */
    if (jBigDec.signum() < 0)
    {
      // Negative values carry 0x80 in the sign byte; zero and positive values carry 0.
      writeUInt8(0x80, "byte", "sign");
	if (Dispatch.controlFlag != 0) {
	   writeUInt8(0x00, "byte", "sign");
	}
    }
    else writeUInt8(0x00, "byte", "sign");

    /* Moving the decimal point right by 'scale' gives a value
     * with no fractional part. We'll write out its absolute
     * value (the sign has already been written in the 'sign'
     * byte).
     */
    jBigDec.toBigInteger();

    /* find the big-endian magnitude of the number:
    */
    byte[] magBytes = jBigDec.movePointRight(jBigDec.scale()).toBigInteger().abs().toByteArray();
    // movePointRight(scale) yields the unscaled integer. For example, -12.34 with scale 2 becomes
    // 1234 after abs, whose toByteArray is 04 D2.
    final int bytesLen = magBytes.length;

    /* If this thing is too big, then hammer it with an NFE
     */
    if (bytesLen > 12)
    {
      // A 13-byte array passes only when its first byte is the zero sign byte that toByteArray
      // adds when bit 95 is set, as for 2^95. Anything longer, or with a nonzero first byte, needs
      // more than 96 bits.
      if (bytesLen != 13 || magBytes[0] != 0)
      {
	throw new NumberFormatException(
				 JcomMessages.translate(JcomMessages.SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE,
					 jBigDec,
					 Integer.toString(bytesLen)));
      }
    }

    /* create an array that is exactly 12 bytes long
     * and is in big-endian order
     */
    byte[] mag12BE = new byte[12];

    /* before we right-justify everything in the array, check to see if
     * the magnitude has a zero as its first byte (recall that
     * java converts unsigned to signed if the sign bit is on,
     * thus passing an extra byte at the beginning)
     */
    /* if so, then just skip it - there's plenty of room to spare
     */
    int magPartStartIndex = (magBytes[0] == 0) ? (1) : (0);
    // For 1234 (04 D2) the start index is 0 and the length is 2, so the copy starts at index 10
    // and leaves bytes 0–9 zero.
    int magPartLength = magBytes.length - magPartStartIndex;
    int copyStartIndex = mag12BE.length - magPartLength;

    // Zero gives toByteArray [0], so the start index is 1 and the length 0. Nothing is copied and
    // all twelve bytes stay zero.
    if (magPartLength != 0) {
      System.arraycopy(magBytes, magPartStartIndex, mag12BE, copyStartIndex, magPartLength);
    }

    /* pull the Hi32 value
     */
    long Hi32 = NdrReader.decodeUInt32(false, mag12BE, 0);

    /* pull the Lo64 value
     */
    long Lo64 = NdrReader.decodeUInt32(false, mag12BE, 4);
    // Bytes 0–3 form Hi32. Bytes 4–11 form Lo64, with bytes 4–7 shifted up by 32. For 1234, Hi32
    // is 0 and Lo64 is 0x4D2.
    Lo64 = (Lo64 << 32) | NdrReader.decodeUInt32(false, mag12BE, 8);

    /* marshal those longs
     */
    writeUInt32(Hi32, "ULONG", "Hi32");
    // Hi32 is padded to four bytes and Lo64 to eight. The 2+1+1+4 bytes before Lo64 put it at
    // offset 8 of the struct.
    writeAlignedUInt64(Lo64, "ULONGLONG", "Lo64");

    endDump();
  }
}
