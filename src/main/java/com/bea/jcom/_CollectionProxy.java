/*
 * Registers the VB Collection interface's five members with InterfaceDesc when the class loads,
 * and looks that description up again afterwards. targetClass names the Java type such objects
 * implement. newEnum turns an Enumeration, a Collection or a Collectionable into a VT_UNKNOWN
 * Variant wrapping an EnumerationWrapper, and asCollectionable narrows a target to Collectionable
 * or gives null.
 */
package com.bea.jcom;

import java.util.Collection;
import java.util.Enumeration;

/**
 * Enumerations for _NewEnum (DISPID -4) over Java enumerations and collections, and the VB
 * Collection interface (Item, Add, Count, Remove, _NewEnum) for objects that are Collectionable.
 */
public class _CollectionProxy {
  public static final Class targetClass = Collectionable.class;

  static {
    // Each member's Params end with either its RETVAL or a VOID entry for a method that returns
    // nothing, and every argument is passed as a VARIANT.
    InterfaceDesc.add(InterfaceIds.IID_VB_COLLECTION.toString(), _CollectionProxy.class, null, 7, new MemberDesc[] {
        new MemberDesc("item", new Class[] {Object.class}, new Param[] {
            new Param("index", Variant.VT_VARIANT, Param.IN, 8, null, null),
            new Param("item", Variant.VT_VARIANT, Param.RETVAL, 8, null, null)}),
        new MemberDesc("add", new Class[] {Object.class, Object.class, Object.class, Object.class}, new Param[] {
            new Param("item", Variant.VT_VARIANT, Param.IN, 8, null, null),
            new Param("key", Variant.VT_VARIANT, Param.IN, 8, null, null),
            new Param("before", Variant.VT_VARIANT, Param.IN, 8, null, null),
            new Param("after", Variant.VT_VARIANT, Param.IN, 8, null, null),
            new Param("", 24, Param.VOID, 0, null, null)}),
        new MemberDesc("count", new Class[0], new Param[] {
            new Param("count", Variant.VT_I4, Param.RETVAL, 8, null, null)}),
        new MemberDesc("remove", new Class[] {Object.class}, new Param[] {
            new Param("index", Variant.VT_VARIANT, Param.IN, 8, null, null),
            new Param("", 24, Param.VOID, 0, null, null)}),
        new MemberDesc("_NewEnum", new Class[0], new Param[] {
            new Param("enum", Variant.VT_UNKNOWN, Param.RETVAL, 8, null, null)})});
  }

  /**
   * Declared after the static block, so Java's textual initialization order guarantees the
   * registration above has run before findByIid looks it up.
   */
  static final InterfaceDesc interfaceDesc = InterfaceDesc.findByIid(InterfaceIds.IID_VB_COLLECTION);

  private _CollectionProxy() {
  }

  /** The enumerator of an Enumeration, a Collection or a Collectionable, or null for others. */
  static Variant newEnum(Object ob) throws AutomationException {
    // The checks run in order, so an object that is both an Enumeration and a Collection is used
    // as an Enumeration; a Collection gets a fresh iterator on each call.
    Enumeration e = ob instanceof Enumeration ? (Enumeration) ob
        : ob instanceof Collection ? new IteratorEnumeration(((Collection) ob).iterator())
        : ob instanceof Collectionable ? ((Collectionable) ob)._NewEnum() : null;
    // Other objects give null rather than an exception, and an enumerator is returned as a
    // VT_UNKNOWN Variant named Result.
    return e == null ? null : new Variant("Result", Variant.VT_UNKNOWN, new EnumerationWrapper(e));
  }

  static Collectionable asCollectionable(Object target) {
    return target instanceof Collectionable ? (Collectionable) target : null;
  }
}
