package com.bea.jcom;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * A Java class passed by value (java2com's JCOM_CLASSES_BY_VALUE): the IDL struct its public
 * fields make, registered by the generated IIDInit. Such a value crosses as its fields, in the
 * order of the Params, rather than as a reference to an exported object.
 */
public class StructDesc {
  /**
   * Each table keys one descriptor. A second add for the same class or IID replaces the earlier
   * one.
   */
  private static final Hashtable byClass = new Hashtable();
  private static final Hashtable byIid = new Hashtable();
  private static final long USER = 0x72657355L;

  static {
    // The generated IIDInit registers the structs of the classes it was made for.
    String prefix = Settings.getProxyPackage();
    try {
      // Runs once, when the class is first used. If there is no IIDInit, this is logged at level 3
      // and the tables stay empty, so forClass returns null and values travel as references.
      Class.forName(prefix == null ? "IIDInit" : prefix + ".IIDInit");
    } catch (Throwable t) {
      Log.log(3, "No IIDInit: " + t);
    }
  }

  final Uuid iid;
  final Class javaClass;
  final Param[] fields;

  /**
   * typeLibIid and the version numbers are accepted but not kept.
   */
  public StructDesc(String iid, String typeLibIid, int majorVersion, int minorVersion, Class javaClass,
      Param[] fields) {
    this.iid = new Uuid(iid);
    this.javaClass = javaClass;
    this.fields = fields;
  }

  public static void add(StructDesc desc) {
    byClass.put(desc.javaClass, desc);
    byIid.put(desc.iid, desc);
  }

  static StructDesc forClass(Class c) {
    return c == null ? null : (StructDesc) byClass.get(c);
  }

  static StructDesc forIid(Uuid iid) {
    return (StructDesc) byIid.get(iid);
  }

  /** A pointer id (0 for null), then each field. */
  void write(NdrWriter out, Object value) throws IOException {
    // A non-null value gets a fixed non-zero pointer id; read only tests for zero.
    out.writeUInt32(value == null ? 0 : USER, "u_int32", "<ptr id>");
    if (value == null) {
      return;
    }
    out.beginDump("struct " + javaClass.getName());
    try {
      for (int i = 0; i < fields.length; i++) {
        // Fields are found by name with getField, so each one must be public. A missing field
        // becomes an IOException.
        Marshaller.write(out, fields[i], javaClass.getField(fields[i].name).get(value));
      }
    } catch (ReflectiveOperationException e) {
      throw new IOException(JcomMessages.translate(JcomMessages.MARSHALLER_CANNOT_GET_FIELD, e, javaClass), e);
    }
    out.endDump();
  }

  Object read(NdrReader in) throws IOException {
    if (in.readUInt32("u_int32", "<ptr id>") == 0) {
      return null;
    }
    in.beginDump("struct " + javaClass.getName());
    try {
      // The class needs an accessible no-argument constructor.
      Object value = javaClass.getDeclaredConstructor().newInstance();
      for (int i = 0; i < fields.length; i++) {
        Field f = javaClass.getField(fields[i].name);
        f.set(value, Marshaller.read(in, fields[i], f.getType()));
      }
      in.endDump();
      return value;
    } catch (ReflectiveOperationException e) {
      throw new IOException(JcomMessages.translate(JcomMessages.MARSHALLER_CANNOT_SET_FIELD, e, javaClass), e);
    }
  }
}
