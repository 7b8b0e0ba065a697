/*
 * Runs java2com over the sample bean and its listener interface, compiles the generated wrappers,
 * and starts a server JVM with them ahead of the test class path. Both tests share one sample.Calc
 * created in that server: one subscribes a sink through connection points, the other through
 * Dispatch.addListener. Events are raised by calling the bean's fire method and read from the
 * sink's queue with a timeout. Each test removes the listener it added, since the bean refuses a
 * second one.
 */
package com.bea.jcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.tools.ToolProvider;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Events between two JVMs through connection points: the sample bean and listener interface run
 * through java2com, the generated wrappers compiled and on the server's class path.
 */
public class EventsTest {
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
  static ServerProcess server;
  static Dispatch calc;
  static String dispIid;

  /** A sink for the bean's events; the DISPID field names the member the dispinterface calls. */
  public static class Sink implements sample.CalcListener {
    public static final String DISPID_1610809345_NAME = "computed";
    /**
     * Holds at most 10 undelivered results; add throws once the queue is full.
     */
    final BlockingQueue<Integer> results = new ArrayBlockingQueue<Integer>(10);

    public void computed(int result) {
      results.add(result);
    }
  }

  @BeforeClass
  public static void generateCompileAndServe() throws Exception {
    // Skips the whole class when DISPLAY is unset.
    Assume.assumeNotNull(System.getenv("DISPLAY"));
    // Gives this JVM the same server address property ServerProcess passes to the server JVM.
    System.setProperty("com.bea.jcom.server", "127.0.0.1");
    File gen = tmp.newFolder("gen");
    File settings = tmp.newFile("settings.xml");
    // The shared java2com settings template, its OUT placeholder pointed at the gen folder.
    Files.writeString(settings.toPath(), com.bea.java2com.Java2comTest.SETTINGS.replace("OUT", gen.getPath()));
    com.bea.java2com.Java2comTest.run(tmp.getRoot(), "", "com.bea.java2com.Main", settings.getPath());
    List<String> args = new ArrayList<>(List.of("-d", tmp.newFolder("classes").getPath(), "-cp",
        System.getProperty("java.class.path"), "-nowarn"));
    for (File f : gen.listFiles((d, n) -> n.endsWith(".java"))) {
      args.add(f.getPath());
      String text = Files.readString(f.toPath());
      if (text.contains("invoke(\"computed\"")) {
        // With (?s) the .* spans lines, so the whole text is replaced by the IID in the super(obj,
        // "...") call of the wrapper that invokes "computed"; that IID is used below for the
        // connection point and addListener.
        dispIid = text.replaceAll("(?s).*super\\(obj, \"([0-9a-f-]+)\"\\).*", "$1");
      }
    }
    // Null writer and streams send compiler messages to the standard streams; 0 means every
    // generated file compiled into the classes folder.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    // The classes path ends in the path separator, as ServerProcess expects, so the generated
    // wrappers precede the test class path.
    server = new ServerProcess(new File(tmp.getRoot(), "classes").getPath() + File.pathSeparator,
        Collections.<String>emptyList(), "com.bea.jcom.ServerMain", "t");
    calc = (Dispatch) JvmServerTest.call(JvmServerTest.bind(server.port), "get", "sample.Calc");
  }

  @AfterClass
  public static void stop() {
    if (server != null) {
      server.close();
    }
  }

  @Test(timeout = 60000)
  public void comClientSinksAJavaObjectsEventsThroughItsConnectionPoint() throws Exception {
    ConnectionPoint point = new ConnectionPointContainer(calc.getObjRef(), null)
        .getConnectionPoint(new Uuid(dispIid), null);
    Sink sink = new Sink();
    // The returned cookie identifies this subscription and is given back to unadvise.
    Long cookie = point.advise(sink, calc, null);
    JvmServerTest.call(calc, "fire", 5);
    assertEquals(Integer.valueOf(5), sink.results.poll(10, TimeUnit.SECONDS));

    EnumConnectionsProxy connections = point.findConnectionPoint(null);
    // A count far above the connections held gets back the one there is.
    assertEquals(1, connections.send(Integer.MAX_VALUE, null).cookies.length);
    // The server logs that the enumerator's Next request arrived.
    assertTrue(server.output(), server.waitFor("IEnumConnections::next request received", 10000));

    point.unadvise(cookie, sink, null);
    JvmServerTest.call(calc, "fire", 6);
    // After unadvise, a whole second with no value in the queue is taken as proof the event no
    // longer reaches the sink.
    assertNull(sink.results.poll(1, TimeUnit.SECONDS));
  }

  @Test(timeout = 60000)
  public void javaSinksAComObjectsEventsAndTheRefusals() throws Exception {
    Sink sink = new Sink();
    calc.addListener(dispIid, sink, calc);
    JvmServerTest.call(calc, "fire", 7);
    assertEquals(Integer.valueOf(7), sink.results.poll(10, TimeUnit.SECONDS));
    try {
      calc.addListener(dispIid, new Sink(), calc);
      fail();
    } catch (AutomationException e) {
      assertEquals("the source refusing a second listener is answered with a fault", 0x8001ffffL, e.getCode());
    }
    calc.removeListener(dispIid, sink);
    JvmServerTest.call(calc, "fire", 8);
    assertNull(sink.results.poll(1, TimeUnit.SECONDS));

    try {
      // A sink that was never added cannot be removed, and the failure is an IOException carrying
      // the cookie message.
      calc.removeListener(dispIid, new Sink());
      fail();
    } catch (IOException e) {
      assertEquals(JcomMessages.COOKIE_NOT_DEFINED, e.getMessage());
    }
    try {
      // A fresh random Uuid names no interface the bean fires events on, and the refusal carries
      // the code checked below.
      calc.addListener(new Uuid().toString(), new Sink(), calc);
      fail();
    } catch (AutomationException e) {
      assertEquals(0x80040200L, e.getCode());
    }
    // Routes connections through an HTTP proxy URL; subscribing is then refused with
    // CANNOT_SUBSCRIBE_TO_EVENTS, and finally clears the tunnel so later calls connect directly.
    HttpTunnel.over(new URL("http://127.0.0.1:3128/"));
    try {
      calc.addListener(dispIid, new Sink(), calc);
      fail();
    } catch (IOException e) {
      assertEquals(JcomMessages.CANNOT_SUBSCRIBE_TO_EVENTS, e.getMessage());
    } finally {
      HttpTunnel.over(null);
    }
  }
}
