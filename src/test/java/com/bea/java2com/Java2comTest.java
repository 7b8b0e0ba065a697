/*
 * Runs java2com end to end in child JVMs. WindowScript plays steps on the AWT window, and Main is
 * run with a settings file or with other arguments. Tests read the output the child prints and the
 * files generated into out. Tests that need a window are skipped through Assume when no DISPLAY is
 * set. SETTINGS is written per test with its OUT placeholder replaced by the out folder.
 */
package com.bea.java2com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** java2com run as a user runs it: the window (under a display) and the settings-file run. */
public class Java2comTest {
  /**
   * Each test gets a fresh root, and folders() creates out inside it before every test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private File out;

  /**
   * Maps getClass to an empty name and getName to Name. It fixes the CLSID, IID and DISPID of
   * sample.Calc, which makes generated names such as
   * IIDaaaaaaaa_0000_0000_0000_000000000002Wrapper.java predictable.
   */
  public static final String SETTINGS = "<?xml version=\"1.0\" standalone=\"yes\"?>\n"
      + "<java2comSettings version=\"1.0\">\n"
      + "  <javaClassNames>sample.Calc</javaClassNames>\n"
      + "  <typeLib name=\"CalcLib\" uuid = \"11111111-2222-3333-4444-555555555555\" outputDirectory = \"OUT\"/>\n"
      + "  <saveSettingsOnExit>false</saveSettingsOnExit>\n"
      + "  <namesMap>\n  <map from=\"getClass\" to = \"\"/>\n"
      + "  <map from=\"public java.lang.String sample.Calc.getName()\" to = \"Name\"/>\n  </namesMap>\n"
      + "  <namesToUuidsMap>\n  <mapUuid from=\"sample.Calc\" clsid = \"aaaaaaaa-0000-0000-0000-000000000001\""
      + " iid = \"aaaaaaaa-0000-0000-0000-000000000002\" dispid = \"aaaaaaaa-0000-0000-0000-000000000003\" />\n"
      + "  </namesToUuidsMap>\n</java2comSettings>\n";

  @Before
  public void folders() throws Exception {
    out = tmp.newFolder("out");
  }

  /**
   * Runs a main class in a new JVM with the working folder and extra class path given; arguments
   * starting with -D are the JVM's system properties.
   */
  public static String run(File dir, String extraClassPath, String mainClass, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
        extraClassPath + System.getProperty("java.class.path")));
    // Arguments starting with -D go before the main class, where the JVM reads them as system
    // properties. All other arguments follow it as program arguments.
    for (String a : args) {
      if (a.startsWith("-D")) {
        cmd.add(a);
      }
    }
    cmd.add(mainClass);
    for (String a : args) {
      if (!a.startsWith("-D")) {
        cmd.add(a);
      }
    }
    // Standard error is merged into standard output. A second thread drains the output while the
    // process runs, so the child cannot stall on a full pipe.
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    // A StringBuffer, because the reader thread appends to it and the calling thread reads it.
    StringBuffer text = new StringBuffer();
    Thread reader = new Thread(() -> {
      try {
        text.append(new String(p.getInputStream().readAllBytes()));
      } catch (java.io.IOException e) {
        text.append(e);
      }
    });
    reader.start();
    // A child still running after 90 seconds is killed. Its stream then ends, so join returns with
    // whatever output was read.
    if (!p.waitFor(90, java.util.concurrent.TimeUnit.SECONDS)) {
      p.destroyForcibly();
    }
    reader.join();
    return text.toString();
  }

  private String window(File dir, String... steps) throws Exception {
    // Skips the test when no display is available.
    Assume.assumeNotNull(System.getenv("DISPLAY"));
    List<String> args = new ArrayList<>(Arrays.asList(steps));
    // Makes the child use the file dialog that Java draws, whose buttons WindowScript clicks by
    // position.
    args.add("-Dsun.awt.disableGtkFileDialogs=true");
    return run(dir, "", WindowScript.class.getName(), args.toArray(new String[0]));
  }

  private String idl() throws Exception {
    return Files.readString(new File(out, "CalcLib.idl").toPath());
  }

  /**
   * Sorted, so two listings can be compared regardless of the order the folder returns.
   */
  private List<String> files() {
    List<String> names = new ArrayList<>(Arrays.asList(out.list()));
    names.sort(null);
    return names;
  }

  @Test
  public void windowReadsItsSettingsGeneratesAndRefusesBadNames() throws Exception {
    File dir = tmp.newFolder("w");
    Files.writeString(new File(dir, "java2com.xml").toPath(), SETTINGS.replace("OUT", out.getPath()));
    // Reads field 0 (class names) and field 3 (status). It then tries names with a space, empty
    // and valid, pressing Generate and reading the status after each.
    String text = window(dir, "read:0", "read:3", "type:1:Calc Lib", "press:Generate", "read:3",
        "type:1:", "press:Generate", "read:3", "type:1:CalcLib", "press:Generate", "read:3");
    assertTrue(text, text.contains("read sample.Calc\nread Settings loaded from ./java2com.xml\n"));
    assertTrue(text, text.contains("read " + Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE + "\n"));
    assertTrue(text, text.contains("read " + Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED + "\n"));
    assertTrue(text, text.contains("read CalcLib.idl and IID*.java wrappers generated.\n"));
    // The wrapper is named from the IID fixed in SETTINGS.
    assertTrue(files().contains("IIDaaaaaaaa_0000_0000_0000_000000000002Wrapper.java"));
    assertTrue(files().contains("IIDInit.java"));
    // The getName method, mapped to Name, appears as a BSTR getter in the IDL.
    assertTrue(idl().contains("HRESULT Name([out, retval] BSTR *retVal);"));
  }

  @Test
  public void savedSettingsLoadBackWithTheSameUuids() throws Exception {
    File dir = tmp.newFolder("w");
    // No settings file is present, so the fields are typed by hand before saving through the file
    // dialog.
    window(dir, "type:0:sample.Calc", "type:1:CalcLib", "type:2:" + out.getPath(), "press:Generate",
        "press:Save settings ...", "file:" + dir.getPath() + "/:saved.xml");
    List<String> first = files();
    String saved = Files.readString(new File(dir, "saved.xml").toPath());
    assertTrue(saved, saved.contains("<javaClassNames>sample.Calc</javaClassNames>"));

    // Empties out so that the second generation's files can be compared with the first.
    for (File f : out.listFiles()) {
      f.delete();
    }
    // Runs in another folder so the load dialog, and no java2com.xml, supplies the settings.
    String text = window(tmp.newFolder("other"), "press:Load settings ...",
        "file:" + dir.getPath() + "/:saved.xml", "read:0", "read:1", "press:Generate");
    assertTrue(text, text.contains("read sample.Calc\nread CalcLib\n"));
    assertEquals(first, files());
  }

  @Test
  public void namesClassListAboutDumpAndAutoSaveOnClose() throws Exception {
    File dir = tmp.newFolder("w");
    Files.writeString(new File(dir, "java2com.xml").toPath(), SETTINGS.replace("OUT", out.getPath()));
    // In order, the steps add the name map add to Plus, generate with Dump Analysis on, and add
    // sample.Shape through the class list dialog. They then read the About labels, cancel a folder
    // dialog over field 2, and close the main window with Auto-Save ticked.
    String text = window(dir, "press:Names ...", "type:0:add", "type:1:Plus", "press:Add this Member Name map",
        "press:Close", "tick:Dump Analysis", "press:Generate",
        "press:...", "type:0:sample.Shape", "press:Add", "press:OK", "read:0",
        "press:About", "labels", "press:OK",
        "type:2:.", "press:...#2", "file:cancel", "read:2",
        "tick:Auto-Save settings on Exit", "press:Close");
    assertTrue(idl().contains("HRESULT Plus("));
    assertTrue(text, text.contains("Adding "));
    // The class field lists each name followed by a space.
    assertTrue(text, text.contains("read sample.Calc sample.Shape \n"));
    assertTrue(text, text.contains("label java2com version 1.4.1\n"));
    assertTrue("a cancelled folder dialog keeps the field: " + text, text.contains("read .\n"));
    // Closing the main window ends the child before play returns, so "script done" is never
    // printed.
    assertFalse(text, text.contains("script done"));
    String saved = Files.readString(new File(dir, "java2com.xml").toPath());
    // Auto-save on close wrote the ticked flag and the new map into java2com.xml.
    assertTrue(saved, saved.contains("<saveSettingsOnExit>true</saveSettingsOnExit>"));
    assertTrue(saved, saved.contains("<map from=\"add\" to = \"Plus\"/>"));
  }

  @Test
  public void settingsFileRunGeneratesWithoutUserInput() throws Exception {
    // The settings-file run also needs a display.
    Assume.assumeNotNull(System.getenv("DISPLAY"));
    File settings = tmp.newFile("settings.xml");
    Files.writeString(settings.toPath(), SETTINGS.replace("OUT", out.getPath()));
    // with the runtime's log on, as a user may have it
    String text = run(tmp.getRoot(), "", "com.bea.java2com.Main", "settings.xml", "-DJCOM_LOG_LEVEL=1");
    assertTrue(text, text.contains("CalcLib.idl and IID*.java wrappers generated."));
    assertTrue(idl().contains("library CalcLib {"));
    assertTrue(idl().contains("uuid(11111111-2222-3333-4444-555555555555)"));
    // the wrappers register fields under the DISPIDs the IDL gives them
    for (String name : files()) {
      java.util.regex.Matcher id = java.util.regex.Pattern.compile("0x4003[0-9a-f]{4}")
          .matcher(Files.readString(new File(out, name).toPath()));
      // The check in the while runs before find, so only files ending in Wrapper.java have their
      // ids searched.
      while (name.endsWith("Wrapper.java") && id.find()) {
        assertTrue(name + " " + id.group(), idl().contains("[id(" + id.group() + "), prop"));
      }
    }

    // a type library name that makes the help string too long on its own
    String longName = "L".repeat(240);
    // Every CalcLib is replaced, so the library and its IDL file take the long name.
    Files.writeString(settings.toPath(), SETTINGS.replace("OUT", out.getPath()).replace("CalcLib", longName));
    text = run(tmp.getRoot(), "", "com.bea.java2com.Main", "settings.xml");
    assertTrue(text, text.contains(longName + ".idl and IID*.java wrappers generated."));

    // A settings file that does not exist gives the not-exist message.
    assertTrue(run(tmp.getRoot(), "", "com.bea.java2com.Main", "missing.xml").contains(Messages.SETTINGS_FILE_NOT_EXIST));
    // An unclosed root element gives the corrupted message.
    Files.writeString(settings.toPath(), "<java2comSettings>");
    assertTrue(run(tmp.getRoot(), "", "com.bea.java2com.Main", "settings.xml")
        .contains(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED));
  }

  @Test
  public void settingsTextKeepsAnEscapedLessThan() throws Exception {
    // Parses from a reader with two characters of pushback. The escaped less-than becomes text,
    // not the start of a child element.
    XmlNode node = new XmlNode(new java.io.PushbackReader(new java.io.StringReader("<a>x &lt; y</a>"), 2));
    assertEquals("x < y", node.text);
    assertEquals(0, node.children.size());
  }

  @Test
  public void otherArgumentCountsPrintTheHelpTranslatedWhenABundleIsThere() throws Exception {
    // Two arguments is not an accepted count, so Main prints its help, which opens with the
    // version.
    String help = run(tmp.getRoot(), "", "com.bea.java2com.Main", "a", "b");
    assertTrue(help, help.startsWith("JAVA2COM version 1.4.1 Parameters: <settings file>"));

    // A bundle folder ahead of the class path supplies Translations.properties, whose {0} becomes
    // the version, 1.4.1.
    File bundle = tmp.newFolder("bundle");
    new File(bundle, "com/bea/java2com").mkdirs();
    Files.writeString(new File(bundle, "com/bea/java2com/Translations.properties").toPath(),
        "MAIN_HELP_MESSAGE=Gebrauch {0}\n");
    assertEquals("Gebrauch 1.4.1", run(tmp.getRoot(), bundle.getPath() + File.pathSeparator,
        "com.bea.java2com.Main", "a", "b").trim());
  }
}
