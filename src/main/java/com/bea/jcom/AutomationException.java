package com.bea.jcom;

import java.io.IOException;

/**
 * A COM error: its HRESULT, and the source and description of the EXCEPINFO or error info that
 * came with it.
 */
public class AutomationException extends IOException {
  /** DISP_E_EXCEPTION: the member raised an exception, described by source and description. */
  static final long DISP_E_EXCEPTION = 0x80020009L;

  private final long code;
  private final String source;
  private final String description;

  public AutomationException(long code) {
    this(code, null, null);
  }

  public AutomationException(long code, String source) {
    this(code, source, null);
  }

  public AutomationException(long code, String source, String description) {
    // Code 0x80020009, source "Foo" and description "bad" give the message "0x80020009 in Foo:
    // bad".
    super("0x" + Long.toHexString(code) + (source == null ? "" : " in " + source)
        + (description == null ? "" : ": " + description));
    this.code = code;
    this.source = source;
    this.description = description;
  }

  public long getCode() {
    return code;
  }

  public String getSource() {
    return source;
  }

  public String getDescription() {
    return description;
  }

  /** The exception a Java member threw (unwrapped from reflection's), as the COM error the caller sees. */
  static AutomationException fromThrowable(Throwable t) {
    if (t instanceof java.lang.reflect.InvocationTargetException) {
      // Only one level of reflection wrapping is removed.
      t = ((java.lang.reflect.InvocationTargetException) t).getTargetException();
    }
    if (t instanceof AutomationException) {
      return (AutomationException) t;
    }
    // A throwable without a message is described by its toString.
    String description = t.getMessage() == null ? t.toString() : t.getMessage();
    AutomationException ae = new AutomationException(DISP_E_EXCEPTION, t.getClass().getName(), description);
    ae.initCause(t);
    return ae;
  }

  /** A new exception with the same code, source and description, thrown from this thread. */
  static AutomationException copyOf(AutomationException ae) {
    // Builds a fresh exception with this thread's stack. The original's cause is not carried over.
    return new AutomationException(ae.code, ae.source, ae.description);
  }
}
