package com.bea.jcom;

/**
 * One parameter of a vtable method, as the proxies and generated wrappers describe it: its name,
 * VARIANT type (29 being an interface pointer of iid, made into wrapperClass), and direction
 * flags (2 in, 20 the returned value, 8 a void return).
 */
public class Param {
  /**
   * The flags are compared with == as whole values, not tested as bits.
   */
  static final int IN = 2;
  static final int RETVAL = 20;
  static final int VOID = 8;

  final String name;
  final int vt;
  final int flags;
  final int size;
  final String iid;
  final Class wrapperClass;

  public Param(String name, int vt, int flags, int size, String iid, Class wrapperClass) {
    this.name = name;
    this.vt = vt;
    this.flags = flags;
    this.size = size;
    this.iid = iid;
    this.wrapperClass = wrapperClass;
  }

  /** A field of a struct (StructDesc). */
  public Param(String name, int vt, int flags, String iid) {
    // Struct fields get size 0 and no wrapper class, so an interface pointer in a field is
    // resolved through ObjectRegistry.
    this(name, vt, flags, 0, iid, null);
  }

  public String toString() {
    return name + ":" + vt;
  }
}
