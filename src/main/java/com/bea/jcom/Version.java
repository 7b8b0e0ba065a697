package com.bea.jcom;

/** The runtime's version, the one the proxies report from getJCOMVersion. */
public final class Version {
  private Version() {
  }

  /**
   * Returns JcomMessages.PRODUCT_VERSION, so changing that constant changes what every proxy
   * reports.
   */
  public static String getVersion() {
    return JcomMessages.PRODUCT_VERSION;
  }
}
