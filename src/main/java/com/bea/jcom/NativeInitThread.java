/*
 * Runs native COM initialization once on a dedicated thread and makes callers wait for it to
 * finish. The first caller to take lock starts the thread through the thread manager and waits.
 * run stores the result, sets initialized and wakes all waiters, then stays alive. Later calls
 * return the stored result without starting anything, whatever arguments they pass.
 */
package com.bea.jcom;

public class NativeInitThread implements Runnable {
   static Object lock = new Object();
   /**
    * Volatile so the unlocked fast path in initialize sees the result written before this flag.
    */
   static volatile boolean initialized = false;
   int threadingMode;
   boolean secureMode;
   boolean registerOnly;
   static String result = null;

   private NativeInitThread(int threadingMode, boolean secureMode, boolean registerOnly) {
      this.threadingMode = threadingMode;
      this.secureMode = secureMode;
      this.registerOnly = registerOnly;
   }

   public void run() {
      try {
         Log.logDebug("Calling initializeCOM");
         // If initializeCOM throws, the error is logged and result stays null, but initialized is
         // still set so waiting callers are released.
         result = NativeObjRef.initializeCOM(this.threadingMode, this.secureMode, this.registerOnly);
      } catch (Throwable e) {
         Log.logError(JcomMessages.translate(JcomMessages.ERROR_CALLING_INITIALIZE_COM, e));
      }

      initialized = true;
      synchronized(lock) {
         lock.notifyAll();
      }

      // keeps the thread that initialized COM alive until it is interrupted
      try {
         while(true) {
            Thread.sleep(100000L);
         }
      } catch (InterruptedException e) {
      }
   }

   static String initialize(int threadingMode, boolean secureMode) throws InterruptedException {
      return initialize(threadingMode, secureMode, false);
   }

   static String initialize(int threadingMode, boolean secureMode, boolean registerOnly) throws InterruptedException {
      if (initialized) {
         return result;
      }

      synchronized(lock) {
         // Rechecked under the lock so two racing first callers cannot start two threads.
         if (!initialized) {
            NativeInitThread calls = new NativeInitThread(threadingMode, secureMode, registerOnly);
            Dispatch.getThreadManager().start(calls, JcomMessages.NATIVE_INIT_THREAD_DESC, true);

            // The loop rechecks the flag, so a wakeup that comes before initialization ends keeps
            // the caller waiting.
            while(!initialized) {
               lock.wait();
            }
         }

         return result;
      }
   }
}
