/*
 * Tests the installer's file helpers against a temporary folder. It covers jars filled, copied and
 * extracted through IUJar, file lists from IUFile that are relative to a base, their
 * serialization, moving the listed files, and in-place text substitution by InstallUtility. Each
 * test builds its own fixture with data(), and the TemporaryFolder rule deletes everything when
 * the test ends.
 */
package com.bea.installer.isv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.installer.isv.utils.IUFile;
import com.bea.installer.isv.utils.IUInputData;
import com.bea.installer.isv.utils.IUJar;
import com.bea.installer.isv.utils.IUList;
import com.bea.installer.isv.utils.InstallFileIOException;
import com.bea.installer.isv.utils.InstallUtility;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest {
  /**
   * Gives each test a fresh, empty root, which the count of root entries in the substitution test
   * depends on.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Builds data/sub/b.txt and data/sub/deep/c.txt. mkdirs on sub/deep also creates sub, so both
   * writes find their folder. A second call in the same test would fail because newFolder refuses
   * a name that already exists.
   */
  private File data() throws Exception {
    File data = tmp.newFolder("data");
    new File(data, "sub/deep").mkdirs();
    Files.writeString(new File(data, "sub/b.txt").toPath(), "bee");
    Files.writeString(new File(data, "sub/deep/c.txt").toPath(), "sea");
    return data;
  }

  @Test
  public void jarsAreFilledFromFoldersJarsAndBytesThenExtracted() throws Throwable {
    File data = data();
    IUJar first = new IUJar(tmp.getRoot() + "/first.jar", IUJar.WRITE);
    // The listing is relative to the data folder, so the entries are named sub/... and do not
    // carry the data path.
    first.append(data.getPath(), IUFile.getIUList(data.getPath(), "sub"));
    // Adds an entry from bytes alone, with no file on disk behind it.
    first.append(new JarEntry("extra.txt"), "more".getBytes());
    first.close();

    IUJar copy = new IUJar(tmp.getRoot() + "/copy.jar", IUJar.WRITE);
    // Appends every entry of a second IUJar opened for reading.
    copy.append(new IUJar(tmp.getRoot() + "/first.jar", IUJar.READ));
    copy.close();

    IUJar read = new IUJar(tmp.getRoot() + "/copy.jar", IUJar.READ);
    // The copy keeps nested entries from the folder listing as well as the entry built from bytes.
    assertTrue(read.getIUList().exists("sub/deep/c.txt"));
    assertEquals("more", new String(read.getJarEntryData(read.getJarEntry("extra.txt"))));
    File out = tmp.newFolder("out");
    // Extraction recreates each entry's relative path under out, as the read of sub/deep/c.txt
    // shows.
    read.extract(out.getPath());
    read.close();
    assertEquals("sea", Files.readString(new File(out, "sub/deep/c.txt").toPath()));
  }

  @Test
  public void fileListsAreRelativeToTheBaseWithOrWithoutATrailingSeparator() throws Throwable {
    File data = data();
    // The arrays are compared in order, so getSet must yield each folder entry, with its trailing
    // slash, ahead of the entries inside it.
    String[] expected = {"sub/", "sub/b.txt", "sub/deep/", "sub/deep/c.txt"};
    assertArrayEquals(expected, IUFile.getIUList(data.getPath(), "sub").getSet().toArray());
    assertArrayEquals(expected, IUFile.getIUList(data.getPath() + "/", "sub").getSet().toArray());
    // A base relative to the working folder gives the same list as the absolute one.
    String relative = Paths.get("").toAbsolutePath().relativize(data.toPath()).toString();
    assertArrayEquals(expected, IUFile.getIUList(relative, "sub").getSet().toArray());
    // findFile searches below the base, so c.txt is found two levels down.
    assertEquals(new File(data, "sub/deep/c.txt").getPath(), IUFile.findFile(data.getPath(), "c.txt").getPath());

    IUList list = IUFile.getIUList(data.getPath(), "sub");
    list.serialize(tmp.getRoot() + "/list.ser");
    // Compares sets, so the round trip must keep every name but need not keep the object's
    // identity.
    assertEquals(list.getSet(), IUList.deserialize(tmp.getRoot() + "/list.ser").getSet());
    try {
      IUFile.getIUListFromFile(tmp.getRoot() + "/no-such.list");
      fail("a missing list file is no empty list");
    } catch (IOException missing) {
    }
  }

  @Test
  public void moveTakesEachListedFileAndReturnsTheFailures() throws Throwable {
    File data = data();
    File dest = new File(tmp.getRoot(), "dest");
    IUList list = IUFile.getIUList(data.getPath(), "sub");
    // Adds a name that has no file behind it.
    list.add("sub/missing.txt");
    // move returns only the names it could not move. Here that is just the missing file; every
    // real file reaches dest.
    IUList failed = IUFile.move(data.getPath(), dest.getPath(), list);
    assertArrayEquals(new Object[] {"sub/missing.txt"}, failed.getSet().toArray());
    assertEquals("sea", Files.readString(new File(dest, "sub/deep/c.txt").toPath()));
    // The source file is gone, so the files were moved, not copied.
    assertFalse(new File(data, "sub/b.txt").exists());
  }

  /**
   * The timeout ends the test instead of letting it hang if a substitution never finishes.
   */
  @Test(timeout = 10000)
  public void globalStrSubstAppliesThePairsInOrder() throws Throwable {
    File cfg = tmp.newFile("cfg.txt");
    // @HOME@ occurs twice and @JAVA@ once. Each pair in the array is applied to every occurrence.
    Files.writeString(cfg.toPath(), "home=@HOME@\npath=@HOME@/bin:@JAVA@\n");
    IUInputData home = new IUInputData();
    home.setOrigString("@HOME@");
    home.setNewString("/opt/x");
    IUInputData java = new IUInputData();
    java.setOrigString("@JAVA@");
    java.setNewString("/usr/bin/java");
    InstallUtility.globalStrSubst(cfg.getPath(), new IUInputData[] {home, java});
    assertEquals("home=/opt/x\npath=/opt/x/bin:/usr/bin/java\n", Files.readString(cfg.toPath()));
    // Only cfg.txt is left in the root, so a successful substitution leaves no working file beside
    // it.
    assertEquals(1, tmp.getRoot().list().length);
    // An empty search string returns the input unchanged rather than matching everywhere.
    assertEquals("abc", InstallUtility.substituteString("abc", "", "x"));

    // an output that can't be written leaves the original where it was
    tmp.newFolder("cfg.txt_out");
    try {
      InstallUtility.globalStrSubst(cfg.getPath(), new IUInputData[] {home});
      fail("the output is a folder");
    } catch (InstallFileIOException expected) {
    }
    // After the failed write, the file still holds the text from the first substitution.
    assertEquals("home=/opt/x\npath=/opt/x/bin:/usr/bin/java\n", Files.readString(cfg.toPath()));
  }
}
