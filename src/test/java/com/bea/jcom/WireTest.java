/*
 * Checks the runtime's wire encodings by writing values with NdrWriter and reading them back
 * through NdrReader, or by comparing the bytes with fixed hex built by hex. Each test builds its
 * own writer and reader. The marshal and Invoke tests go through the static ObjectRegistry.
 * Alignment padding is counted from the start of each stream, so several tests put a value off its
 * boundary on purpose and then check the bytes, or the read-back, that follow it.
 */
package com.bea.jcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Date;
import org.junit.Test;

/** The wire rules the runtime's jobs rest on: NDR, PDU headers, OBJREFs, VARIANTs, UUIDs, NTLM. */
public class WireTest {
  /**
   * Writer used by most tests. Alignment has to be switched on here, because a plain NdrWriter
   * adds no padding, as the five-byte check in the first test shows.
   */
  static NdrWriter writer() {
    NdrWriter w = new NdrWriter(true, null);
    w.enableAlignment(true);
    return w;
  }

  /**
   * Reads from the given bytes with alignment on, so it skips the same padding that writer()
   * inserts.
   */
  static NdrReader reader(byte[] b) {
    NdrReader r = new NdrReader(true, new ByteArrayInputStream(b), null);
    r.enableAlignment(true);
    return r;
  }

  /**
   * Turns each pair of hex digits into one byte, so "ff" gives (byte) -1. An odd trailing digit is
   * dropped, because the length is halved with integer division.
   */
  static byte[] hex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }

  @Test
  public void ndrAlignsFromTheStreamStartInLittleEndianOrder() throws Exception {
    NdrWriter w = writer();
    w.writeUInt8(1, null, null);
    w.writeUInt32(0x11223344L, null, null);
    w.writeInt16(0x5566, null, null);
    w.writeAlignedUInt64(0x0102030405060708L, null, null);
    byte[] b = w.toByteArray();
    // Trace: the byte sits at offset 0, and three pad bytes move the 32-bit value to offset 4. The
    // short fills offsets 8 and 9, then six pad bytes bring the 64-bit value to offset 16, for 24
    // bytes in all. Each value is written least significant byte first.
    assertArrayEquals(hex("01000000" + "44332211" + "6655" + "000000000000" + "0807060504030201"), b);

    NdrReader r = reader(b);
    assertEquals(1, r.readUByte(null, null));
    assertEquals(0x11223344L, r.readUInt32(null, null));
    assertEquals(0x5566, r.readUShort(null, null));
    assertEquals(0x0102030405060708L, r.readInt64(null, null));

    NdrWriter off = new NdrWriter(true, null);
    off.writeUInt8(1, null, null);
    off.writeUInt32(2, null, null);
    assertEquals("no padding unless alignment is on", 5, off.toByteArray().length);

    // The position counts what readLpBstr, skipBytes and readChar take, for the padding after.
    NdrReader p = reader(hex("686900" + "00" + "44332211" + "ff" + "00" + "4100" + "4200"
        + "0807060504030201"));
    // readLpBstr returns "hi" from the leading bytes, and readUInt32 then finds its value at
    // offset 4. After skipBytes(1) the position is 9, so readUShort skips to 10. readChar takes
    // the two bytes 42 00 and ends at offset 14.
    assertEquals("hi", p.readLpBstr(null));
    assertEquals(0x11223344L, p.readUInt32(null, null));
    p.skipBytes(1);
    assertEquals(0x41, p.readUShort(null, null));
    assertEquals('B', p.readChar());
    // With alignment off, the 64-bit value is read at offset 14 as it stands. Left on, the reader
    // would skip to offset 16, where only six bytes remain.
    p.enableAlignment(false);
    assertEquals(0x0102030405060708L, p.readInt64(null, null));

    NdrWriter d = writer();
    d.writeDecimal(new BigDecimal("1E+3"), "whole");
    // compareTo ignores scale, so the check holds whatever scale readDecimal gives back for 1E+3,
    // whose own scale is -3.
    assertEquals(0, new BigDecimal(1000).compareTo(reader(d.toByteArray()).readDecimal("whole")));
  }

  @Test
  public void uuidTextAndWireLayout() throws Exception {
    Uuid u = new Uuid("{00112233-4455-6677-8899-AABBCCDDEEFF}");
    // Braces are accepted on input. The text form drops them and prints the hex digits in lower
    // case.
    assertEquals("00112233-4455-6677-8899-aabbccddeeff", u.toString());
    assertEquals(new Uuid(u.toString()).hashCode(), u.hashCode());
    NdrWriter w = writer();
    w.writeUuid(u, null);
    // The first three fields are written least significant byte first: 00112233 becomes 33221100,
    // 4455 becomes 5544 and 6677 becomes 7766. The last eight bytes keep their text order.
    assertArrayEquals(hex("33221100" + "5544" + "7766" + "8899aabbccddeeff"), w.toByteArray());
    assertEquals(u, reader(w.toByteArray()).readUuid(null, null));
    Uuid random = new Uuid();
    // Index 14 is the first digit of the third group, the version digit, which is 4 for a random
    // UUID.
    assertEquals('4', random.toString().charAt(14));
    assertEquals(random, new Uuid(random.toString()));
  }

  @Test
  public void pduHeaderLengthsArePatchedIntoTheEncodedHeader() throws Exception {
    NdrWriter w = writer();
    new PduHeader(0, 3, 77).writeHeader(w);
    byte[] b = w.toByteArray();
    // Patches a frag length of 300, an auth length of 16 and the last-fragment flag into the bytes
    // already encoded; the header parse then reads them back.
    PduHeader.writeFragAndAuthLength(b, 300, 16, true);
    PduHeader h = new PduHeader(reader(b));
    assertEquals(0, h.getPtype());
    assertEquals(300, h.getFragLength());
    assertEquals(16, h.getAuthLength());
    assertEquals(77, h.getCallId());
    assertEquals(true, PduHeader.isLastFragment(b));
    byte[] objectUuid = b.clone();
    // Byte 3 holds the DCE RPC flags and byte 4 the first data-representation byte. Setting a flag
    // leaves the reported byte order unchanged, while zeroing byte 4 selects big-endian integers.
    objectUuid[3] |= (byte) PduHeader.PFC_OBJECT_UUID;
    assertEquals("drep says little-endian", false, PduHeader.isBigEndian(objectUuid));
    objectUuid[4] = 0;
    assertEquals(true, PduHeader.isBigEndian(objectUuid));
  }

  @Test
  public void messagesShowTheirArguments() {
    // translate fills the message's placeholders with the arguments in the order they are given.
    assertEquals("Can't find field f in C. Have you forgotton to regenerate the proxies",
        JcomMessages.translate(JcomMessages.FIELD_NOT_FOUND_IN_STRUCT_CLASS, "f", "C"));
    assertEquals("Parameter 'p' must be a single element array",
        JcomMessages.translate(JcomMessages.PARAMETER_MUST_BE_SINGLE_ELEMENT_ARRAY, "p"));
    assertEquals("IDispatch::GetIDsOfNames on 'm' response status is 1",
        JcomMessages.translate(JcomMessages.RESPONSE_STATUS_NOT_OK, "m", "1"));
  }

  @Test
  public void objrefIsWrittenAndReadBackThroughTheMonikerText() throws Exception {
    String moniker = GetJvmMoniker.get("127.0.0.1", 7050);
    assertEquals(-1, moniker.indexOf('"'));
    // Dropping the first seven characters and the last one leaves the text that
    // ObjRefEncoder.decode takes.
    StdObjRef ref = new StdObjRef(ObjRefEncoder.decode(moniker.substring(7, moniker.length() - 1)));
    // The JVM's moniker names the activator IPID on the local OXID, with the JVM id as its OID and
    // the host and port given to GetJvmMoniker as the string binding.
    assertEquals(InterfaceIds.IID_IDISPATCH, ref.iid);
    assertEquals(LocalHostInfo.localOxid, ref.oxid);
    assertEquals(Jvm.jvmId, ref.oid);
    assertEquals(InterfaceIds.ACTIVATOR_IPID, ref.getIpid());
    assertEquals("127.0.0.1[7050]", ref.getBinding().getStringBinding());

    NdrWriter w = writer();
    new StdObjRef(5, ObjectRegistry.getBaseOxid(), ref.getBinding(), InterfaceIds.ACTIVATOR_IPID)
        .write(w, InterfaceIds.IID_IUNKNOWN, false);
    // Reading back must give the IID and the OID of 5 that were written, plus the public reference
    // count that write adds.
    StdObjRef back = new StdObjRef(false, reader(w.toByteArray()));
    assertEquals(InterfaceIds.IID_IUNKNOWN, back.iid);
    assertEquals(5, back.oid);
    assertEquals(StdObjRef.PUBLIC_REFS, back.getCPublicRefs());
  }

  @Test
  public void errorObjrefCarriesTheExceptionAndEndsFourBytesPastAnEightByteBoundary() throws Exception {
    NdrWriter w = writer();
    StdObjRef.writeErrorCustomObjRef(w, new AutomationException(0x80020009L, "src", "it broke"));
    byte[] b = w.toByteArray();
    // The error OBJREF's encoded length is 4 modulo 8, so whatever follows it starts four bytes
    // past an eight-byte boundary.
    assertEquals(4, b.length % 8);
    // This constructor parses the custom error OBJREF and rebuilds the exception with its code,
    // source and description intact.
    AutomationException ae = new StdObjRef(false, false, reader(b)).getAutomationException();
    assertEquals(0x80020009L, ae.getCode());
    assertEquals("src", ae.getSource());
    assertEquals("it broke", ae.getDescription());
  }

  @Test
  public void variantsOfEachKindAreReadBack() throws Exception {
    Object[] values = {Integer.valueOf(-7), Short.valueOf((short) 3), Long.valueOf(1L << 40),
        new Float(1.5f), new Double(-2.25), Boolean.TRUE, "text", new BigDecimal("-123.4500"),
        new Date(1700000000000L)};
    NdrWriter w = writer();
    // One leading byte puts the first VARIANT off its natural alignment, so each VARIANT's padding
    // is exercised. The reader skips that byte at the same point.
    w.writeUInt8(0, null, null);
    for (Object v : values) {
      new Variant("v", Variant.VT_VARIANT, v).write(w);
    }
    // An error VARIANT carrying an HRESULT; only its type is checked on the way back.
    new Variant("missing", Variant.VT_ERROR, 0x80020004L).write(w);
    Variant.writeEmpty(w);
    // A VT_DISPATCH made without a value reads back as a null dispatch.
    new Variant("nothing", Variant.VT_DISPATCH).write(w);
    // A by-reference VARIANT wrapping "inner". It reads back as a one-element Object array, with
    // the BYREF flag still set in its type.
    new Variant("ref", Variant.VT_BYREF | Variant.VT_VARIANT, "inner").write(w);

    NdrReader r = reader(w.toByteArray());
    r.readUByte(null, null);
    for (Object v : values) {
      Variant back = new Variant("v");
      back.read(r);
      // toObject converts to the original's class, so equals compares like types; for example,
      // Short 3 has to come back as a Short, not an Integer.
      assertEquals(v, back.toObject(v.getClass()));
    }
    Variant error = new Variant("e");
    error.read(r);
    assertEquals(Variant.VT_ERROR, error.getVT());
    Variant empty = new Variant("e");
    empty.read(r);
    assertEquals(Variant.VT_EMPTY, empty.getVT());
    Variant nothing = new Variant("n");
    nothing.read(r);
    assertNull(nothing.getDISPATCH());
    Variant byRef = new Variant("r");
    byRef.read(r);
    assertEquals(Variant.VT_BYREF | Variant.VT_VARIANT, byRef.getVT());
    assertArrayEquals(new Object[] {"inner"}, (Object[]) byRef.getVARIANT());
  }

  /** IDispatch::Invoke of String.concat("abc") in the standard NDR layout (MS-OAUT 3.1.4.4). */
  @Test
  public void serverReadsAStandardInvokeWhoseLastStringEndsOffFourBytes() throws Exception {
    // Marshals the String "hi " as an IDispatch. Its proxy then serves the hand-built Invoke
    // below, where "hi ".concat("abc") gives "hi abc".
    StdObjRef ref = ObjectRegistry.marshalObject("hi ", InterfaceIds.IID_IDISPATCH, null);
    ComObjectProxy cop = ObjectRegistry.getByIpid(ref.getIpid());
    NdrWriter w = writer();
    // The method is concat, but it is looked up as CONCAT, so the lookup has to accept the
    // upper-case form of the name.
    w.writeInt32(cop.getIdOfName("CONCAT"), null, null);
    // The riid argument of Invoke, sent as the null UUID.
    w.writeUuid(InterfaceIds.NULL_UUID, null);
    for (long word : new long[] {0x409, 1, 0x20000, 0, 1, 0, 1, 0x20004}) {
      w.writeUInt32(word, null, null); // lcid, dwFlags, DISPPARAMS (rgvarg, no named args, counts), rgvarg
    }
    // The VARIANT body starts on an eight-byte boundary. It holds clSize 5, a reserved word, vt
    // VT_BSTR and three reserved 16-bit fields, then the union's VT_BSTR discriminant, a BSTR
    // pointer id and the string.
    w.alignTo(8);
    w.writeUInt32(5, null, null);
    w.writeUInt32(0, null, null);
    for (int word : new int[] {Variant.VT_BSTR, 0, 0, 0}) {
      w.writeInt16(word, null, null);
    }
    w.writeUInt32(Variant.VT_BSTR, null, null);
    w.writeUInt32(0x20008, null, null);
    w.writeBstr("abc", null);
    w.writeUInt32(0, null, null); // cVarRef, then the empty rgVarRefIdx and rgVarRef, aligned to 4
    w.writeUInt32(0, null, null);
    w.writeUInt32(0, null, null);
    NdrWriter out = writer();
    // Opnum 6 is IDispatch::Invoke, which follows the three IUnknown methods, GetTypeInfoCount,
    // GetTypeInfo and GetIDsOfNames.
    cop.handleRequest(reader(w.toByteArray()), out, ref.getIpid(), 6);
    NdrReader r = reader(out.toByteArray());
    // Skips the two 32-bit words that come ahead of the result VARIANT in the reply.
    r.readUInt32(null, null);
    r.readUInt32(null, null);
    Variant result = new Variant("result");
    result.read(r);
    assertEquals("hi abc", result.getVARIANT());
  }

  @Test
  public void ntlmV1KeysAndResponsesMatchThePublishedVectors() {
    // NTLMv1 values for user User, domain Domain and password Password, starting with the 16-byte
    // LM and NT keys derived from the password.
    AuthProvider p = new AuthProvider(new AuthInfo("Domain", "User", "Password"));
    AuthInfo info = p.getAuthInfo();
    assertArrayEquals(hex("e52cac67419a9a224a3b108f3fa6cb6d"), info.getLmKey());
    assertArrayEquals(hex("a4f49c406510bdcab6824ee7c30fd852"), info.getNtKey());
    byte[] challenge = hex("0123456789abcdef");
    // Each response is 24 bytes: the 8-byte challenge DES-encrypted under three 7-byte pieces of
    // the 16-byte key, padded with zeros to 21 bytes.
    assertArrayEquals(hex("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13"), p.lmResponse(challenge));
    assertArrayEquals(hex("67c43011f30298a2ad35ece64f16331c44bdbed927841f94"), p.ntResponse(challenge));
  }
}
