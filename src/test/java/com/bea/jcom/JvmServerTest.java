/*
 * Exercises the runtime's client side against a server JVM, started once per class as ServerMain
 * and bound through the objref: moniker GetJvmMoniker builds. The helpers bind and call form the
 * path most tests take. bind decodes the moniker's OBJREF into a Dispatch on the server's jvm
 * object. call invokes a member by name with VARIANT arguments, and calling "get" with a class
 * name creates an object in the server. Results are checked by assertion, and server-side effects
 * by waiting for lines ServerMain prints. EventsTest, ReleaseTest, TunnelTest and GeoClient reuse
 * bind and call.
 */
package com.bea.jcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Collections;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A JVM started as Jvm.register starts it serves this JVM, which calls it through the runtime's
 * client side on the OBJREF of the objref: moniker (what bindUsingMoniker does after its check).
 */
public class JvmServerTest {
  static ServerProcess server;
  static Dispatch jvm;

  /**
   * A fresh folder for each test, used only as an empty user.home.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startServer() throws Exception {
    server = new ServerProcess(Collections.<String>emptyList(), "com.bea.jcom.ServerMain", "t");
    jvm = bind(server.port);
  }

  @AfterClass
  public static void stopServer() {
    server.close();
  }

  static Dispatch bind(int port) throws IOException {
    String moniker = GetJvmMoniker.get("127.0.0.1", port);
    // Strips the seven-character "objref:" prefix and the moniker's last character, leaving the
    // encoded OBJREF that ObjRefEncoder decodes.
    StdObjRef ref = new StdObjRef(ObjRefEncoder.decode(moniker.substring(7, moniker.length() - 1)));
    // The Dispatch binds to the interface id that the OBJREF itself carries.
    return new Dispatch(ref, ref.iid.toString());
  }

  static Object call(Dispatch d, String name, Object... args) throws Exception {
    Variant[] params = new Variant[args.length];
    for (int i = 0; i < args.length; i++) {
      // Each argument becomes a VT_VARIANT named p0, p1 and so on; no arguments give an empty
      // parameter list.
      params[i] = new Variant("p" + i, Variant.VT_VARIANT, args[i]);
    }
    // The dispid is looked up by name on each call, so an unknown name fails at the lookup, before
    // any invocation.
    return d.invoke(name, d.getDispatchIdOfName(name), 1, params).getVARIANT();
  }

  @Test
  public void clientCreatesCallsAndReleasesAJavaObject() throws Exception {
    Dispatch vector = (Dispatch) call(jvm, "get", "java.util.Vector");
    call(vector, "add", "hello");
    assertEquals(Integer.valueOf(1), call(vector, "size"));
    assertEquals("hello", call(vector, "elementAt", 0));
    try {
      call(vector, "elementAt", 99);
      fail();
    } catch (AutomationException e) {
      assertEquals(0x80020009L, e.getCode());
      assertEquals("java.lang.ArrayIndexOutOfBoundsException", e.getSource());
      assertEquals("99 >= 1", e.getDescription());
    }
    // Releasing the reference makes the server's Unreferenced listener print the vector, whose
    // toString is "[hello]".
    Cleaner.release(vector);
    assertTrue(server.output(), server.waitFor("unreferenced [hello]", 10000));
  }

  @Test
  public void forEachEnumeratesThroughNewEnumAndIEnumVariant() throws Exception {
    Dispatch vector = (Dispatch) call(jvm, "get", "java.util.Vector");
    call(vector, "add", "a");
    call(vector, "add", 2);
    // _NewEnum is invoked by dispid -4 with flags 3, and its result is the enumerator object.
    Object enumerator = vector.invoke("_NewEnum", -4, 3, new Variant[0]).getVARIANT();
    // Class.forName loads and initialises EnumerationWrapper in this JVM before the enumerator is
    // wrapped.
    Class.forName(EnumerationWrapper.class.getName());
    Object[] holder = {null};
    // The anonymous subclass calls vtblInvoke from its instance initialiser; Next asks for up to
    // 10 items and puts the ones fetched, here the vector's two, into holder[0].
    new Dispatch(enumerator, InterfaceIds.IID_IENUM_VARIANT.toString()) {
      {
        vtblInvoke("Next", 3, new Object[] {Integer.valueOf(10), holder});
      }
    };
    assertArrayEquals(new Object[] {"a", Integer.valueOf(2)}, (Object[]) holder[0]);
  }

  @Test
  public void pingerCreatesTheSetWithComplexPingThenKeepsItWithSimplePing() throws Exception {
    Dispatch vector = (Dispatch) call(jvm, "get", "java.util.Vector");
    RemOxidResolver resolver = RemOxidResolver.forBinding(vector.getObjRef().getBinding(), null);
    // The method is reached by reflection with setAccessible and run by hand instead of waiting
    // for the pinger's schedule.
    java.lang.reflect.Method pingAll = RemOxidResolver.class.getDeclaredMethod("pingAll");
    pingAll.setAccessible(true);
    // The first run must create the ping set with ComplexPing; the second only keeps it alive with
    // SimplePing.
    pingAll.invoke(resolver);
    assertTrue(server.output(), server.waitFor("ComplexPing created set with id", 10000));
    pingAll.invoke(resolver);
    assertTrue(server.output(), server.waitFor("SimplePing request received", 10000));
    assertTrue(server.output(), server.waitFor("pinged object with OID", 10000));
  }

  @Test
  public void jvmObjectMakesInstancesByVtable() throws Exception {
    IjCOMJvm2Proxy proxy = new IjCOMJvm2Proxy(jvm);
    // "t" is the name the server passed to Jvm.start, so creating there succeeds; "other" names no
    // registered JVM and gives the translated message checked below.
    Dispatch table = (Dispatch) proxy.newInstance("t", "java.util.Hashtable");
    assertEquals("{}", call(table, "toString"));
    try {
      proxy.newInstance("other", "java.util.Hashtable");
      fail();
    } catch (AutomationException e) {
      assertEquals(JcomMessages.translate(JcomMessages.INSTANCIATE_CLASS_IN_UNREGISTERED_JVM,
          "java.util.Hashtable", "other"), e.getDescription());
    }
    try {
      call(jvm, "get", "no.such.Class");
      fail();
    } catch (AutomationException e) {
      assertTrue(e.getDescription(), e.getDescription().startsWith("Failed to create an instance of no.such.Class"));
    }
  }

  @Test
  public void propertiesByReferenceArgumentsAndUnknownNames() throws Exception {
    Dispatch point = (Dispatch) call(jvm, "get", "java.awt.Point");
    // Flag 4 sets property x to 42, and flag 2 reads it back, as the assertion checks.
    point.invoke("x", point.getDispatchIdOfName("x"), 4, new Variant[] {new Variant("v", Variant.VT_VARIANT, 42)});
    assertEquals(Integer.valueOf(42), point.invoke("x", point.getDispatchIdOfName("x"), 2, new Variant[0]).getVARIANT());
    try {
      point.getDispatchIdOfName("noSuchMember");
      fail();
    } catch (NoSuchFieldException expected) {
    }

    Dispatch counter = (Dispatch) call(jvm, "get", ServerMain.Counter.class.getName());
    // A by-reference VARIANT holding 41; Counter.increment takes an int[] and adds one to its
    // first element, so 42 comes back in pvarVal[0].
    Variant byRef = new Variant("value", Variant.VT_BYREF | Variant.VT_VARIANT, 41);
    counter.invoke("increment", counter.getDispatchIdOfName("increment"), 1, new Variant[] {byRef});
    assertEquals(Integer.valueOf(42), byRef.pvarVal[0].getVARIANT());
  }

  @Test
  public void arraysTravelByValueAsSafeArrays() throws Exception {
    Dispatch arrays = (Dispatch) call(jvm, "get", ServerMain.Arrays.class.getName());
    // Arrays go by value: the sum of 1, 2 and 3 is 6, range(3) gives {0, 1, 2}, and transposing
    // the 2x3 matrix gives a 3x2 one whose row t[2] is {3, 6}.
    assertEquals(Integer.valueOf(6), call(arrays, "sum", new int[] {1, 2, 3}));
    assertEquals("a-bc", call(arrays, "join", (Object) new String[] {"a", "bc"}));
    assertArrayEquals(new int[] {0, 1, 2}, (int[]) call(arrays, "range", 3));
    double[][] t = (double[][]) call(arrays, "transpose", (Object) new double[][] {{1, 2, 3}, {4, 5, 6}});
    assertArrayEquals(new double[] {3, 6}, t[2], 0);
    // An Object[] of "1" and 2 is converted into the int[] that sum takes, giving 3; "x" cannot
    // become an int, so the server's NumberFormatException comes back as the source.
    assertEquals(Integer.valueOf(3), call(arrays, "sum", (Object) new Object[] {"1", 2}));
    try {
      call(arrays, "sum", (Object) new String[] {"x"});
      fail();
    } catch (AutomationException e) {
      assertEquals("java.lang.NumberFormatException", e.getSource());
    }
  }

  @Test
  public void javaObjectOfAClientThatOnlyCallsIsExportedAndCalledBack() throws Exception {
    Dispatch caller = (Dispatch) call(jvm, "get", ServerMain.Caller.class.getName());
    // The Point lives in this JVM; the server receives a reference to it, calls its toString back
    // here through Caller, and returns the string.
    assertEquals("java.awt.Point[x=1,y=2]", call(caller, "callBack", new java.awt.Point(1, 2), "toString"));
  }

  @Test
  public void restartedServerIsReachedAgainOnItsPort() throws Exception {
    ServerProcess first = new ServerProcess(Collections.<String>emptyList(), "com.bea.jcom.ServerMain", "a");
    call(bind(first.port), "get", "java.util.Vector");
    first.close();
    // This repeats JCOM_DCOM_PORT after the one ServerProcess adds, and the test expects the new
    // server on the first one's port; "[]" shows a fresh, empty vector from it.
    try (ServerProcess again = new ServerProcess(Collections.singletonList("-DJCOM_DCOM_PORT=" + first.port),
        "com.bea.jcom.ServerMain", "a")) {
      assertEquals("[]", call((Dispatch) call(bind(first.port), "get", "java.util.Vector"), "toString"));
    }
  }

  @Test
  public void exportedObjectsTakeMoreReferencesAndSupportErrorInfo() throws Exception {
    Dispatch vector = (Dispatch) call(jvm, "get", "java.util.Vector");
    call(vector, "add", "addref");
    StdObjRef ref = vector.getObjRef();
    // Adds two references to the vector's IPID directly through its OXID entry; the server log
    // must then report a count of 7.
    RemOxidResolver.forBinding(ref.getBinding(), null).findEntry(ref.oxid).remAddRef(ref.ipid, ref.oid, 2, null);
    assertTrue(server.output(), server.waitFor("Reference count increased to 7 on [addref]", 10000));

    // The exported object also answers for ISupportErrorInfo, and it reports error info as
    // supported for IDispatch.
    StdObjRef errorInfo = vector.getObjRef().queryInterface(InterfaceIds.IID_ISUPPORT_ERROR_INFO, null);
    InterfaceSupportsErrorInfoRpc rpc = new InterfaceSupportsErrorInfoRpc(InterfaceIds.IID_IDISPATCH);
    errorInfo.invoke(rpc, InterfaceIds.IID_ISUPPORT_ERROR_INFO, null);
    assertTrue(rpc.isSupported());
  }

  @Test
  public void largeArgumentsAndResultsTravelInSeveralFragments() throws Exception {
    // A 20000-character string is sent as an argument and must come back unchanged as the result.
    char[] chars = new char[20000];
    java.util.Arrays.fill(chars, 'x');
    String big = new String(chars);
    Dispatch vector = (Dispatch) call(jvm, "get", "java.util.Vector");
    call(vector, "add", big);
    assertEquals(big, call(vector, "elementAt", 0));
  }

  @Test
  public void refusingConnectionListenerFailsTheCall() throws Exception {
    try (ServerProcess refusing = new ServerProcess(Collections.singletonList("-Drefuse"),
        "com.bea.jcom.ServerMain", "r")) {
      try {
        call(bind(refusing.port), "get", "java.util.Vector");
        fail();
      } catch (IOException expected) {
      }
      // No credentials were given, so the listener prints null for both domain and user.
      assertTrue(refusing.output(), refusing.waitFor("connection null\\null authenticated=false", 10000));
    }
  }

  @Test
  public void monikerCommandPrintsTheStartCommandWithThePlainPort() throws Exception {
    Assume.assumeNotNull(System.getenv("DISPLAY"));
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "com.bea.jcom.GetJvmMoniker", "127.0.0.1", "7050")
        .redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 0, p.waitFor());
    assertTrue(out, out.contains("java -DJCOM_DCOM_PORT=7050 YourMain"));
    assertTrue(out, out.contains("GetObject(\"" + GetJvmMoniker.get("127.0.0.1", 7050) + "\")"));
  }

  @Test
  public void registerMonikerBindingAndActivationRunTheLicenceCheckFirst() throws Exception {
    String userHome = System.getProperty("user.home");
    // An empty temporary user.home leaves no licence to find, so each of the three entry points
    // must refuse with NO_LICENSE; the previous home is restored in finally for the rest of the
    // JVM.
    System.setProperty("user.home", tmp.getRoot().getPath());
    try {
      try {
        Jvm.register("x");
        fail();
      } catch (RuntimeException e) {
        assertEquals(JcomMessages.NO_LICENSE, e.getMessage());
      }
      try {
        Dispatch.bindUsingMoniker(GetJvmMoniker.get("127.0.0.1", server.port));
        fail();
      } catch (RuntimeException e) {
        assertEquals(JcomMessages.NO_LICENSE, e.getMessage());
      }
      try {
        new com.bea.ocxhost.Container("127.0.0.1[" + server.port + "]");
        fail();
      } catch (RuntimeException e) {
        assertEquals(JcomMessages.NO_LICENSE, e.getMessage());
      }
    } finally {
      System.setProperty("user.home", userHome);
    }
  }
}
