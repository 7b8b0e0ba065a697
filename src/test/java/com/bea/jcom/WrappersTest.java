/*
 * Generates COM wrappers for sample.Geo and sample.GeoImpl with java2com, compiles them with the
 * JDK's compiler into a temporary folder, and starts one server JVM on those classes for the whole
 * class. The test then runs GeoClient in another JVM against the server's port, naming the
 * generated class that implements sample.Geo. It checks the client's printed lines for results,
 * remote exceptions, by-value Point fields, arrays and IIDInit loading. The JCOM_PROXY_PACKAGE
 * define goes to the generator, the server and the client alike.
 */
package com.bea.jcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bea.java2com.Java2comTest;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.tools.ToolProvider;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The wrappers java2com generates for sample.Geo and sample.GeoImpl (sample.Point passed by value,
 * in package gen.wrappers) compile against the runtime and carry calls between two JVMs by vtable
 * and name.
 */
public class WrappersTest {
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
  static final String PACKAGE = "-DJCOM_PROXY_PACKAGE=gen.wrappers";
  static ServerProcess server;
  static String classes;
  static String geoWrapper;

  @BeforeClass
  public static void generateCompileAndServe() throws Exception {
    // The whole class is skipped, not failed, when DISPLAY is unset.
    Assume.assumeNotNull(System.getenv("DISPLAY"));
    File gen = tmp.newFolder("gen");
    File settings = tmp.newFile("settings.xml");
    // Reuses the shared java2com settings, with the output folder and the class list swapped in.
    Files.writeString(settings.toPath(), Java2comTest.SETTINGS.replace("OUT", gen.getPath())
        .replace("sample.Calc</javaClassNames>", "sample.Geo sample.GeoImpl</javaClassNames>"));
    Java2comTest.run(tmp.getRoot(), "", "com.bea.java2com.Main", "-DJCOM_CLASSES_BY_VALUE=sample.Point",
        PACKAGE, settings.getPath());
    classes = tmp.newFolder("classes").getPath();
    List<String> args = new ArrayList<>(List.of("-d", classes, "-cp", System.getProperty("java.class.path"), "-nowarn"));
    for (File f : gen.listFiles((d, n) -> n.endsWith(".java"))) {
      args.add(f.getPath());
      String text = Files.readString(f.toPath());
      if (text.contains("implements sample.Geo")) {
        // geoWrapper stays null if no generated file implements sample.Geo.
        geoWrapper = "gen.wrappers." + f.getName().replace(".java", "");
      }
      assertTrue(f.getName(), text.startsWith("package gen.wrappers;"));
    }
    assertTrue(Files.readString(new File(gen, "IIDInit.java").toPath()).contains("com.bea.jcom.StructDesc.add("));
    // The system compiler's run returns 0 only on success. Compiling against the test's own
    // classpath shows that the wrappers build on the runtime.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    server = new ServerProcess(classes + File.pathSeparator, Collections.singletonList(PACKAGE),
        "com.bea.jcom.ServerMain", "t");
  }

  @AfterClass
  public static void stop() {
    // server is still null when the Assume skipped setup, or when setup failed before the server
    // started.
    if (server != null) {
      server.close();
    }
  }

  @Test
  public void generatedWrappersCarryCallsValuesArraysAndErrorsAndIIDInitLoadsThem() throws Exception {
    String out = Java2comTest.run(tmp.getRoot(), classes + File.pathSeparator, "com.bea.jcom.GeoClient", PACKAGE,
        Integer.toString(server.port), geoWrapper);
    assertTrue(out, out.contains("area 42\n"));
    assertTrue(out, out.contains("check Unexpected exception: com.bea.jcom.AutomationException: 0x80020009 in "
        + "java.lang.IllegalArgumentException: bad input\n"));
    // GeoImpl.shift adds dx to x, keeps y and appends " moved" to the label, so this line shows
    // that all three Point fields crossed by value.
    assertTrue(out, out.contains("shift 11 2.5 a moved\n"));
    assertTrue(out, out.contains("by name 4 a moved\n"));
    assertTrue(out, out.contains("sum 6\n"));
    assertTrue(out, out.contains("sum Unexpected exception: com.bea.jcom.AutomationException: 0x80020009 in "
        + "java.lang.IllegalArgumentException: no values\n"));
    assertTrue(out, out.contains("split a,b\n"));
    assertTrue(out, out.contains("initClass true\n"));
  }
}
