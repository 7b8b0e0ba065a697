package com.bea.jcom;

import java.net.InetAddress;

/**
 * Test helper: a server JVM started behind the licence check (Jvm.start, as Jvm.register does
 * after it), with the SCM stand-in on the port given as the second argument, if any. It prints
 * "ready", then each connection and each unreferenced object, refuses every connection when
 * -Drefuse is set, and stops when its standard input closes.
 */
public class ServerMain {
  /** A Java object with a by-reference method, for the tests' calls. */
  public static class Counter {
    public void increment(int[] value) {
      value[0]++;
    }
  }

  public static void main(String[] args) throws Exception {
    Jvm.start(args[0]);
    if (args.length > 1) {
      new ScmStandIn(Integer.parseInt(args[1]));
    }
    Jvm.addConnectionListener(new ConnectionListener() {
      public boolean newConnection(InetAddress addr, String domain, String user, boolean authenticated) {
        System.out.println("connection " + domain + "\\" + user + " authenticated=" + authenticated);
        return System.getProperty("refuse") == null;
      }

      public void connectionClosed(InetAddress addr) {
      }
    });
    Jvm.addUnreferencedListener(new Unreferenced() {
      public void objectUnreferenced(Object obj) {
        System.out.println("unreferenced " + obj);
      }
    });
    System.out.println("ready");
    System.out.flush();
    while (System.in.read() >= 0) {
    }
  }
}
