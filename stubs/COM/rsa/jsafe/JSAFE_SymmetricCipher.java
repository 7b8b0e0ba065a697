/*
 * Stand-in for the JSAFE toolkit's symmetric cipher, which no registry serves: the members
 * DESImpl uses, handing on to javax.crypto ("DES/ECB/NoPad" is the JDK's "DES/ECB/NoPadding").
 */
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class JSAFE_SymmetricCipher {
  private final Cipher cipher;

  private JSAFE_SymmetricCipher(Cipher cipher) {
    this.cipher = cipher;
  }

  /** Only "DES/ECB/NoPad" from the "Java" provider is known. */
  public static JSAFE_SymmetricCipher getInstance(String transformation, String device)
      throws JSAFE_InvalidParameterException, JSAFE_UnimplementedException {
    if (!"DES/ECB/NoPad".equals(transformation) || !"Java".equals(device)) {
      throw new JSAFE_UnimplementedException(transformation + " on " + device);
    }
    try {
      return new JSAFE_SymmetricCipher(Cipher.getInstance("DES/ECB/NoPadding"));
    } catch (GeneralSecurityException e) {
      throw new JSAFE_InvalidParameterException(e.toString());
    }
  }

  public JSAFE_SecretKey getBlankKey() {
    return new JSAFE_SecretKey();
  }

  public void encryptInit(JSAFE_SecretKey key)
      throws JSAFE_InvalidKeyException, JSAFE_IVException, JSAFE_InvalidUseException {
    if (key.data == null) {
      throw new JSAFE_InvalidUseException("no key data");
    }
    try {
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.data, "DES"));
    } catch (GeneralSecurityException e) {
      throw new JSAFE_InvalidKeyException(e.toString());
    }
  }

  public int encryptUpdate(byte[] in, int inOffset, int length, byte[] out, int outOffset)
      throws JSAFE_IVException, JSAFE_InvalidUseException, JSAFE_InputException {
    try {
      return cipher.update(in, inOffset, length, out, outOffset);
    } catch (GeneralSecurityException | IllegalStateException e) {
      throw new JSAFE_InputException(e.toString());
    }
  }

  public int encryptFinal(byte[] out, int outOffset)
      throws JSAFE_InvalidUseException, JSAFE_PaddingException {
    try {
      return cipher.doFinal(out, outOffset);
    } catch (GeneralSecurityException | IllegalStateException e) {
      throw new JSAFE_PaddingException(e.toString());
    }
  }

  /**
   * Empty in this stub, so the key stays inside the JDK cipher. The JSAFE method of this name
   * clears the sensitive data the cipher object holds.
   */
  public void clearSensitiveData() {
  }
}
