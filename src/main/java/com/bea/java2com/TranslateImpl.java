package com.bea.java2com;

import com.bea.spi.Translate;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/* Translate an id to localized text found in a resources bundle. */
public class TranslateImpl implements Translate {
  /**
   * Loaded on first lookup and cached for all instances.
   */
  private static ResourceBundle bundle = null;

  /* Its package names the bundle to load. */
  static Class callerClass ;

  /* Finds translation for key in the resource bundle of this package.
   * @param key identifies the message or format string
   * @param defaultText returned if key cannot be translated
   */
  public String textOf(String key, String defaultText) {
    String s = lookup(key);

    if (s == null) {
      s = defaultText;
    }

    return s;
  }

  /* Looks up resource. */
  private String lookup(String key) {
    String s = null;
    // A null key skips the lookup and returns null.
    if(key != null) {
      try {
        if (bundle == null) {
          if (callerClass == null) {
            // Defaults to this class, so the bundle is com.bea.java2com.Translations.
            callerClass = loadClass("com.bea.java2com.TranslateImpl");
          }

          String name = callerClass.getName();
          name = name.substring(0, name.lastIndexOf('.'));
          // Package name plus ".Translations", e.g. "com.bea.java2com.TranslateImpl" gives
          // "com.bea.java2com.Translations".
          bundle = ResourceBundle.getBundle(name + ".Translations");
        }

        // A missing key or bundle leaves s null, so textOf falls back to defaultText.
        s = bundle.getString(key);
      } catch (MissingResourceException e) {
      }
    }

    return s;
  }

  /* Loads a class by name, rethrowing a missing class as an error. */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an Error so callers need no throws clause.
      NoClassDefFoundError e2 = new NoClassDefFoundError(e.getMessage());
      throw e2;
    }
  }
}
