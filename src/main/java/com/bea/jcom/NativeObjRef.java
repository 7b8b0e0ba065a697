package com.bea.jcom;

import java.awt.Canvas;

/**
 * A reference to a COM object in this process (native mode, JCOM_NATIVE_MODE, Windows only): the
 * calls go through a JNI library that is not part of this code base. The library is loaded only
 * when native mode is asked for; DCOM mode never needs it.
 */
class NativeObjRef extends StdObjRef {
  private static final String LIBRARY = "jcom";
  private static boolean loaded;

  static {
    // Loading this class loads the library only in native mode; the loaded flag, shared with
    // NativeObjectProxy, prevents a second load.
    loadLibrary();
  }

  static synchronized void loadLibrary() {
    if (loaded || !Dispatch.isNativeMode()) {
      return;
    }
    try {
      System.loadLibrary(LIBRARY);
      loaded = true;
    } catch (UnsatisfiedLinkError e) {
      Log.logError(JcomMessages.FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY + ": " + e.getMessage());
      // loaded stays false, so a later call tries again; thrown from the static block, this
      // surfaces as ExceptionInInitializerError.
      throw new IllegalStateException(JcomMessages.CANNOT_USE_NATIVE_CODE_AS_INIT_FAILED, e);
    }
  }

  NativeObjRef(String iid, int flags, long thunkId) {
    super(thunkId, 0, null, null);
    this.iid = new Uuid(iid);
    this.flags = flags;
  }

  static native String initializeCOM(int threadingMode, boolean secure, boolean registerOnly);

  static native long getJdk13WindowsHandle(Canvas canvas);

  native ObjectProxy getProxy();
}
