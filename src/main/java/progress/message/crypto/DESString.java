package progress.message.crypto;

import java.util.Base64;

/**
 * Encrypts strings with DES under a key taken from the salt that the
 * subclass gives.
 */
abstract class DESString {

  protected abstract byte[] getSalt ();

  /**
   * @return value's bytes, padded to whole blocks, encrypted, as Base64
   */
  final String DESEncrypt (String value) {
    byte[] clear = value.getBytes ();
    byte[] data = new byte[clear.length + DES.computePad (clear.length)];
    System.arraycopy (clear, 0, data, 0, clear.length);
    DES des = new DES ();
    des.init (1, getSalt ());
    des.doFinal (data, 0, data.length, data, 0);
    return Base64.getEncoder ().encodeToString (data);
  }
}
