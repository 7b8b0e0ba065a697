package com.bea.jcom;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/**
 * The runtime's log. JCOM_LOG_LEVEL sets how much is written (0, the default, writes nothing; 3 is
 * the most verbose) and JCOM_LOG_FILE where it goes (standard output when not set).
 */
public final class Log {
  /**
   * Read once when the class loads; changing the setting afterwards has no effect.
   */
  private static final int level = Settings.getLogLevel();

  /** True when logging is on. */
  public static boolean enabled = level > 0;

  /** Flipped by IContainerProxy; nothing here reads it. */
  public static boolean r;

  private static PrintStream out = System.out;

  static {
    String file = Settings.getLogFile();
    // The file is opened only when logging is on, in append mode with autoflush; if opening fails,
    // output stays on standard output.
    if (enabled && file != null) {
      try {
        out = new PrintStream(new FileOutputStream(file, true), true);
      } catch (IOException e) {
        System.err.println(JcomMessages.translate(JcomMessages.UNABLE_TO_CREATE_LOG_FILE, file, e));
      }
    }
  }

  private Log() {
  }


  /** Writes msg when the log level is at least msgLevel (1 to 3). */
  public static void log(int msgLevel, String msg) {
    // At level 0 nothing is written, since every caller passes 1 or more.
    if (msgLevel <= level) {
      // Locks the stream so that lines from different threads don't interleave.
      synchronized (out) {
        out.println(new Date() + " [" + Thread.currentThread().getName() + "] " + msg);
      }
    }
  }

  public static void logError(String msg) {
    log(1, "ERROR: " + msg);
  }

  public static void warn(String msg) {
    log(1, "WARNING: " + msg);
  }

  public static void logDebug(String msg) {
    log(3, msg);
  }

  public static boolean isVerbose() {
    return level >= 3;
  }

  public static void printStackTrace(Throwable t) {
    if (enabled) {
      synchronized (out) {
        t.printStackTrace(out);
      }
    }
  }
}
