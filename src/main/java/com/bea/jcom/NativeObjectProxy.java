package com.bea.jcom;

/**
 * The native-mode (Windows only) side of exported Java objects: thunks that in-process COM calls
 * reach them through, in the JNI library NativeObjRef loads.
 */
final class NativeObjectProxy {
  static {
    // Loads the library before any native method here can run, through NativeObjRef's guarded
    // loader.
    NativeObjRef.loadLibrary();
  }

  private NativeObjectProxy() {
  }

  static native long thunkFor(Object obj, String iid);

  static native ObjectProxy proxyFor(Object obj);
}
