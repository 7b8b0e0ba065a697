package com.bea.jcom;

/** Releases the references this JVM holds on remote COM objects. */
public final class Cleaner {
  private static boolean releasedAll;

  private Cleaner() {
  }

  /** Releases one remote object (a proxy, a Dispatch or a RemoteObjRef) now. */
  public static void release(Object obj) {
    if (obj instanceof RemoteObjRef) {
      // A RemoteObjRef is released through its Dispatch.
      obj = ((RemoteObjRef) obj).getJCOMDispatch();
    }
    if (!(obj instanceof Dispatch)) {
      throw new IllegalArgumentException(
          JcomMessages.translate(JcomMessages.OBJECT_TO_RELEASE_IS_NOT_REMOTE_OBJECT, obj));
    }
    ((Dispatch) obj).release();
  }

  /**
   * Stops the pingers and releases every remote reference; no remote object can be used after it.
   */
  public static synchronized void releaseAll() {
    // Holding the class lock, a second call always fails, even from another thread.
    if (releasedAll) {
      throw new IllegalStateException(JcomMessages.ATTEMPT_TO_RELEASE_ALL_TWICE);
    }
    releasedAll = true;
    RemOxidResolver.releaseAll();
  }
}
