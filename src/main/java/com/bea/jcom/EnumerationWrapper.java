/*
 * Exports a Java Enumeration as IEnumVARIANT; opnums from 3 map to Next, Skip, Reset and Clone.
 * Each element drawn from the source is cached in seen, and position indexes into that cache. This
 * lets Reset replay elements the one-pass source cannot give again.
 */
package com.bea.jcom;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A Java Enumeration exported as IEnumVARIANT (Next, Skip, Reset, Clone from opnum 3). It is an
 * Enumeration itself, so IDispatch callers can walk it too.
 */
public class EnumerationWrapper implements Enumeration {
  public static final Class targetClass = EnumerationWrapper.class;

  static {
    // Registers the vtable layout at class load, so a reference to this class's IID can be
    // dispatched before any instance exists.
    InterfaceDesc.add(InterfaceIds.IID_IENUM_VARIANT.toString(), EnumerationWrapper.class, null, 3,
        new MemberDesc[] {
          new MemberDesc("Next", new Class[] {int.class}, new Param[] {
              new Param("celt", Variant.VT_I4, Param.IN, 8, null, null),
              new Param("rgVar", Marshaller.VARIANT_ARRAY, Param.RETVAL, 8, null, null)}),
          new MemberDesc("Skip", new Class[] {int.class}, new Param[] {
              new Param("celt", Variant.VT_I4, Param.IN, 8, null, null),
              new Param("", 24, Param.VOID, 0, null, null)}),
          new MemberDesc("Reset", new Class[0], new Param[] {new Param("", 24, Param.VOID, 0, null, null)}),
          new MemberDesc("Clone", new Class[0], new Param[] {
              new Param("ppEnum", Variant.VT_UNKNOWN, Param.RETVAL, 4, null, null)})});
  }

  private final Vector seen = new Vector();
  private final Enumeration source;
  private int position;

  EnumerationWrapper(Enumeration source) {
    this.source = source;
  }

  public synchronized boolean hasMoreElements() {
    return position < seen.size() || source.hasMoreElements();
  }

  public synchronized Object nextElement() {
    // A new element is pulled from the source only when position has caught up with the cache;
    // after a Reset, elements are replayed from seen.
    if (position == seen.size()) {
      seen.addElement(source.nextElement());
    }
    return seen.elementAt(position++);
  }

  /** Up to celt elements, fewer at the end. */
  public synchronized Object[] Next(int celt) {
    Vector next = new Vector();
    // A celt of zero or less returns an empty array.
    while (next.size() < celt && hasMoreElements()) {
      next.addElement(nextElement());
    }
    return next.toArray();
  }

  public synchronized void Skip(int celt) {
    for (int i = 0; i < celt && hasMoreElements(); i++) {
      nextElement();
    }
  }

  public synchronized void Reset() {
    position = 0;
  }

  public synchronized Object Clone() {
    // Draining the source first puts every element in seen, so the clone and the original replay
    // the same sequence independently.
    while (source.hasMoreElements()) {
      seen.addElement(source.nextElement());
    }
    EnumerationWrapper clone = new EnumerationWrapper(seen.elements());
    // The clone is advanced to this wrapper's position, so it continues from the same element.
    for (int i = 0; i < position; i++) {
      clone.nextElement();
    }
    return clone;
  }
}
