/*
 * Runs a background loop, started once when the class is initialized, that sleeps two minutes and
 * then repeatedly calls ObjectRegistry.sweepOrphans, sleeping for whatever delay each sweep
 * returns.
 */
package com.bea.jcom;

class PingChecker implements Runnable {

  private static PingChecker instance;

  public void run() {
	try {
	   long timeToSleep = 120000/*two minutes*/;

	   for (; ;) {

	       Thread.sleep(timeToSleep);

	       // the sweep returns the delay until the next check
	       timeToSleep = ObjectRegistry.sweepOrphans();
       }

	} catch (Throwable t) {
	    // Any failure ends the loop for good after logging. ThreadDeath is rethrown so the thread
	    // still stops normally.
	    Log.logError(JcomMessages.translate(JcomMessages.PING_CHECKER_HAS_DIED, t));
      if (t instanceof ThreadDeath) {

        throw (ThreadDeath) t;
      }
      return;
    }
  }

  static {
      startChecker();
      instance = null;
  }

   private static synchronized void startChecker() {

      {
         if (instance != null) {
   	 return;
         }

      }

      instance = new PingChecker();
      Dispatch.getThreadManager().start(instance, JcomMessages.PONG_THREAD_DESC, true);
   }

}
