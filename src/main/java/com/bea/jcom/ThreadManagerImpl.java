/*
 * Starts plain java.lang.Thread workers for the runtime's thread SPI, and reports threading as
 * available unless the settings turn threads off.
 */
package com.bea.jcom;

import com.bea.spi.ThreadManager;

/** The thread SPI on java.lang.Thread; JCOM_NO_THREADS says threading is not available. */
public class ThreadManagerImpl implements ThreadManager {
  /**
   * The default workers are daemons, so they never keep the JVM running by themselves.
   */
  public Object start(Runnable run) {
    return start(run, "jCOM worker", true);
  }

  public Object start(Runnable run, String name, boolean daemon) {
    Thread t = new Thread(run, name);
    t.setDaemon(daemon);
    t.start();
    return t;
  }

  public Object currentThread() {
    return Thread.currentThread();
  }

  public boolean threadingAvailable() {
    return !Settings.isNoThreads();
  }
}
