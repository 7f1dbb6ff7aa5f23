/*
 * Launches Runner in child JVMs that use the test classpath and have the temporary folder as their
 * working directory. Each test configures Runner through runner.properties and
 * component.properties written into that folder, then checks the files the components write there.
 * Component and Waiter are the classes named by className and run inside the child, so their
 * relative paths resolve against the same folder. The second-start test depends on order: the
 * first process must have started its Waiter and opened its listener port before the second
 * process is launched.
 */
package com.ixleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Runner in child JVMs whose working directory is a temporary folder.
 */
public class RunnerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** A component: records its args and whether its classpath entry is visible. */
  public static class Component {
    public static void main(String[] args) throws Exception {
      // The first three values come from System properties and the fourth from the real argument
      // count. The last value tells whether marker.txt is visible to the context class loader.
      // With classpath=cp and args=one,two the test expects "2 one two 2 true".
      write("out.txt", System.getProperty("args.length") + " " + System.getProperty("args[0]") + " "
        + System.getProperty("args[1]") + " " + args.length + " "
        + (Thread.currentThread().getContextClassLoader().getResource("marker.txt") != null));
    }
  }

  /** A long-running component: records the args a second start hands over. */
  public static class Waiter {
    public static void main(String[] args) throws Exception {
      Runner.addInstanceListener(new IInstanceListener() {
        public void instanceStarted(String[] handed) {
          try {
            // The text goes to a .tmp file first and is then renamed, so handed.txt only appears
            // once its content has been written; both the poll loop below and the test read that
            // name.
            write("handed.tmp", String.join("|", handed));
            new File("handed.tmp").renameTo(new File("handed.txt"));
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      });
      // The file is opened with CREATE and APPEND, so a second run of Waiter would add a second
      // line; the test expects exactly one "started" line.
      Files.write(new File("started.txt").toPath(), "started\n".getBytes(),
        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
      // Waits up to 300 × 100 ms = 30 s for the handover, then returns so the first process can
      // end.
      for (int i = 0; i < 300 && !new File("handed.txt").exists(); i++) {
        Thread.sleep(100);
      }
    }
  }

  static void write(String file, String text) throws IOException {
    FileWriter w = new FileWriter(file);
    w.write(text);
    w.close();
  }

  /**
   * Builds the command java -cp <test classpath> followed by extra, so -D options must come before
   * the class name and program arguments after it. Merging stderr into stdout leaves a single
   * stream to drain.
   */
  private ProcessBuilder runner(String... extra) {
    List cmd = new ArrayList();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.addAll(Arrays.asList(extra));
    return new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true);
  }

  private String read(String name) throws IOException {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
  }

  private void writeFile(String name, String text) throws IOException {
    File f = new File(tmp.getRoot(), name);
    f.getParentFile().mkdirs();
    write(f.getPath(), text);
  }

  @Test
  public void runsComponentMainWithClasspathAndArgs() throws Exception {
    writeFile("cp/marker.txt", "x");
    writeFile("runner.properties", "run1=component.properties\n");
    writeFile("component.properties", "className=com.ixleria.RunnerTest$Component\nclasspath=cp\nargs=one,two\n");
    Process p = runner("com.ixleria.Runner").start();
    // Drains the child's output before waitFor so the child cannot block on a full pipe.
    p.getInputStream().transferTo(System.out);
    assertEquals(0, p.waitFor());
    assertEquals("2 one two 2 true", read("out.txt"));
  }

  @Test
  public void secondStartHandsItsArgsToTheFirst() throws Exception {
    int port;
    // Binding port 0 and closing the socket straight away yields a free port, which both processes
    // then get as listener.port.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    writeFile("runner.properties", "application.id=runnertest\nrun1=component.properties\n");
    writeFile("component.properties", "className=com.ixleria.RunnerTest$Waiter\n");
    Process first = runner("-Dlistener.port=" + port, "com.ixleria.Runner")
      .redirectOutput(new File(tmp.getRoot(), "first.log")).start();
    File started = new File(tmp.getRoot(), "started.txt");
    // Waits up to 30 s for Waiter to record that it has started.
    for (int i = 0; i < 300 && !started.exists(); i++) {
      Thread.sleep(100);
    }
    // the listener is up once it accepts a connection
    for (int i = 0; ; i++) {
      // Retries a connection every 100 ms and gives up after 100 failed tries, about 10 s.
      try (Socket probe = new Socket("127.0.0.1", port)) {
        break;
      } catch (IOException e) {
        assertTrue("listener never came up", i < 100);
        Thread.sleep(100);
      }
    }
    // The second process shares application.id and port with the first. It is expected to report
    // the existing instance and exit with 0, and the first process should receive open and a.prj,
    // joined as "open|a.prj".
    Process second = runner("-Dlistener.port=" + port, "com.ixleria.Runner", "open", "a.prj").start();
    String out = new String(second.getInputStream().readAllBytes());
    assertEquals(0, second.waitFor());
    assertTrue(out, out.contains("existing instance found"));
    assertEquals(0, first.waitFor());
    assertEquals("open|a.prj", read("handed.txt"));
    assertEquals("started\n", read("started.txt"));
  }

  @Test
  public void missingRunnerFileExitsWithOne() throws Exception {
    // The runner.properties System property replaces the default file name; a missing file must
    // end the process with exit code 1 and this message.
    Process p = runner("-Drunner.properties=missing.properties", "com.ixleria.Runner").start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(1, p.waitFor());
    assertTrue(out, out.contains("Unable to find propertiesFile: missing.properties"));
  }
}
