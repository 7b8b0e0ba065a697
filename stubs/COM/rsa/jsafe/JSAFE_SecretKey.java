/*
 * Stand-in for the JSAFE toolkit's secret key, which no registry serves: it holds the key bytes
 * that DESImpl sets, for JSAFE_SymmetricCipher.
 */
package COM.rsa.jsafe;

import java.util.Arrays;

public class JSAFE_SecretKey {
  byte[] data;

  public void setSecretKeyData(byte[] key, int offset, int length) {
    data = Arrays.copyOfRange(key, offset, offset + length);
  }

  public void clearSensitiveData() {
    if (data != null) {
      Arrays.fill(data, (byte) 0);
      data = null;
    }
  }
}
