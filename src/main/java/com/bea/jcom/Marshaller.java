package com.bea.jcom;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * The arguments and result of a vtable call, as a MemberDesc's Params describe them: the server
 * reads the arguments and writes the result, the client writes the arguments and reads the result.
 * The last Param is the returned value (or a void return).
 */
class Marshaller {
  private static final long USER = 0x72657355L;
  /**
   * VT_ARRAY | VT_VARIANT: IEnumVARIANT::Next's out array (conformant and varying, a pointer to
   * each VARIANT, then the VARIANTs) followed by the count fetched.
   */
  static final int VARIANT_ARRAY = 0x200C;
  private final MemberDesc member;

  Marshaller(MemberDesc member) {
    this.member = member;
  }

  private int argumentCount() {
    return member.params.length - 1;
  }

  private Param result() {
    return member.params[member.params.length - 1];
  }

  Object[] readArguments(NdrReader in) throws IOException {
    in.beginDump(member.name + " arguments");
    Object[] args = new Object[argumentCount()];
    for (int i = 0; i < args.length; i++) {
      args[i] = read(in, member.params[i], member.paramTypes[i]);
    }
    in.endDump();
    return args;
  }

  void writeResult(NdrWriter out, Object result) throws IOException {
    if (result().flags != Param.VOID) {
      write(out, result(), result);
    }
  }

  void writeArguments(NdrWriter out, Object[] args) throws IOException {
    out.beginDump(member.name + " arguments");
    for (int i = 0; i < argumentCount(); i++) {
      write(out, member.params[i], args[i]);
    }
    out.endDump();
  }

  /** The returned value, converted to the holder's component type. */
  Object readResult(NdrReader in, Class type) throws IOException {
    return result().flags == Param.VOID ? null : read(in, result(), type);
  }

  static void write(NdrWriter out, Param p, Object v) throws IOException {
    StructDesc struct = v == null ? null : StructDesc.forClass(v.getClass());
    if (struct != null) {
      struct.write(out, v);
      return;
    }
    switch (p.vt) {
    case Variant.VT_I1: case Variant.VT_UI1:
      out.writeUInt8(((Number) v).intValue(), "byte", p.name);
      break;
    case Variant.VT_I2: case Variant.VT_UI2:
      out.writeInt16(v instanceof Character ? ((Character) v).charValue() : ((Number) v).intValue(), "short", p.name);
      break;
    case Variant.VT_BOOL:
      out.writeInt16(((Boolean) v).booleanValue() ? -1 : 0, "VARIANT_BOOL", p.name);
      break;
    case Variant.VT_I4: case Variant.VT_UI4: case Variant.VT_INT: case Variant.VT_UINT: case Variant.VT_ERROR:
      out.writeUInt32(((Number) v).longValue(), "long", p.name);
      break;
    case Variant.VT_R4:
      out.writeFloat(((Number) v).floatValue(), "float", p.name);
      break;
    case Variant.VT_R8:
      out.writeDouble(((Number) v).doubleValue(), "double", p.name);
      break;
    case Variant.VT_DATE:
      out.writeDate((Date) v, p.name);
      break;
    case Variant.VT_I8: case Variant.VT_UI8: case Variant.VT_CY:
      out.writeAlignedUInt64(((Number) v).longValue(), "hyper", p.name);
      break;
    case Variant.VT_DECIMAL:
      out.writeDecimal((BigDecimal) v, p.name);
      break;
    case Variant.VT_BSTR:
      out.writeUInt32(v == null ? 0 : USER, "u_int32", "<ptr id>");
      if (v != null) {
        out.writeBstr(v.toString(), p.name);
      }
      break;
    case Variant.VT_VARIANT:
      out.writeUInt32(USER, "u_int32", "<ptr id>");
      new Variant(p.name, Variant.VT_VARIANT, v).write(out);
      break;
    case VARIANT_ARRAY:
      Object[] items = (Object[]) v;
      out.writeUInt32(items.length, "u_int32", "max count");
      out.writeUInt32(0, "u_int32", "offset");
      out.writeUInt32(items.length, "u_int32", "actual count");
      for (int i = 0; i < items.length; i++) {
        out.writeUInt32(USER, "u_int32", "<ptr id>");
      }
      for (int i = 0; i < items.length; i++) {
        new Variant(p.name, Variant.VT_VARIANT, items[i]).write(out);
      }
      out.writeUInt32(items.length, "u_int32", "pCeltFetched");
      break;
    default: // VT_DISPATCH, VT_UNKNOWN, an interface pointer (29)
      Uuid iid = p.iid != null ? new Uuid(p.iid) : InterfaceIds.IID_IDISPATCH;
      StdObjRef ref = v == null ? null : ObjectRegistry.marshalObject(v, iid, null);
      out.writeUInt32(ref == null ? 0 : USER, "u_int32", "<ptr id>");
      if (ref != null) {
        ref.write(out, iid, false);
      }
    }
  }

  static Object read(NdrReader in, Param p, Class type) throws IOException {
    StructDesc struct = StructDesc.forClass(type);
    if (struct != null) {
      return struct.read(in);
    }
    Object v;
    switch (p.vt) {
    case Variant.VT_I1: case Variant.VT_UI1:
      v = Integer.valueOf(in.readUByte("byte", p.name));
      break;
    case Variant.VT_I2: case Variant.VT_UI2:
      v = Integer.valueOf(in.readShort("short", p.name));
      break;
    case Variant.VT_BOOL:
      v = Boolean.valueOf(in.readShort("VARIANT_BOOL", p.name) != 0);
      break;
    case Variant.VT_I4: case Variant.VT_UI4: case Variant.VT_INT: case Variant.VT_UINT: case Variant.VT_ERROR:
      v = Integer.valueOf(in.readInt("long", p.name));
      break;
    case Variant.VT_R4:
      v = new Float(in.readSingle("float", p.name));
      break;
    case Variant.VT_R8:
      v = new Double(in.readDouble("double", p.name));
      break;
    case Variant.VT_DATE:
      return in.readDate(p.name);
    case Variant.VT_I8: case Variant.VT_UI8: case Variant.VT_CY:
      v = Long.valueOf(in.readInt64("hyper", p.name));
      break;
    case Variant.VT_DECIMAL:
      return in.readDecimal(p.name);
    case Variant.VT_BSTR:
      return in.readUInt32("u_int32", "<ptr id>") == 0 ? null : in.readBstr(p.name);
    case Variant.VT_VARIANT:
      in.readUInt32("u_int32", "<ptr id>");
      Variant variant = new Variant(p.name);
      variant.read(in);
      return variant.toObject(type == null ? Object.class : type);
    case VARIANT_ARRAY:
      in.readUInt32("u_int32", "max count");
      in.readUInt32("u_int32", "offset");
      Object[] items = new Object[(int) in.readUInt32("u_int32", "actual count")];
      for (int i = 0; i < items.length; i++) {
        in.readUInt32("u_int32", "<ptr id>");
      }
      for (int i = 0; i < items.length; i++) {
        Variant item = new Variant(p.name);
        item.read(in);
        items[i] = item.getVARIANT();
      }
      in.readUInt32("u_int32", "pCeltFetched");
      return items;
    default: // VT_DISPATCH, VT_UNKNOWN, an interface pointer (29)
      if (in.readUInt32("u_int32", "<ptr id>") == 0) {
        return null;
      }
      StdObjRef ref = new StdObjRef(false, in);
      if (p.wrapperClass != null && ref.oxid != ObjectRegistry.getBaseOxid()) {
        try {
          return p.wrapperClass.getConstructor(new Class[] {Object.class}).newInstance(new Object[] {ref});
        } catch (Exception e) {
          throw new IOException(JcomMessages.translate(JcomMessages.MARSHALLER_CANNOT_SET_VALUE, new Object[] {ref, p.name, p.wrapperClass}), e);
        }
      }
      return ObjectRegistry.resolveRef(ref);
    }
    return type == null || type == Object.class ? v : Variant.toObject(type, v);
  }
}
