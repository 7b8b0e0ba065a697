package com.bea.jcom;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Single background thread that passes each enqueued object to every registered Unreferenced
 * listener, in enqueue order.
 */
class ReferenceTable
  implements Runnable {

  Vector pendingObjects = new Vector();

  Vector listeners = new Vector();

  private static ReferenceTable instance = null;
  static {
     // Starts the notifier thread when the class loads; the later ensureStarted calls only guard
     // that.
     ensureStarted();
  }

  static void addListener(Unreferenced l) {
     ensureStarted();
     instance.listeners.addElement(l);
  }

  static void removeListener(Unreferenced l) {
     ensureStarted();
     instance.listeners.removeElement(l);
  }

  static synchronized void enqueue(Object obj) {
     ensureStarted();
     // Jvm instances are dropped and never reach listeners.
     if (obj instanceof Jvm) { return; }
     // run waits on the instance monitor and swaps pendingObjects under it, so the add and the
     // notify both hold that lock, not the class lock.
     synchronized(instance) {
       instance.pendingObjects.addElement(obj);
       instance.notify();
     }
  }

  public void run() {
      try {
        while (true) {
          // Use this vector so we can drop the lock quickly
          Vector pending;
          synchronized(this) {
            while(pendingObjects.size() == 0){
              this.wait();
            }
            // Swapping in a fresh Vector lets enqueue keep adding while this batch is delivered
            // outside the lock.
            pending = pendingObjects;
            pendingObjects = new Vector();
          }
          for (Enumeration e = pending.elements(); e.hasMoreElements(); ) {
            Object obj = e.nextElement();
            for (Enumeration e2 = listeners.elements(); e2.hasMoreElements(); ) {
              Unreferenced l = (Unreferenced)e2.nextElement();
              try {
                l.objectUnreferenced(obj);
              } catch(Throwable t) {
                // Catching any errors thrown in the customers code
                // so they don't kill the thread.  However, we do
                // log the exception.
                Log.logError(JcomMessages.translate(JcomMessages.UNREFERENCED_NOTIFIER_GOT_EXCEPTION,t));
                // These errors we do actually want to throw
                if (t instanceof ThreadDeath) {
                  throw (ThreadDeath)t;
                }
              }
            }
          }
        }
      } catch (Throwable t) {
          // Reaching here ends the loop, so no further objects are delivered. ThreadDeath is still
          // rethrown.
          Log.logError(JcomMessages.translate(JcomMessages.UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED,t));
          // These errors we do actually want to throw
          if (t instanceof ThreadDeath) {
            throw (ThreadDeath)t;
          }
      }
  }

  /**
   * synchronized so only one instance and one thread are ever created.
   */
  private synchronized static void ensureStarted() {
    if (instance != null) { return; }
    instance = new ReferenceTable();
    Dispatch.getThreadManager().start(instance, "jCOM Unreferenced Notifier", true);
  }
}
