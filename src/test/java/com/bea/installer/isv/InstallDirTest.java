/*
 * Tests how InstallDir.install picks $USER_INSTALL_DIR$ from the BEA homes listed in beahomelist
 * under user.home. Each test points user.home at a temporary folder and restores it afterward. A
 * home counts as installed when its registry, written with Registry for the local host, marks
 * WebLogic Server 6.1 as installed.
 */
package com.bea.installer.isv;

import static org.junit.Assert.assertEquals;

import com.bea.installer.isv.registry.Registry;
import com.bea.installer.isv.registry.XmlParser;
import com.zerog.ia.api.pub.InstallerProxy;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallDirTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Holds the real value so that restoreUserHome can put it back. Otherwise later tests in the
   * same JVM would see the temporary folder.
   */
  private String userHome;

  @Before
  public void pointUserHomeAtATemporaryFolder() throws Exception {
    userHome = System.getProperty("user.home");
    System.setProperty("user.home", tmp.newFolder("home").getPath());
  }

  @After
  public void restoreUserHome() {
    System.setProperty("user.home", userHome);
  }

  /**
   * Writes the home list, with entries separated by ';', to home/bea/beahomelist.
   */
  private void homes(String list) throws Exception {
    new File(tmp.getRoot(), "home/bea").mkdirs();
    Files.writeString(new File(tmp.getRoot(), "home/bea/beahomelist").toPath(), list);
  }

  /**
   * Creates a home whose registry records release 6.1 as installed, with InstallDir set to
   * wlserver6.1 inside the home.
   */
  private String installedHome(String name) throws Throwable {
    File home = tmp.newFolder(name);
    Registry reg = new Registry(home.getPath(), true);
    Object rel = reg.openRelease(reg.openProduct(reg.openHost(XmlParser.getLocalHostName()),
        "WebLogic Server", "1.0"), "6.1");
    reg.setAttribute(rel, "Status", "installed");
    reg.setAttribute(rel, "InstallDir", home.getPath() + "/wlserver6.1");
    reg.close(true);
    return home.getPath();
  }

  @Test
  public void installSetsTheDirectoryOfTheFirstHomeWithTheProductInstalled() throws Throwable {
    String empty = tmp.newFolder("empty").getPath();
    String installed = installedHome("bh1");
    // The first home has no registry and is passed over, so the result comes from the second home
    // with /jcom appended.
    homes(empty + ";" + installed);
    InstallerProxy proxy = new InstallerProxy();
    new InstallDir().install(proxy);
    assertEquals(installed + "/wlserver6.1/jcom", proxy.getVariable("$USER_INSTALL_DIR$"));

    // With no homes listed, install falls back to the fixed default path.
    homes("");
    new InstallDir().install(proxy);
    assertEquals("/home/bea/wlserver6.1/jcom", proxy.getVariable("$USER_INSTALL_DIR$"));
  }
}
