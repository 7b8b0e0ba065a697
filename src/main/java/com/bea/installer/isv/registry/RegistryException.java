/*
 * Checked exception whose only state is the message passed to Exception.
 */
package com.bea.installer.isv.registry;

public class RegistryException extends Exception {
   
   public RegistryException (String message) {
      super (message);
   }
   
}
