/*
 * Sets HttpTunnel to a tinyproxy started per test, and checks from the proxy's log and refusals
 * that the client's connections to the server go through HTTP CONNECT. Each test gets its own
 * proxy, config and log in a fresh temporary folder. stopProxy clears the tunnel and kills the
 * proxy after each test.
 */
package com.bea.jcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** With HttpTunnel set, the client's connections go through an HTTP proxy (tinyproxy) by CONNECT. */
public class TunnelTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  static ServerProcess server;
  private Process proxy;
  private int proxyPort;

  @BeforeClass
  public static void startServer() throws Exception {
    server = new ServerProcess(ClientTest.options(), "com.bea.jcom.ServerMain", "t", "{scm}");
  }

  @AfterClass
  public static void stopServer() {
    server.close();
  }

  @After
  public void stopProxy() {
    HttpTunnel.over(null);
    if (proxy != null) {
      proxy.destroy();
    }
  }

  /** tinyproxy on a loopback port, logging the connections it makes. */
  private File startProxy(String extraConfig) throws Exception {
    // Opening and closing a socket on port 0 yields a free loopback port for the proxy.
    try (ServerSocket s = new ServerSocket(0)) {
      proxyPort = s.getLocalPort();
    }
    File log = new File(tmp.getRoot(), "proxy.log");
    File conf = tmp.newFile("tinyproxy.conf");
    // LogLevel Connect makes tinyproxy log each CONNECT target, which the test reads; extraConfig
    // is appended last.
    Files.writeString(conf.toPath(), "Port " + proxyPort + "\nListen 127.0.0.1\nAllow 127.0.0.1\nTimeout 60\n"
        + "MaxClients 20\nLogFile \"" + log + "\"\nLogLevel Connect\n" + extraConfig);
    proxy = new ProcessBuilder("tinyproxy", "-d", "-c", conf.getPath()).redirectErrorStream(true)
        .redirectOutput(new File(tmp.getRoot(), "proxy.out")).start();
    // Polls up to 100 times, 100 ms apart, until the proxy accepts a connection.
    for (int i = 0; i < 100; i++) {
      try (Socket probe = new Socket("127.0.0.1", proxyPort)) {
        return log;
      } catch (IOException notYet) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("tinyproxy did not start");
  }

  @Test
  public void activationAndCallsGoThroughTheProxyUntilItStops() throws Exception {
    File log = startProxy("");
    HttpTunnel.over(new URL("http://127.0.0.1:" + proxyPort + "/"));
    String iid = InterfaceIds.IID_IDISPATCH.toString();
    Dispatch vector = new Dispatch(ClientTest.activate(server, ClientTest.VECTOR, iid, null), iid);
    JvmServerTest.call(vector, "add", "tunnelled");
    assertEquals(Integer.valueOf(1), JvmServerTest.call(vector, "size"));
    String logged = Files.readString(log.toPath());
    assertTrue(logged, logged.contains("CONNECT 127.0.0.1:" + (server.port + 2)));
    assertTrue(logged, logged.contains("CONNECT 127.0.0.1:" + (server.port + 1)));

    proxy.destroy();
    proxy.waitFor();
    // With the proxy gone, the URL is spelled with localhost, and the error message must start
    // with exactly that text.
    HttpTunnel.over(new URL("http://localhost:" + proxyPort + "/"));
    try {
      ClientTest.activate(server, ClientTest.VECTOR, iid, null);
      fail();
    } catch (IOException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP proxy http://localhost:" + proxyPort + "/"));
    }
  }

  @Test
  public void refusedConnectFailsTheCallWithTheProxysStatus() throws Exception {
    startProxy("ConnectPort 443\n");
    HttpTunnel.over(new URL("http://127.0.0.1:" + proxyPort + "/"));
    try {
      ClientTest.activate(server, ClientTest.VECTOR, InterfaceIds.IID_IDISPATCH.toString(), null);
      fail();
    } catch (IOException e) {
      assertTrue(e.getMessage(), e.getMessage().matches("HTTP proxy http://127.0.0.1:\\d+/: HTTP/1.\\d 403 .*"));
    }
  }
}
