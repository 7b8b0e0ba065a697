package com.bea.spi;

/**
 * A DES encryption/decryption interface
 *
 */
public interface DES {

  /**
   * Key setup.
   * <p>
   *
   * @param  keyin            Key is 8 bytes.
   * @param  keyout           Work area of 32 int's for calculated keys.
   */
  public abstract void setKey(byte[] keyin, int[] keyout);

  /**
   * DES encryption or decryption.
   * <p>
   *
   * @param  bufin            Input 64-bit block count, for encryption or decryption.
   *                          <br>Block is an array of 8 bytes.
   * @param  bufout           Output 64-bit block count, for encryption or decryption.
   *                          <br>Block is an array of 8 bytes.
   *						  <br>Output buffer may be the same as input buffer.
   * @param  kset             Previously calculated array of 32 calculated key entries.
   *                          <br>For encryption, encryption keys should be passed in.
   *                          <br>For decryption, decryption keys should be passed in.
   */
  public abstract void ecbEncrypt(byte[] bufin, byte[] bufout, int[] kset);
}
