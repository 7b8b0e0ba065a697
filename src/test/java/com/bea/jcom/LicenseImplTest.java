/*
 * Checks LicenseImpl's refusal when user.home points at a temporary folder whose bea/beahomelist
 * names an empty folder. Asked not to throw, the check returns false and writes NO_LICENSE into
 * the buffer; asked to throw, it raises a RuntimeException with that message. user.home is
 * restored afterward.
 */
package com.bea.jcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseImplTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void licenseCheckRefusesWhenNoLicenseIsThere() throws Exception {
    String userHome = System.getProperty("user.home");
    System.setProperty("user.home", tmp.getRoot().getPath());
    try {
      new File(tmp.getRoot(), "bea").mkdirs();
      Files.writeString(new File(tmp.getRoot(), "bea/beahomelist").toPath(), tmp.newFolder("bh").getPath());
      StringBuffer error = new StringBuffer();
      assertFalse(new LicenseImpl().check(false, error, null));
      assertTrue(error.toString().contains(JcomMessages.NO_LICENSE));
      try {
        new LicenseImpl().check(true, new StringBuffer(), null);
        fail();
      } catch (RuntimeException e) {
        assertEquals(JcomMessages.NO_LICENSE, e.getMessage());
      }
    } finally {
      System.setProperty("user.home", userHome);
    }
  }
}
