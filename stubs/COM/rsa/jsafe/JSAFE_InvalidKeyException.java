/*
 * Stand-in for the JSAFE toolkit's exception of this name, which no registry serves; DESImpl
 * catches it. The cipher stand-in throws it with the JDK's message.
 */
package COM.rsa.jsafe;

public class JSAFE_InvalidKeyException extends Exception {
  public JSAFE_InvalidKeyException(String message) {
    super(message);
  }
}
