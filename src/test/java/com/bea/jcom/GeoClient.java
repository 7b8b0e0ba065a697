package com.bea.jcom;

import sample.Geo;
import sample.Point;

/**
 * Test helper: a client JVM that calls the server's sample.GeoImpl through the wrapper class
 * java2com generated for sample.Geo (named by the second argument), by vtable and by name, then
 * has the generated IIDInit of that package register sample.GeoImpl's wrapper.
 */
public class GeoClient {
  public static void main(String[] args) throws Exception {
    // args[0] is the server's port; args[1] is the full name of the generated wrapper class.
    Dispatch jvm = JvmServerTest.bind(Integer.parseInt(args[0]));
    Object impl = JvmServerTest.call(jvm, "get", "sample.GeoImpl");
    Object wrapper = Class.forName(args[1]).getConstructor(Object.class).newInstance(impl);
    Geo geo = (Geo) wrapper;
    System.out.println("area " + geo.area(6, 7));
    Point p = new Point();
    p.x = 1;
    p.y = 2.5;
    p.label = "a";
    Point q = geo.shift(p, 10);
    System.out.println("shift " + q.x + " " + q.y + " " + q.label);
    try {
      geo.check("input");
    } catch (RuntimeException e) {
      System.out.println("check " + e.getMessage());
    }
    Dispatch byName = (Dispatch) wrapper;
    // Flag 1 calls a method, as in JvmServerTest.call. The arguments go by name, wrapped as
    // VT_VARIANT.
    Point r = (Point) byName.invoke("shift", byName.getDispatchIdOfName("shift"), 1,
        new Variant[] {new Variant("p", Variant.VT_VARIANT, p), new Variant("dx", Variant.VT_VARIANT, 3)}).getVARIANT();
    System.out.println("by name " + r.x + " " + r.label);
    System.out.println("sum " + geo.sum(new int[] {1, 2, 3}));
    try {
      // An empty array takes the error path; the message printed is the server's.
      geo.sum(new int[0]);
    } catch (RuntimeException e) {
      System.out.println("sum " + e.getMessage());
    }
    System.out.println("split " + String.join(",", geo.split("a b")));
    // IIDInit is looked up in the wrapper's package, so "a.b.C" becomes "a.b.IIDInit".
    Class.forName(args[1].replaceFirst("[^.]*$", "IIDInit")).getMethod("initClass", Class.class)
        .invoke(null, sample.GeoImpl.class);
    System.out.println("initClass " + (InterfaceDesc.findByTargetClass(sample.GeoImpl.class) != null));
  }
}
