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

  /** Java arrays as arguments and results. */
  public static class Arrays {
    public int sum(int[] v) {
      int sum = 0;
      for (int i : v) {
        sum += i;
      }
      return sum;
    }

    public String join(String[] parts) {
      return String.join("-", parts);
    }

    public int[] range(int n) {
      int[] r = new int[n];
      for (int i = 0; i < n; i++) {
        r[i] = i;
      }
      return r;
    }

    public double[][] transpose(double[][] m) {
      // m needs at least one row, and each row is taken to be as long as the first.
      double[][] t = new double[m[0].length][m.length];
      for (int i = 0; i < m.length; i++) {
        for (int j = 0; j < m[0].length; j++) {
          t[j][i] = m[i][j];
        }
      }
      return t;
    }
  }

  /** Calls a method of an object a client passed, in the client's JVM. */
  public static class Caller {
    public Object callBack(Object target, String method) throws Exception {
      return JvmServerTest.call((Dispatch) target, method);
    }
  }

  public static void main(String[] args) throws Exception {
    Jvm.start(args[0]);
    if (args.length > 1) {
      // The tests pass {scm} here, which ServerProcess turns into port + 2.
      new ScmStandIn(Integer.parseInt(args[1]));
    }
    Jvm.addConnectionListener(new ConnectionListener() {
      public boolean newConnection(InetAddress addr, String domain, String user, boolean authenticated) {
        System.out.println("connection " + domain + "\\" + user + " authenticated=" + authenticated);
        // Only whether -Drefuse is set counts, not its value; the connection line is printed
        // either way.
        return System.getProperty("refuse") == null;
      }

      public void connectionClosed(InetAddress addr) {
      }
    });
    Jvm.addUnreferencedListener(new Unreferenced() {
      public void objectUnreferenced(Object obj) {
        // Tests wait for this text, e.g. "unreferenced [batched]" for a Vector holding one
        // element, since Vector.toString lists its elements in brackets.
        System.out.println("unreferenced " + obj);
      }
    });
    // ServerProcess waits for this line; flushing makes it reach the parent at once.
    System.out.println("ready");
    System.out.flush();
    // Keeps the JVM up until standard input ends or ServerProcess.close destroys the process.
    while (System.in.read() >= 0) {
    }
  }
}
