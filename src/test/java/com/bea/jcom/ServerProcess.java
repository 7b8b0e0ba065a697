package com.bea.jcom;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: a second JVM on this machine running a main class of the project's, listening on
 * loopback ports chosen at run time ({scm} in an argument is the third); its output is kept for
 * the tests to read.
 */
class ServerProcess implements AutoCloseable {
  final int port;
  private final Process process;
  /**
   * A StringBuffer, because the reader thread appends while test threads read.
   */
  private final StringBuffer output = new StringBuffer();

  ServerProcess(List<String> jvmOptions, String mainClass, String... args) throws Exception {
    this("", jvmOptions, mainClass, args);
  }

  /** With extraClassPath (ending in the path separator) before the test class path. */
  ServerProcess(String extraClassPath, List<String> jvmOptions, String mainClass, String... args) throws Exception {
    port = freePortPair();
    List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
        "-cp", extraClassPath + System.getProperty("java.class.path"), "-Dcom.bea.jcom.server=127.0.0.1",
        "-DJCOM_DCOM_PORT=" + port, "-DJCOM_LOG_LEVEL=3"));
    cmd.addAll(jvmOptions);
    cmd.add(mainClass);
    for (String a : args) {
      // {scm} becomes port + 2, e.g. 7050 gives "7052".
      cmd.add(a.replace("{scm}", Integer.toString(port + 2)));
    }
    // Errors are merged into the output, so waitFor and failure messages see them too.
    process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    Thread reader = new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
        for (String line; (line = r.readLine()) != null; ) {
          output.append(line).append('\n');
        }
      } catch (Exception e) {
        output.append(e).append('\n');
      }
    });
    // A daemon thread, so a reader still on the stream never keeps the test JVM alive.
    reader.setDaemon(true);
    reader.start();
    // With no "ready" within 20 seconds, the process is stopped and the output so far goes into
    // the message.
    if (!waitFor("ready", 20000)) {
      close();
      throw new IllegalStateException("server did not start:\n" + output);
    }
  }

  /** A port whose next two ports are free too: resolver, exporter and SCM stand-in. */
  private static int freePortPair() throws Exception {
    while (true) {
      int p;
      try (ServerSocket s = new ServerSocket(0)) {
        p = s.getLocalPort();
      }
      // The ports are only probed and closed again, so another process can still take them before
      // the server binds.
      try (ServerSocket s = new ServerSocket(p + 1); ServerSocket t = new ServerSocket(p + 2)) {
        return p;
      } catch (Exception busy) {
        // try other ports
      }
    }
  }

  boolean waitFor(String text, long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    // Searches all output since start, so text printed before the call matches too; polls every 50
    // ms.
    while (output.indexOf(text) < 0) {
      if (System.currentTimeMillis() > end) {
        return false;
      }
      Thread.sleep(50);
    }
    return true;
  }

  String output() {
    return output.toString();
  }

  /** Stops the JVM and waits for it to end. */
  public void close() {
    process.destroy();
    try {
      process.waitFor();
    } catch (InterruptedException e) {
      // Keeps the interrupt status for the caller.
      Thread.currentThread().interrupt();
    }
  }
}
