/*
 * Declares the encryption calls that the secure streams use. Data is encrypted or decrypted either
 * under a key passed with each call or under a session key kept by the implementation. Each call
 * writes into result at resultOffset and returns an int.
 */
package progress.message.zclient;

import progress.message.client.ESecurityGeneralException;

/**
 * The encryption functions that the secure streams use.
 */
public interface IMessageProtection {

  public int getOutputSize (int msgLen);

  public int encrypt (byte[] key, byte[] data, int dataOffset, int dataLen,
                      byte[] result, int resultOffset)
    throws ESecurityGeneralException;

  public int decrypt (byte[] key, byte[] data, int dataOffset, int dataLen,
                      byte[] result, int resultOffset)
    throws ESecurityGeneralException;

  /**
   * Unlike the other three crypt calls, this one declares no checked exception, so callers need no
   * handler for it.
   */
  public int encryptWithSessionKey (byte[] data, int dataOffset, int dataLen,
                                    byte[] result, int resultOffset);

  public int decryptWithSessionKey (byte[] data, int dataOffset, int dataLen,
                                    byte[] result, int resultOffset)
    throws ESecurityGeneralException;
}
