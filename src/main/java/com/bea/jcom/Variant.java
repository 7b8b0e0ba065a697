/*
 * Models a COM VARIANT as a VT code and a Java value, choosing the VT from the value's class when
 * VT_VARIANT is given. write first lays the value out in a derived writer so that clSize can count
 * its bytes, then emits the header and those bytes. read parses the header and dispatches on vt
 * through readValue. writeValue and readValue are the per-type codecs, shared with SAFEARRAY
 * elements and vtable parameters. toObject and coerceArray turn wire values into the Java types a
 * member expects, and a by-reference variant keeps the variant it refers to in pvarVal.
 */
package com.bea.jcom;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A VARIANT: its type (VT) and value, read from and written to the wire (clSize, reserved, vt,
 * three reserved words, the union's discriminant, then the value), and converted to Java.
 * Type 12 (VT_VARIANT) given a Java value is written as the type that value has; a class passed
 * by value (StructDesc) is a VT_RECORD: its struct's id, then its fields; a Java array of one or
 * two dimensions is a VT_ARRAY of its elements' type, as a wireSAFEARRAY.
 */
public class Variant {
  /**
   * VT codes as COM numbers them; VT_ARRAY and VT_BYREF are flag bits OR-ed onto a base type, so
   * VT_ARRAY | VT_I4 is 0x2003.
   */
  static final int VT_EMPTY = 0, VT_NULL = 1, VT_I2 = 2, VT_I4 = 3, VT_R4 = 4, VT_R8 = 5,
      VT_CY = 6, VT_DATE = 7, VT_BSTR = 8, VT_DISPATCH = 9, VT_ERROR = 10, VT_BOOL = 11,
      VT_VARIANT = 12, VT_UNKNOWN = 13, VT_DECIMAL = 14, VT_I1 = 16, VT_UI1 = 17, VT_UI2 = 18,
      VT_UI4 = 19, VT_I8 = 20, VT_UI8 = 21, VT_INT = 22, VT_UINT = 23, VT_USERDEFINED = 29, VT_RECORD = 36, VT_ARRAY = 0x2000, VT_BYREF = 0x4000;
  /** The pointer id the wire gives user-marshalled data: "User". */
  private static final long USER = 0x72657355L;
  /** The component classes of Java arrays and their elements' VTs; other classes are VT_DISPATCH. */
  private static final Class[] ELEMENT_CLASSES = {byte.class, short.class, int.class, float.class, double.class,
      boolean.class, String.class, Date.class, Object.class};
  /**
   * Parallel to ELEMENT_CLASSES index for index: elementType maps class to VT and readArray maps
   * VT back to class, so both arrays must keep the same length and order.
   */
  private static final int[] ELEMENT_TYPES = {VT_UI1, VT_I2, VT_I4, VT_R4, VT_R8, VT_BOOL, VT_BSTR, VT_DATE, VT_VARIANT};

  private final String name;
  /**
   * vt and value are replaced when read fills the variant from the wire; name only labels dumps
   * and toString.
   */
  private int vt;
  private Object value;
  /** For VT_BYREF | VT_VARIANT, the variant referred to. */
  Variant[] pvarVal;

  public Variant(String name) {
    this(name, VT_EMPTY, null);
  }

  public Variant(String name, int vt) {
    this(name, vt, null);
  }

  public Variant(String name, int vt, long value) {
    this(name, vt, new Long(value));
  }

  public Variant(String name, int vt, Object value) {
    this.name = name;
    // VT_VARIANT is never stored for a plain value; the value's own type replaces it, so an
    // Integer gives VT_I4 and null gives VT_EMPTY.
    if (vt == VT_VARIANT) {
      vt = typeOf(value);
    }
    this.vt = vt;
    this.value = value;
    // A by-reference variant wraps its value in a Variant of its own unless the value already is
    // one, and that wrapper gets its VT from the value through typeOf.
    if (vt == (VT_BYREF | VT_VARIANT)) {
      pvarVal = new Variant[] {value instanceof Variant ? (Variant) value : new Variant(name, VT_VARIANT, value)};
    }
  }

  /** The VT a Java value travels as. */
  private static int typeOf(Object v) {
    // The checks run in order; a value of no listed class and with no registered StructDesc is
    // sent as VT_DISPATCH, an object reference, and a char goes as the unsigned 16-bit VT_UI2.
    if (v == null) return VT_EMPTY;
    if (v instanceof Integer) return VT_I4;
    if (v instanceof Short) return VT_I2;
    if (v instanceof Byte) return VT_UI1;
    if (v instanceof Long) return VT_I8;
    if (v instanceof Float) return VT_R4;
    if (v instanceof Double) return VT_R8;
    if (v instanceof Boolean) return VT_BOOL;
    if (v instanceof String) return VT_BSTR;
    if (v instanceof Character) return VT_UI2;
    if (v instanceof Date) return VT_DATE;
    if (v instanceof BigDecimal) return VT_DECIMAL;
    // For example, a String[] becomes VT_ARRAY | VT_BSTR (0x2008) and an int[][] becomes VT_ARRAY
    // | VT_I4.
    if (v.getClass().isArray()) return VT_ARRAY | elementType(v.getClass().getComponentType());
    return StructDesc.forClass(v.getClass()) != null ? VT_RECORD : VT_DISPATCH;
  }

  /** The VT of an array's elements: a two-dimensional array's are those of its rows. */
  private static int elementType(Class component) {
    // Only one level is unwrapped, so an int[][] looks up int, while deeper arrays reach the
    // fallback below.
    if (component.isArray()) {
      component = component.getComponentType();
    }
    for (int i = 0; i < ELEMENT_CLASSES.length; i++) {
      if (ELEMENT_CLASSES[i] == component) {
        return ELEMENT_TYPES[i];
      }
    }
    // Primitives missing from the table, such as long and char, travel as VARIANT elements; any
    // other class travels as interface pointers.
    return component.isPrimitive() ? VT_VARIANT : VT_DISPATCH;
  }

  public int getVT() {
    return vt;
  }

  /** The value as Java has it; by reference, a one-element array holding it. */
  public Object getVARIANT() {
    // The inner variant is converted recursively, so a reference to a reference gives an array
    // inside an array.
    if (vt == (VT_BYREF | VT_VARIANT)) {
      return new Object[] {pvarVal[0].getVARIANT()};
    }
    // Java callers never see error codes: VT_ERROR always gives null here.
    if (vt == VT_ERROR) {
      return null;
    }
    return (vt == VT_DISPATCH || vt == VT_UNKNOWN) ? getDISPATCH() : value;
  }

  /** For VT_DISPATCH: the Java object, or a Dispatch that calls the remote one. */
  Object getDISPATCH() {
    // A reference read from the wire is resolved only when the value is asked for, so reading a
    // single VARIANT never calls ObjectRegistry; a local Java object passes through unchanged.
    return value instanceof StdObjRef ? ObjectRegistry.resolveRef((StdObjRef) value) : value;
  }

  /** The value converted to the Java type a member expects. */
  Object toObject(Class type) {
    Object v = getVARIANT();
    // An array of the wrong element type, such as an Object[] of Integers for an int[] parameter,
    // is rebuilt element by element.
    if (v != null && type.isArray() && v.getClass().isArray() && !type.isInstance(v)) {
      return coerceArray(v, type.getComponentType());
    }
    // Arrays that need no rebuilding and values already of the target type are returned as they
    // are.
    if (type.isArray() || type.isInstance(v)) {
      return v;
    }
    if (v == null) {
      // null for a primitive parameter becomes that primitive's zero, such as false for boolean or
      // 0.0 for double.
      return type.isPrimitive() ? toObject(type, Integer.valueOf(0)) : null;
    }
    return toObject(type, v);
  }

  static Object toObject(Class type, Object v) {
    // For the numeric targets the value must be a Number, Boolean, Character or a String holding a
    // decimal number.
    if (type == String.class) return v.toString();
    if (type == boolean.class || type == Boolean.class) {
      // Any nonzero number is true, which matches VARIANT_BOOL's -1 for true.
      return Boolean.valueOf(v instanceof Boolean ? ((Boolean) v).booleanValue() : ((Number) v).intValue() != 0);
    }
    if (type == char.class || type == Character.class) {
      return new Character(v instanceof Character ? ((Character) v).charValue() : (char) ((Number) v).intValue());
    }
    // Only a Double becomes a Date, through NDRStream's COM date conversion; other values go on to
    // the numeric cases.
    if (type == Date.class && v instanceof Double) return NDRStream.comDateToJavaDate(((Double) v).doubleValue());
    // true becomes -1 and false 0, as COM counts them, so true converted to int gives -1; strings
    // parse as BigDecimal, so "12.7" converted to int gives 12.
    Number n = v instanceof Boolean ? Integer.valueOf(((Boolean) v).booleanValue() ? -1 : 0)
        : v instanceof Character ? Integer.valueOf(((Character) v).charValue())
        : v instanceof String ? new BigDecimal((String) v) : (Number) v;
    if (type == int.class || type == Integer.class) return Integer.valueOf(n.intValue());
    if (type == short.class || type == Short.class) return Short.valueOf(n.shortValue());
    // Narrowing keeps the low bits: 300 converted to a byte gives 44.
    if (type == byte.class || type == Byte.class) return Byte.valueOf(n.byteValue());
    if (type == long.class || type == Long.class) return Long.valueOf(n.longValue());
    if (type == float.class || type == Float.class) return new Float(n.floatValue());
    if (type == double.class || type == Double.class) return new Double(n.doubleValue());
    if (type == BigDecimal.class) return new BigDecimal(n.toString());
    // Target types with no conversion receive the value unchanged.
    return v;
  }

  /** An array with its elements converted to the component type. */
  static Object coerceArray(Object array, Class component) {
    int n = Array.getLength(array);
    // Class.isInstance is false for primitive classes, so every element of a primitive target
    // array goes through toObject; for other targets, nulls and elements already of the type are
    // copied as they are.
    Object result = Array.newInstance(component, n);
    for (int i = 0; i < n; i++) {
      Object e = Array.get(array, i);
      Array.set(result, i, e == null || component.isInstance(e) ? e : toObject(component, e));
    }
    return result;
  }

  /**
   * An EMPTY variant is written as the header, a zero discriminant and no value.
   */
  static void writeEmpty(NdrWriter out) throws IOException {
    new Variant("empty").write(out);
  }

  void write(NdrWriter out) throws IOException {
    // The header starts on an 8-byte boundary, and the body is built separately so that its length
    // is known before the header.
    out.alignTo(8);
    // The body's padding is counted from its own start; it later lands 16 bytes after an 8-aligned
    // header, so its offsets keep the same value mod 8.
    NdrWriter body = out.derive(false);
    body.enableAlignment(true);
    writeValue(body);
    // what follows a VARIANT is aligned to 4 at least
    body.alignTo(4);
    byte[] bytes = body.toByteArray();
    out.beginDump("VARIANT " + name);
    // clSize counts 8-byte units over the 16-byte header plus the body, rounded up: an I4 body of
    // 8 bytes (discriminant and value) gives (8+16+7)/8 = 3.
    out.writeUInt32((bytes.length + 16 + 7) / 8, "u_int32", "clSize");
    out.writeUInt32(0, "u_int32", "rpcReserved");
    out.writeInt16(vt, "VARTYPE", "vt");
    out.writeInt16(0, "u_int16", "wReserved1");
    out.writeInt16(0, "u_int16", "wReserved2");
    out.writeInt16(0, "u_int16", "wReserved3");
    out.writeBytes(bytes, 0, bytes.length, null);
    out.endDump();
  }

  /** The discriminant (VT_ARRAY for any array) and the value, counted from an 8-aligned start. */
  private void writeValue(NdrWriter out) throws IOException {
    // Every array VT shares the VT_ARRAY union arm, so the discriminant drops the element type,
    // which the vt field keeps.
    out.writeUInt32((vt & VT_ARRAY) != 0 ? VT_ARRAY : vt, "u_int32", "switch");
    if (vt == (VT_BYREF | VT_VARIANT)) {
      // A by-reference variant writes a pointer id and then a complete nested VARIANT.
      out.writeUInt32(USER, "u_int32", "<ptr id>");
      pvarVal[0].write(out);
      return;
    }
    writeValue(out, vt, value, name, null);
  }

  /**
   * A value of type vt as it follows a VARIANT's discriminant, or as a vtable parameter of that
   * type; an interface pointer is marshalled for iid, or for the interface vt names.
   */
  static void writeValue(NdrWriter out, int vt, Object v, String name, Uuid iid) throws IOException {
    // Array VTs drop the flag and go to writeArray with only the element type.
    if ((vt & VT_ARRAY) != 0) {
      writeArray(out, vt & ~VT_ARRAY, v, name);
      return;
    }
    switch (vt) {
    case VT_EMPTY: case VT_NULL:
      break;
    case VT_I1: case VT_UI1:
      out.writeUInt8(((Number) v).intValue(), "byte", name);
      break;
    case VT_I2: case VT_UI2:
      // A Character is sent as its 16-bit code, so a char that typeOf marked VT_UI2 can be
      // written.
      out.writeInt16(v instanceof Character ? ((Character) v).charValue() : ((Number) v).intValue(), "short", name);
      break;
    case VT_BOOL:
      // true is written as -1, with all bits set, and false as 0.
      out.writeInt16(((Boolean) v).booleanValue() ? -1 : 0, "VARIANT_BOOL", name);
      break;
    case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_ERROR:
      // All four-byte kinds go out through longValue; readValue gives VT_UI4, VT_UINT and VT_ERROR
      // back as Long, so values above 2^31 stay positive.
      out.writeUInt32(((Number) v).longValue(), "long", name);
      break;
    case VT_R4:
      out.writeFloat(((Number) v).floatValue(), "float", name);
      break;
    case VT_R8:
      out.writeDouble(((Number) v).doubleValue(), "double", name);
      break;
    case VT_DATE:
      out.writeDate((Date) v, name);
      break;
    case VT_I8: case VT_UI8: case VT_CY:
      // VT_CY goes out as the raw 64-bit integer it is given, with no scaling here.
      out.writeAlignedUInt64(((Number) v).longValue(), "hyper", name);
      break;
    case VT_DECIMAL:
      out.writeDecimal((BigDecimal) v, name);
      break;
    case VT_BSTR:
      // A null string is a zero pointer id with no body, so null survives the round trip, since
      // readValue checks the same id.
      out.writeUInt32(v == null ? 0 : USER, "u_int32", "<ptr id>");
      if (v != null) {
        out.writeBstr((String) v, name);
      }
      break;
    case VT_RECORD:
      // The struct's id goes first so the reader can find its StructDesc with forIid; the value's
      // class needs a registered StructDesc.
      StructDesc struct = StructDesc.forClass(v.getClass());
      out.writeUuid(struct.iid, "record");
      struct.write(out, v);
      break;
    case VT_DISPATCH: case VT_UNKNOWN: case VT_USERDEFINED:
      // Without an explicit iid, VT_UNKNOWN is marshalled as IUnknown and the other two kinds as
      // IDispatch.
      if (iid == null) {
        iid = vt == VT_UNKNOWN ? InterfaceIds.IID_IUNKNOWN : InterfaceIds.IID_IDISPATCH;
      }
      // A null object is a zero pointer id; any other object is exported through ObjectRegistry,
      // and its object reference follows the id.
      StdObjRef ref = v == null ? null : ObjectRegistry.marshalObject(v, iid, null);
      out.writeUInt32(ref == null ? 0 : USER, "u_int32", "<ptr id>");
      if (ref != null) {
        ref.write(out, iid, false);
      }
      break;
    default:
      throw new IOException(JcomMessages.translate(JcomMessages.DO_NOT_KNOW_HOW_TO_MARSHAL, Integer.toString(vt)));
    }
  }

  void read(NdrReader in) throws IOException {
    // Mirrors write; clSize is read and dropped, because the value's own layout decides how many
    // bytes are read.
    in.align(8);
    in.beginDump("VARIANT " + name);
    in.readUInt32("u_int32", "clSize");
    in.readUInt32("u_int32", "rpcReserved");
    vt = in.readUShort("VARTYPE", "vt");
    in.readUShort("u_int16", "wReserved1");
    in.readUShort("u_int16", "wReserved2");
    in.readUShort("u_int16", "wReserved3");
    // The discriminant is skipped, since vt, with its VT_ARRAY bit, already picks the arm.
    in.readUInt32("u_int32", "switch");
    // Clears any earlier value, so a reused Variant that reads VT_EMPTY or VT_NULL holds nothing
    // stale.
    value = null;
    switch (vt) {
    case VT_BYREF | VT_VARIANT:
      in.readUInt32("u_int32", "<ptr id>");
      pvarVal = new Variant[] {new Variant(name)};
      pvarVal[0].read(in);
      break;
    default:
      value = readValue(in, vt, name);
    }
    // what follows a VARIANT is aligned to 4 at least
    in.align(4);
    in.endDump();
  }

  /** A value of type vt, as writeValue writes it. */
  static Object readValue(NdrReader in, int vt, String name) throws IOException {
    if ((vt & VT_ARRAY) != 0) {
      return readArray(in, vt & ~VT_ARRAY, name);
    }
    Object value = null;
    switch (vt) {
    case VT_EMPTY: case VT_NULL:
      break;
    case VT_I1:
      // VT_I1 comes back as a Byte, while VT_UI1 is widened to a Short so that 0xFF reads as 255,
      // not -1.
      value = Byte.valueOf((byte) in.readByte("byte", name));
      break;
    case VT_UI1:
      value = Short.valueOf((short) in.readUByte("byte", name));
      break;
    case VT_I2:
      value = Short.valueOf(in.readShort("short", name));
      break;
    case VT_UI2:
      // Unsigned 16 bits widen to an Integer, so 0xFFFF reads as 65535.
      value = Integer.valueOf(in.readUShort("short", name));
      break;
    case VT_BOOL:
      // Any nonzero VARIANT_BOOL counts as true, not only -1.
      value = Boolean.valueOf(in.readShort("VARIANT_BOOL", name) != 0);
      break;
    case VT_I4: case VT_INT:
      value = Integer.valueOf(in.readInt("long", name));
      break;
    case VT_UI4: case VT_UINT: case VT_ERROR:
      value = Long.valueOf(in.readUInt32("long", name));
      break;
    case VT_R4:
      value = new Float(in.readSingle("float", name));
      break;
    case VT_R8:
      value = new Double(in.readDouble("double", name));
      break;
    case VT_DATE:
      value = in.readDate(name);
      break;
    case VT_I8: case VT_UI8: case VT_CY:
      value = Long.valueOf(in.readInt64("hyper", name));
      break;
    case VT_DECIMAL:
      value = in.readDecimal(name);
      break;
    case VT_BSTR:
      if (in.readUInt32("u_int32", "<ptr id>") != 0) {
        value = in.readBstr(name);
      }
      break;
    case VT_RECORD:
      // The GUID picks the StructDesc registered for it; that struct's pointer id and fields
      // follow the GUID.
      value = StructDesc.forIid(in.readUuid("GUID", "record")).read(in);
      break;
    case VT_DISPATCH: case VT_UNKNOWN: case VT_USERDEFINED:
      if (in.readUInt32("u_int32", "<ptr id>") != 0) {
        // The reference stays unresolved here; getDISPATCH resolves it when the value is asked
        // for.
        value = new StdObjRef(false, in);
      }
      break;
    default:
      throw new IOException(JcomMessages.translate(JcomMessages.DO_NOT_KNOW_HOW_TO_MARSHAL, Integer.toString(vt)));
    }
    return value;
  }

  /**
   * A pointer to a wireSAFEARRAY (MS-OAUT 2.2.30.10) of elements of type vt: a two-dimensional
   * Java array a[i][j] is the SAFEARRAY a(i, j), its bounds last dimension first and its elements
   * with the first index running fastest.
   */
  private static void writeArray(NdrWriter out, int vt, Object v, String name) throws IOException {
    // A null array is a zero pointer id; otherwise the header, the bounds and then the element
    // block follow.
    out.writeUInt32(v == null ? 0 : USER, "u_int32", "<ptr id>");
    if (v == null) {
      return;
    }
    // Two dimensions are recognised from the component class; columns is the first row's length,
    // and an empty outer array has none.
    boolean twoDims = v.getClass().getComponentType().isArray();
    int rows = Array.getLength(v);
    int columns = !twoDims ? 1 : rows == 0 ? 0 : Array.getLength(Array.get(v, 0));
    boolean pointers = isPointer(vt);
    // The element size depends on the VT: 16 for a VARIANT, 4 for a pointer, otherwise the value's
    // width, so VT_R8 and VT_DATE give 8.
    int size = vt == VT_VARIANT ? 16 : pointers ? 4 : vt == VT_I1 || vt == VT_UI1 ? 1
        : vt == VT_I2 || vt == VT_BOOL ? 2 : vt == VT_I4 || vt == VT_R4 ? 4 : 8;
    out.beginDump("SAFEARRAY " + name);
    out.writeUInt32(twoDims ? 2 : 1, "u_int32", "max count");
    out.writeInt16(twoDims ? 2 : 1, "USHORT", "cDims");
    // fFeatures flags whether the elements are BSTRs, IUnknowns, IDispatches or VARIANTs, and is 0
    // for plain values.
    out.writeInt16(vt == VT_BSTR ? 0x100 : vt == VT_UNKNOWN ? 0x200 : vt == VT_DISPATCH ? 0x400 : vt == VT_VARIANT ? 0x800 : 0,
        "USHORT", "fFeatures");
    out.writeUInt32(size, "ULONG", "cbElements");
    out.writeUInt32(0, "ULONG", "cLocks");
    // sfType names the union arm: pointer kinds use their own VT and plain values the signed VT of
    // their width, so VT_R8 goes as VT_I8 and VT_BOOL as VT_I2.
    out.writeUInt32(pointers ? vt : size == 1 ? VT_I1 : size == 2 ? VT_I2 : size == 4 ? VT_I4 : VT_I8, "u_int32", "sfType");
    out.writeUInt32(rows * columns, "ULONG", "Size");
    out.writeUInt32(USER, "u_int32", "<ptr id>");
    // The bounds go last dimension first: for a[2][3] the pair (3, 0) comes before (2, 0).
    if (twoDims) {
      out.writeUInt32(columns, "ULONG", "cElements");
      out.writeUInt32(0, "LONG", "lLbound");
    }
    out.writeUInt32(rows, "ULONG", "cElements");
    out.writeUInt32(0, "LONG", "lLbound");
    Object[] items = new Object[rows * columns];
    out.writeUInt32(items.length, "u_int32", "max count");
    for (int k = 0; k < items.length; k++) {
      // The first index runs fastest: for a[2][3], k = 0 to 5 visits a[0][0], a[1][0], a[0][1],
      // a[1][1], a[0][2], a[1][2].
      items[k] = twoDims ? Array.get(Array.get(v, k % rows), k / rows) : Array.get(v, k);
      if (pointers) {
        // Pointer elements get only their ids in this pass, and a VARIANT's id is never zero
        // because a variant body is always written; the bodies follow in the second loop.
        out.writeUInt32(items[k] == null && vt != VT_VARIANT ? 0 : USER, "u_int32", "<ptr id>");
      } else {
        writeValue(out, vt, items[k], name, null);
      }
    }
    // The second pass writes the deferred bodies in the same order and skips null strings and null
    // objects, which were given zero ids.
    for (int k = 0; pointers && k < items.length; k++) {
      if (vt == VT_VARIANT) {
        new Variant(name, VT_VARIANT, items[k]).write(out);
      } else if (vt == VT_BSTR && items[k] != null) {
        out.writeBstr((String) items[k], name);
      } else if (items[k] != null) {
        Uuid iid = vt == VT_UNKNOWN ? InterfaceIds.IID_IUNKNOWN : InterfaceIds.IID_IDISPATCH;
        ObjectRegistry.marshalObject(items[k], iid, null).write(out, iid, false);
      }
    }
    out.endDump();
  }

  /** True for the element types that a SAFEARRAY holds as pointers, each written after them all. */
  private static boolean isPointer(int vt) {
    return vt == VT_BSTR || vt == VT_VARIANT || vt == VT_DISPATCH || vt == VT_UNKNOWN;
  }

  /** A Java array, as writeArray writes it: elements that are VARIANTs become an Object[]. */
  private static Object readArray(NdrReader in, int vt, String name) throws IOException {
    if (in.readUInt32("u_int32", "<ptr id>") == 0) {
      return null;
    }
    in.beginDump("SAFEARRAY " + name);
    in.readUInt32("u_int32", "max count");
    int dims = in.readUShort("USHORT", "cDims");
    // Only the one or two dimensions that writeArray produces are accepted.
    if (dims < 1 || dims > 2) {
      throw new IOException(JcomMessages.translate(JcomMessages.DO_NOT_KNOW_HOW_TO_MARSHAL, dims + " dimensions"));
    }
    // These header fields are read past: the element type comes from the variant's vt, not from
    // sfType or cbElements.
    in.readUShort("USHORT", "fFeatures");
    in.readUInt32("ULONG", "cbElements");
    in.readUInt32("ULONG", "cLocks");
    in.readUInt32("u_int32", "sfType");
    in.readUInt32("ULONG", "Size");
    in.readUInt32("u_int32", "<ptr id>");
    int[] bounds = new int[dims];
    for (int d = 0; d < dims; d++) {
      // bounds keeps each cElements in wire order, so with two dimensions bounds[0] is the column
      // count and bounds[1] the row count; the lower bounds are ignored.
      bounds[d] = (int) in.readUInt32("ULONG", "cElements");
      in.readUInt32("LONG", "lLbound");
    }
    boolean pointers = isPointer(vt);
    Object[] items = new Object[(int) in.readUInt32("u_int32", "max count")];
    // present stays 0 for plain values, so the body loop below passes over them.
    long[] present = new long[items.length];
    for (int k = 0; k < items.length; k++) {
      if (pointers) {
        present[k] = in.readUInt32("u_int32", "<ptr id>");
      } else {
        items[k] = readValue(in, vt, name);
      }
    }
    // Bodies are read only for nonzero ids, in the order the ids arrived.
    for (int k = 0; k < items.length; k++) {
      if (present[k] == 0) {
        continue;
      }
      if (vt == VT_VARIANT) {
        Variant item = new Variant(name);
        item.read(in);
        items[k] = item.getVARIANT();
      } else {
        // Interface pointers in an array are resolved at once, unlike the reference of a single
        // VARIANT.
        items[k] = vt == VT_BSTR ? in.readBstr(name) : ObjectRegistry.resolveRef(new StdObjRef(false, in));
      }
    }
    in.endDump();
    // VT_I1 and VT_UI1 both give a byte[], a table match replaces the default, and VTs outside the
    // table, such as VT_I8, give an Object[].
    Class component = vt == VT_I1 ? byte.class : Object.class;
    for (int i = 0; i < ELEMENT_TYPES.length; i++) {
      if (ELEMENT_TYPES[i] == vt) {
        component = ELEMENT_CLASSES[i];
      }
    }
    // rows is the last bound written, the outer Java length, and bounds[0] the inner length, which
    // undoes writeArray's order.
    int rows = bounds[dims - 1];
    Object array = dims == 1 ? Array.newInstance(component, rows) : Array.newInstance(component, rows, bounds[0]);
    for (int k = 0; k < items.length; k++) {
      // A primitive component needs each boxed value converted first, for example a VT_UI1 Short
      // into a Byte before Array.set.
      Object e = component.isPrimitive() ? toObject(component, items[k]) : items[k];
      if (dims == 1) {
        Array.set(array, k, e);
      } else {
        // This is the same first-index-fastest mapping as in writeArray: k = 1 goes to a[1][0].
        Array.set(Array.get(array, k % rows), k / rows, e);
      }
    }
    return array;
  }

  public String toString() {
    return "Variant " + name + " vt=" + vt + " " + (pvarVal != null ? pvarVal[0] : value);
  }
}
