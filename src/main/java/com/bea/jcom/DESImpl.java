package com.bea.jcom;

import COM.rsa.jsafe.JSAFE_IVException;
import COM.rsa.jsafe.JSAFE_InputException;
import COM.rsa.jsafe.JSAFE_InvalidKeyException;
import COM.rsa.jsafe.JSAFE_InvalidParameterException;
import COM.rsa.jsafe.JSAFE_InvalidUseException;
import COM.rsa.jsafe.JSAFE_PaddingException;
import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.jsafe.JSAFE_SymmetricCipher;
import COM.rsa.jsafe.JSAFE_UnimplementedException;

import com.bea.spi.DES;

/**
 * An implementation of com.bea.spi.DES that uses JSAFE as the provider
 *
 */
public class DESImpl implements DES {
    JSAFE_SymmetricCipher cipher;
    JSAFE_SecretKey key;

    public DESImpl() {
    	try {
			// Single-block DES in ECB mode with no padding, so input lengths must be multiples of
			// eight bytes.
			cipher = JSAFE_SymmetricCipher.getInstance("DES/ECB/NoPad",  "Java");
			key = cipher.getBlankKey();
		} catch (JSAFE_InvalidParameterException e) {
			e.printStackTrace();
		} catch (JSAFE_UnimplementedException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Only the first eight bytes of keyin become the key; keyout is ignored. Failures are
	 * printed, not thrown, so the cipher may stay uninitialised.
	 */
	public void setKey(byte[] keyin, int[] keyout) {
		try {
			key.setSecretKeyData(keyin, 0, 8);
			cipher.encryptInit(key);
		} catch (JSAFE_InvalidKeyException e) {
			e.printStackTrace();
		} catch (JSAFE_IVException e) {
			e.printStackTrace();
		} catch (JSAFE_InvalidUseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encrypts all of input into output from offset zero; kset is never written. Key and cipher
	 * data are cleared afterwards, so setKey must be called before each further encryption.
	 */
	public void ecbEncrypt(byte[] input, byte[] output, int[] kset) {
		try {
			int done = cipher.encryptUpdate(input, 0, input.length, output, 0);
			done += cipher.encryptFinal(output, done);
			key.clearSensitiveData();
			cipher.clearSensitiveData();
		} catch (JSAFE_IVException e) {
			e.printStackTrace();
		} catch (JSAFE_InvalidUseException e) {
			e.printStackTrace();
		} catch (JSAFE_PaddingException e) {
			e.printStackTrace();
		} catch (JSAFE_InputException e) {
			e.printStackTrace();
		}
	}
}
