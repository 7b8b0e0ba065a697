package com.bea.jcom;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * The arguments and result of a vtable call, as a MemberDesc's Params describe them: the server
 * reads the arguments and writes the result, the client writes the arguments and reads the result.
 * The last Param is the returned value (or a void return).
 */
class Marshaller {
  /**
   * Written as the referent id before each VARIANT; read() skips whatever id arrives.
   */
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

  /** The returned value; none (the member failed) of a primitive type is that type's zero. */
  void writeResult(NdrWriter out, Object result) throws IOException {
    if (result().flags != Param.VOID) {
      // A member that failed gives no result, but the out-parameter still needs a value: 0 for an
      // int method.
      if (result == null && member.member instanceof Method && ((Method) member.member).getReturnType().isPrimitive()) {
        result = Variant.toObject(((Method) member.member).getReturnType(), Integer.valueOf(0));
      }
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
    // A value whose class has a StructDesc is written as that struct, whatever p.vt says.
    StructDesc struct = v == null ? null : StructDesc.forClass(v.getClass());
    if (struct != null) {
      struct.write(out, v);
      return;
    }
    switch (p.vt) {
    case Variant.VT_VARIANT:
      out.writeUInt32(USER, "u_int32", "<ptr id>");
      new Variant(p.name, Variant.VT_VARIANT, v).write(out);
      break;
    case VARIANT_ARRAY:
      // Wire order: max count, offset 0, actual count, one referent id per item, the VARIANTs,
      // then the count fetched. For two items: 2, 0, 2, id, id, V, V, 2.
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
    default:
      Variant.writeValue(out, p.vt, v, p.name, p.iid == null ? null : new Uuid(p.iid));
    }
  }

  static Object read(NdrReader in, Param p, Class type) throws IOException {
    // On reading, the expected Java class, not the wire, decides whether a struct is read.
    StructDesc struct = StructDesc.forClass(type);
    if (struct != null) {
      return struct.read(in);
    }
    switch (p.vt) {
    case Variant.VT_VARIANT:
      in.readUInt32("u_int32", "<ptr id>");
      Variant variant = new Variant(p.name);
      variant.read(in);
      return variant.toObject(type == null ? Object.class : type);
    case VARIANT_ARRAY:
      in.readUInt32("u_int32", "max count");
      in.readUInt32("u_int32", "offset");
      // Only the actual count sizes the array; max count and offset are read and dropped.
      Object[] items = new Object[(int) in.readUInt32("u_int32", "actual count")];
      for (int i = 0; i < items.length; i++) {
        in.readUInt32("u_int32", "<ptr id>");
      }
      for (int i = 0; i < items.length; i++) {
        Variant item = new Variant(p.name);
        item.read(in);
        // Items stay as VARIANT values and are not converted to a Java type.
        items[i] = item.getVARIANT();
      }
      in.readUInt32("u_int32", "pCeltFetched");
      return items;
    }
    Object v = Variant.readValue(in, p.vt, p.name);
    if (v instanceof StdObjRef) {
      StdObjRef ref = (StdObjRef) v;
      // A reference into another exporter becomes a wrapperClass instance through its (Object)
      // constructor; a reference to this exporter's own OXID is resolved to the local object.
      if (p.wrapperClass != null && ref.oxid != ObjectRegistry.getBaseOxid()) {
        try {
          return p.wrapperClass.getConstructor(new Class[] {Object.class}).newInstance(new Object[] {ref});
        } catch (Exception e) {
          throw new IOException(JcomMessages.translate(JcomMessages.MARSHALLER_CANNOT_SET_VALUE,
              new Object[] {ref, p.name, p.wrapperClass}), e);
        }
      }
      return ObjectRegistry.resolveRef(ref);
    }
    // Converts only when the value isn't already of the wanted type.
    return v == null || type == null || type.isInstance(v) ? v : Variant.toObject(type, v);
  }
}
