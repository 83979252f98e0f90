package progress.message.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import progress.message.util.EAssertFailure;

/**
 * DES on whole blocks, each block on its own (ECB), without padding.
 * One instance can be used for many calls after init.
 * Backed by the JDK's DES cipher.
 */
final class DES {

  final static int BLOCK_SIZE = 8;

  private Cipher cipher;

  /**
   * @param mode 1 = encrypt, 2 = decrypt
   * @param key The 8 byte key
   */
  public void init (int mode, byte[] key) {
    try {
      cipher = Cipher.getInstance ("DES/ECB/NoPadding");
      // mode 1 and 2 are Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE
      cipher.init (mode, new SecretKeySpec (key, 0, BLOCK_SIZE, "DES"));
    }
    catch (GeneralSecurityException e) {
      throw new EAssertFailure (e.toString ());
    }
  }

  /**
   * Encrypts or decrypts len bytes, whole blocks; in and out may be the
   * same array.
   */
  public void doFinal (byte[] in, int inOff, int len, byte[] out, int outOff) {
    try {
      cipher.doFinal (in, inOff, len, out, outOff);
    }
    catch (GeneralSecurityException e) {
      throw new EAssertFailure (e.toString ());
    }
  }

  /**
   * @return the number of bytes that bring len to whole blocks
   */
  static int computePad (int len) {
    return (BLOCK_SIZE - len % BLOCK_SIZE) % BLOCK_SIZE;
  }
}
