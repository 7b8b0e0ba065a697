package com.bea.jcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.ocxhost.Container;
import com.bea.ocxhost.IContainer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Java calling COM objects in another JVM: activation by CLSID through the SCM stand-in, calls by
 * IDispatch and vtable, NTLM binding, and ocxhost's Container. Activation starts behind the
 * licence check (RemOxidResolver.activate, then a Dispatch on its result).
 */
public class ClientTest {
  static final String VECTOR = "11111111-0000-0000-0000-000000000001";
  static final String POINT = "11111111-0000-0000-0000-000000000002";
  static final String CONTAINER = "2ffdaaae-13f1-11d3-b478-204c4f4f5020";
  static ServerProcess server;

  /**
   * Builds one clsid.<CLSID>=<class> option per test CLSID, then appends extras such as -Drefuse;
   * TunnelTest starts its server with these too.
   */
  static List<String> options(String... more) {
    List<String> o = new ArrayList<>(Arrays.asList("-Dclsid." + VECTOR + "=java.util.Vector",
        "-Dclsid." + POINT + "=java.awt.Point",
        "-Dclsid." + CONTAINER + "=com.bea.ocxhost.ContainerStandIn"));
    o.addAll(Arrays.asList(more));
    return o;
  }

  @BeforeClass
  public static void startServer() throws Exception {
    server = new ServerProcess(options(), "com.bea.jcom.ServerMain", "t", "{scm}");
  }

  @AfterClass
  public static void stopServer() {
    server.close();
  }

  static StdObjRef activate(ServerProcess s, String clsid, String iid, AuthInfo auth) throws IOException {
    return RemOxidResolver.forAddress("127.0.0.1[" + (s.port + 2) + "]").activate(new Uuid(clsid), new Uuid(iid), auth);
  }

  static IjCOMJvm2Proxy byDispatch(String clsid) throws IOException {
    String iid = InterfaceIds.IID_IDISPATCH.toString();
    return new IjCOMJvm2Proxy(new Dispatch(activate(server, clsid, iid, null), iid), iid);
  }

  @Test
  public void activatedObjectsAreCalledByIDispatch() throws Exception {
    IjCOMJvm2Proxy vector = byDispatch(VECTOR);
    vector.invokeMethodByName("add", new Object[] {"x"});
    assertEquals(Integer.valueOf(1), vector.invokeMethodByName("size", new Object[0]));
    IjCOMJvm2Proxy point = byDispatch(POINT);
    assertEquals(Integer.valueOf(0), point.getPropertyByName("x"));
    try {
      point.getPropertyByName("noSuchProperty");
      fail();
    } catch (NoSuchFieldException expected) {
    }
    try {
      vector.invokeMethodByName("noSuchMethod", new Object[0]);
      fail();
    } catch (NoSuchMethodException expected) {
    }
    try {
      // The vector holds only "x", so index 5 fails on the server; the Java exception's class
      // comes back as source and its message, "5 >= 1", as description.
      vector.invokeMethodByName("elementAt", new Object[] {Integer.valueOf(5)});
      fail();
    } catch (AutomationException e) {
      assertEquals("java.lang.ArrayIndexOutOfBoundsException", e.getSource());
      assertEquals("5 >= 1", e.getDescription());
    }
  }

  @Test
  public void unknownClsidIsRefusedAsNotRegistered() throws Exception {
    try {
      activate(server, "99999999-0000-0000-0000-000000000009", InterfaceIds.IID_IDISPATCH.toString(), null);
      fail();
    } catch (AutomationException e) {
      assertEquals(0x80040154L, e.getCode());
    }
  }

  @Test
  public void ntlmBindingRecordsTheCallerAsNotAuthenticatedAndARefusingListenerFailsIt() throws Exception {
    AuthInfo alice = new AuthInfo("DOM", "alice", "secret");
    activate(server, VECTOR, InterfaceIds.IID_IDISPATCH.toString(), alice);
    // The server's connection listener prints the domain and user it received; alice's identity
    // arrives but is reported as not authenticated.
    assertTrue(server.output(), server.waitFor("connection DOM\\alice authenticated=false", 10000));
    // This server's listener returns false for each connection, so the client gets an IOException,
    // yet the attempt is still logged; try-with-resources stops the server even if an assertion
    // fails.
    try (ServerProcess refusing = new ServerProcess(options("-Drefuse"), "com.bea.jcom.ServerMain", "r", "{scm}")) {
      try {
        activate(refusing, VECTOR, InterfaceIds.IID_IDISPATCH.toString(), alice);
        fail();
      } catch (IOException expected) {
      }
      assertTrue(refusing.output(), refusing.waitFor("connection DOM\\alice authenticated=false", 10000));
    }
  }

  @Test
  public void containerCreatesControlsAndShowsAndMovesByVtable() throws Exception {
    StdObjRef ref = activate(server, CONTAINER, "2ffdaaad-13f1-11d3-b478-204c4f4f5020", null);
    Container container = new Container(new Dispatch(ref, "2ffdaaad-13f1-11d3-b478-204c4f4f5020"));
    assertTrue(container.create("Some.Control") instanceof Dispatch);
    container.setVisible(true);
    container.move(1, 2, 300, 200);
    IContainer second = container.newContainer();
    second.setVisible(false);
    // ContainerStandIn prints a "container: " line per call; each is matched with its newline so a
    // longer line cannot satisfy it, though waitFor checks presence, not order.
    for (String told : new String[] {"create Some.Control", "visible true", "move 1,2,300,200",
        "new container", "visible false"}) {
      assertTrue(server.output(), server.waitFor("container: " + told + "\n", 10000));
    }
    container.release();
  }
}
