/*
 * Runs UpdateInstaller and BasicInstaller in child JVMs whose working directory is the temporary
 * installation folder, and checks the files they leave behind. UpdateInstaller works through the
 * subdirectories of .updates/incoming: a subdirectory with update.properties is installed by the
 * installer class it names, and one without it is applied as an overlay after the others.
 * BasicInstaller takes its directories and file lists from update.* System properties.
 * RecordingInstaller captures the arguments it receives and then hands them on to BasicInstaller.
 */
package com.ixleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs UpdateInstaller (with its progress window: needs a display, e.g. Xvfb)
 * and BasicInstaller in child JVMs whose working directory is the installation.
 */
public class UpdateInstallerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** An installer class: records its arguments, then installs as BasicInstaller does. */
  public static class RecordingInstaller {
    public static void main(String[] args) throws Exception {
      // installer-args.txt shows how update.installerArgs was split: -x "a b" must arrive as the
      // two arguments -x and a b, joined here as "-x|a b".
      FileWriter w = new FileWriter("installer-args.txt");
      w.write(String.join("|", args));
      w.close();
      BasicInstaller.main(args);
    }
  }

  private void write(String name, String text) throws IOException {
    File f = new File(tmp.getRoot(), name);
    f.getParentFile().mkdirs();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
  }

  private String read(String name) throws IOException {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
  }

  private boolean exists(String name) {
    return new File(tmp.getRoot(), name).exists();
  }

  private void run(String... args) throws Exception {
    // The array holds three slots for java, -cp and the classpath, followed by the given
    // arguments. Any non-zero exit code fails the test.
    String[] cmd = new String[args.length + 3];
    cmd[0] = System.getProperty("java.home") + "/bin/java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    System.arraycopy(args, 0, cmd, 3, args.length);
    Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
    p.getInputStream().transferTo(System.out);
    assertEquals(0, p.waitFor());
  }

  @Test
  public void appliesEachIncomingUpdateWithItsInstaller() throws Exception {
    write("same.txt", "original");
    // update.retrieverArgs carries a value that must not show up among the installer's arguments.
    write(".updates/incoming/u1/update.properties", "update.updateId=u1\nupdate.priority=1\n"
      + "update.installerClassName=com.ixleria.UpdateInstallerTest$RecordingInstaller\n"
      + "update.installerArgs=-x \"a b\"\nupdate.retrieverArgs=wrong\n");
    write(".updates/incoming/u1/data/same.txt", "from u1");
    write(".updates/incoming/u1/data/lib/new.txt", "new");
    // no update.properties: an overlay, applied after the others
    write(".updates/incoming/u2/data/same.txt", "overlay");
    // A plain file in incoming is not an update and must be left in place.
    write(".updates/incoming/stray.txt", "not an update");

    run("com.ixleria.UpdateInstaller");

    assertEquals("-x|a b", read("installer-args.txt"));
    assertEquals("new", read("lib/new.txt"));
    assertEquals("overlay", read("same.txt"));
    // Backups show the order of application: u1 first saves the original same.txt, then the
    // overlay u2 saves u1's version before replacing it.
    assertEquals("original", read(".updates/backups/u1/same.txt"));
    assertEquals("from u1", read(".updates/backups/u2/same.txt"));
    // Each processed update directory is removed after it has been applied.
    assertFalse(exists(".updates/incoming/u1"));
    assertFalse(exists(".updates/incoming/u2"));
    assertTrue(exists(".updates/incoming/stray.txt"));
  }

  @Test
  public void basicInstallerBacksUpDeletesCopiesAndRemovesIncoming() throws Exception {
    write("keep.txt", "keep");
    write("old.txt", "old");
    write("same.txt", "original");
    write("in/same.txt", "new");
    write("in/sub/added.txt", "added");

    // keep.txt is only backed up and stays in place, and old.txt is deleted. same.txt is backed up
    // and then overwritten from in, sub/added.txt is copied with its subdirectory, and in is
    // removed afterwards.
    run("-Dupdate.incomingDirectory=in", "-Dupdate.backupDirectory=bak",
      "-Dupdate.backupFiles=keep.txt", "-Dupdate.deleteFiles=old.txt", "com.ixleria.BasicInstaller");

    assertEquals("keep", read("bak/keep.txt"));
    assertEquals("keep", read("keep.txt"));
    assertFalse(exists("old.txt"));
    assertEquals("new", read("same.txt"));
    assertEquals("original", read("bak/same.txt"));
    assertEquals("added", read("sub/added.txt"));
    assertFalse(exists("in"));
  }

  @Test
  public void basicInstallerGoesOnWhenABackupFileIsMissing() throws Exception {
    write("in/same.txt", "new");

    // backupFiles names a file that does not exist; the installation must still copy same.txt and
    // remove in.
    run("-Dupdate.incomingDirectory=in", "-Dupdate.backupDirectory=bak",
      "-Dupdate.backupFiles=missing.txt", "com.ixleria.BasicInstaller");

    assertEquals("new", read("same.txt"));
    assertFalse(exists("in"));
  }
}
