/*
 * Tests the installer registry classes. These include Registry's host, product, release and
 * component tree; the static ReleaseEntry view; the XmlTool writer and its lock file; dependency
 * checks by ProdRegistryDep; and the LicenseMerger command. The tests pass true when opening a
 * file they write and true to close when saving, and they close a written Registry before
 * reopening the same folder. Two tests run a main class in a child JVM through runMain and then
 * inspect the files it left in the working folder.
 */
package com.bea.installer.isv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.installer.isv.registry.BadRegistryException;
import com.bea.installer.isv.registry.LicenseMerger;
import com.bea.installer.isv.registry.ProdRegistryDep;
import com.bea.installer.isv.registry.Registry;
import com.bea.installer.isv.registry.ReleaseEntry;
import com.bea.installer.isv.registry.XmlParser;
import com.bea.installer.isv.registry.XmlTool;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegistryTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Runs a class's main in a new JVM with the given working folder, and returns its exit code. */
  static int runMain(File dir, String className, String... args) throws Exception {
    // Uses the test JVM's own java binary and class path, so the child sees the classes under
    // test. inheritIO sends the child's output to the test console, and waitFor blocks with no
    // time limit.
    java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        className));
    cmd.addAll(java.util.List.of(args));
    return new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor();
  }

  @Test
  public void registryMainWritesRegistryInAnEmptyFolder() throws Exception {
    File dir = tmp.newFolder();
    // The child runs in an empty folder, so registry.xml can only come from it, and the count of 1
    // shows nothing else is left behind.
    assertEquals(0, runMain(dir, "com.bea.installer.isv.registry.Registry"));
    String xml = Files.readString(new File(dir, "registry.xml").toPath());
    assertTrue(xml, xml.contains("<component name=\"Examples\" directory=\"/home/prod/wls62/examples\""));
    assertEquals(1, dir.list().length);
  }

  @Test
  public void registryTreeIsSavedAndReadBack() throws Throwable {
    String dir = tmp.getRoot().getPath();
    // Each open call on a writable registry creates the node under its parent, giving a host,
    // product, release and component chain.
    Registry reg = new Registry(dir, true);
    Object host = reg.openHost("box");
    Object prod = reg.openProduct(host, "Sample Product", "1.0");
    Object rel = reg.openRelease(prod, "2.0");
    reg.setAttribute(reg.openComponent(rel, "Core"), "directory", "/opt/sample");
    reg.close(true);

    // Reopened read-only, the same open calls find the saved nodes, and close(false) writes
    // nothing.
    Registry again = new Registry(dir, false);
    host = again.openHost("box");
    prod = again.openProduct(host, "Sample Product", "1.0");
    rel = again.openRelease(prod, "2.0");
    assertTrue(again.componentExists(rel, "Core"));
    assertEquals("/opt/sample", again.getOneAttribute(again.openComponent(rel, "Core"), "directory"));
    again.close(false);

    ReleaseEntry.setRegistry(new Registry(dir, true));
    ReleaseEntry.setHost("box");
    ReleaseEntry entry = new ReleaseEntry("Sample Product", "2.0");
    entry.setAttribute("Status", "installed");
    assertEquals("installed", entry.getAttribute("Status"));
    ReleaseEntry.setHost(null);

    // Starts tool.xml from nothing: createRoot must come before any element is opened under
    // getRoot.
    XmlTool tool = new XmlTool(new File(dir, "tool.xml").getPath(), true);
    tool.createRoot("BEA-INSTALLER");
    tool.setAttribute(tool.openElement(tool.getRoot(), "Package", "CommonPlatform"), "Version", "6.1");
    tool.close(true);
    XmlTool read = new XmlTool(new File(dir, "tool.xml").getPath(), false);
    // Finds elements by tag plus name, here the one Package named CommonPlatform.
    assertEquals(1, read.findElements("Package", "CommonPlatform").size());
    // a writable open that fails to parse leaves no lock behind
    File broken = new File(dir, "broken.xml");
    // An unclosed tag, so parsing fails.
    Files.writeString(broken.toPath(), "<not closed");
    try {
      new XmlTool(broken.getPath(), true);
      fail("the file does not parse");
    } catch (Exception expected) {
    }
    // The lock file name is the file's name with .lock appended.
    assertFalse(new File(dir, "broken.xml.lock").exists());
  }

  @Test
  public void dependenciesAreValidatedAgainstTheRegistry() throws Throwable {
    String dir = tmp.getRoot().getPath();
    // Records WebLogic Server 5.1 on the local host with service pack 4 and a Core Server
    // component, which is what the dependency below requires.
    Registry reg = new Registry(dir, true);
    Object rel = reg.openRelease(reg.openProduct(reg.openHost(XmlParser.getLocalHostName()),
        "WebLogic Server", "1.0"), "5.1");
    reg.setAttribute(rel, "servicePack", "4");
    reg.openComponent(rel, "Core Server");
    reg.close(true);

    // Declares that component Hub of Other Product 1.1 depends on WebLogic Server 5.1's Core
    // Server, allowing up to service pack 5. The installed 4 falls within that, so the check
    // passes.
    ProdRegistryDep deps = new ProdRegistryDep(dir);
    Object comp = deps.openComponent(deps.openRelease(deps.openProduct("Other Product", "1.0"), "1.1"), "Hub");
    Object dep = deps.openDependency(comp, "WebLogic Server", "5.1");
    deps.setAttribute(dep, "component", "Core Server");
    deps.setAttribute(dep, "maxServicePack", "5");
    deps.close(true);

    // Checks the declarations against the registry read-only. The one met dependency comes back
    // with level 5.1.
    ProdRegistryDep check = new ProdRegistryDep(new Registry(dir, false), dir);
    Properties[] found = check.validateDependencies("Other Product", "1.1", "", "", "");
    assertEquals(1, found.length);
    assertEquals("5.1", found[0].getProperty("level"));

    deps = new ProdRegistryDep(dir);
    comp = deps.openComponent(deps.openRelease(deps.openProduct("Other Product", "1.0"), "1.1"), "Hub");
    // Adds a second dependency to the same component, on a product the registry lacks.
    deps.openDependency(comp, "Missing Product", "2.1");
    deps.close(true);
    try {
      new ProdRegistryDep(new Registry(dir, false), dir).validateDependencies("Other Product", "1.1", "", "", "");
      fail();
    } catch (BadRegistryException e) {
      // The exception carries both outcomes: the one dependency still met and the one missing
      // product.
      assertEquals(1, e.itemsFound().length);
      assertEquals("Missing Product", e.itemsNotFound()[0].getProperty("name"));
    }
  }

  @Test
  public void licenseMergerAddsWhatTheOldFileLacks() throws Throwable {
    File old = tmp.newFile("old.xml");
    File add = tmp.newFile("new.xml");
    // Inline DTD shared by both files, declaring the elements and the product and serial
    // attributes.
    String dtd = "<!DOCTYPE bea-licenses [<!ELEMENT bea-licenses ANY><!ELEMENT license-group ANY>"
        + "<!ELEMENT license ANY><!ATTLIST license-group product CDATA #IMPLIED>"
        + "<!ATTLIST license serial CDATA #IMPLIED>]>";
    // The old file has group Sample with serial 111. The new file adds serial 222 to Sample and a
    // group Other with 333. After merging, the old file should hold 2 groups and 3 licenses.
    Files.writeString(old.toPath(), "<?xml version=\"1.0\"?>" + dtd + "<bea-licenses>"
        + "<license-group product=\"Sample\"><license serial=\"111\"/></license-group></bea-licenses>");
    Files.writeString(add.toPath(), "<?xml version=\"1.0\"?>" + dtd + "<bea-licenses>"
        + "<license-group product=\"Sample\"><license serial=\"222\"/></license-group>"
        + "<license-group product=\"Other\"><license serial=\"333\"/></license-group></bea-licenses>");
    assertEquals(0, runMain(tmp.getRoot(), "com.bea.installer.isv.registry.LicenseMerger",
        old.getPath(), add.getPath()));

    XmlParser merged = new XmlParser(old.getPath(), false);
    assertEquals(2, merged.getAllNodesWithTag("license-group").size());
    // Licenses are nested inside groups, so this count uses the AnyWhere lookup.
    assertEquals(3, merged.getAllNodesWithTagAnyWhere("license").size());
    merged.close(false);

    // A notation the old file's DTD declares names the DTD of the merged file.
    Files.writeString(tmp.newFile("licenses.dtd").toPath(), dtd.replaceAll("<!DOCTYPE bea-licenses \\[|\\]>", ""));
    // The old file is now an empty bea-licenses, so both groups in the result come from the new
    // file.
    Files.writeString(old.toPath(), "<?xml version=\"1.0\"?>" + dtd.replace("]>",
        "<!NOTATION dtd SYSTEM \"licenses.dtd\">]><bea-licenses/>"));
    assertEquals(0, runMain(tmp.getRoot(), "com.bea.installer.isv.registry.LicenseMerger",
        old.getPath(), add.getPath()));
    merged = new XmlParser(old.getPath(), false);
    assertEquals(2, merged.getAllNodesWithTag("license-group").size());
    merged.close(false);
  }
}
