/*
 * Guards setup with a static flag, so repeat init calls return at once.
 */
package com.bea.ocxhost;

/*
 * Initialization routines
 */


public class JCOMInit {
  static boolean initialized = false;

  public static void init() {
    if (initialized) { return; }

    initialized = true;
  }
  
} // JCOMInit
