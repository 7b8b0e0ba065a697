package com.bea.jcom;

/**
 * Test helper: a server JVM started behind the licence check (Jvm.start, as Jvm.register does
 * after it), printing "ready" and waiting until its standard input closes.
 */
public class ServerMain {
  public static void main(String[] args) throws Exception {
    Jvm.start(args[0]);
    System.out.println("ready");
    System.out.flush();
    while (System.in.read() >= 0) {
    }
  }
}
