package com.bea.spi;

/**
 * I18N services for internal JCOM strings
 */
public interface Translate {
  /**
   * Translates the supplied key for the current locale
   * @param key String
   * @param defaultText String
   * @return String
   */
  String textOf(String key, String defaultText);
}
