/*
 * Wraps DES encryption and MD5-based digests and keyed MACs behind IMessageProtection. init sets
 * up one DES session cipher per direction, and the WithSessionKey methods use those later; the
 * keyed encrypt and decrypt methods build a fresh DES on each call instead. The list-based encrypt
 * and decrypt feed each CryptoInfo through an EncryptionBuffer and finish with the pad taken from
 * the last entry. The mac and verifyMac methods share one MD5 instance and the macResult buffer,
 * so they synchronize on this object; verifyMac calls mac while holding that lock, which Java's
 * reentrant monitors allow.
 */
package progress.message.crypto;

import java.text.MessageFormat;

import progress.message.client.ESecurityGeneralException;
import progress.message.util.EAssertFailure;
import progress.message.zclient.CryptoInfo;
import progress.message.zclient.CryptoInfoLinkedList;
import progress.message.zclient.IMessageProtection;

/**
 * This class provides an interface for performing various message
 * protection functions (e.g. encryption, MAC, etc.) using the MD5
 * and DES algorithms.
 * This class serves as a wrapper for the alg classes.
 */
public final class MessageProtection implements IMessageProtection
{
  /**
   * control debug output
   */
  private final static boolean DEBUG_ENABLED = false;
  /**
   * Digest Algorithm
   */
  private final static String DIGEST_ALGORITHM = "MD5";

  /**
   * Mac Length (header) 
   */
  public final static int HASH_LENGTH = 16;

  /**
   * Cipher Algorithm
   */
  private final static String CIPHER_ALGORITHM = "DES";

  /**
   * Byte length of the keys generateSessionKey and generateDigestKey return; both always allocate
   * an array of exactly this size.
   */
  public final static int SECRET_KEY_LENGTH = 8;

  /**
   * Cipher block size
   */
  public final static int BLOCK_SIZE = 8;

  /**
   * MD5 digest.
   */
  private final MessageDigest digest;
  // The mac methods share the digest and synchronize on the
  // containing MessageProtection object.

  /**
   * Buffer for mac operation.
   * This allows us to keep this per object and to use less memory
   * overall than if we allocate it when needed
   */
  private final byte[] macResult;

  /**
   * Stays null until init(1, key) runs, so encryptWithSessionKey needs that call first or it
   * throws NullPointerException.
   */
  private DES sessionEncryptCipher;
  /**
   * Stays null until init(2, key) runs; decryptWithSessionKey depends on it the same way.
   */
  private DES sessionDecryptCipher;

  /**
   * Replaced on every crypt call, so it holds only the EncryptionBuffer of the most recent
   * list-based encrypt or decrypt.
   */
  private EncryptionBuffer processor;

  private final static byte[] ipad;
  private final static byte[] opad;

  /**
   * Fills the two 48-byte pad blocks the mac methods hash: every ipad byte is 0x36 and every opad
   * byte is 0x5c. Nothing changes them afterward.
   */
  static
  {
    final int LEN = 48;
    ipad = new byte[LEN];
    opad = new byte[LEN];
    for (int i = 0; i < LEN; i++)
    {
      ipad[i] = (byte) 0x36;
      opad[i] = (byte) 0x5c;
    }
  }

  /**
   * Constructor.
   */
  public MessageProtection()
  {
    // One digest instance serves digest, both mac methods and both verifyMac methods.
    digest = new MD5();
    macResult = new byte[HASH_LENGTH];
    sessionEncryptCipher = null;
    sessionDecryptCipher = null;
    processor = null;
  }

  public final boolean isSonicCipherSuite()
  {
    return true;
  }

  /**
   * Only modes 1 and 2 are accepted; any other value throws EAssertFailure with the mode number
   * formatted into the message. Calling init again for the same mode replaces that direction's
   * cipher.
   */
  public final void init(int mode, byte[] sessionKey)
  {
    // mode 1 = encrypt, mode 2 = decrypt
    if (mode == 1)
    {
      sessionEncryptCipher = new DES();
      sessionEncryptCipher.init(1, sessionKey);
    }
    else if (mode == 2)
    {
      sessionDecryptCipher = new DES();
      sessionDecryptCipher.init(2, sessionKey);
    }
    else
    {
      String msg = prAccessor.getString("STR034");
      Object[] args = { Integer.toString(mode) };
      msg = MessageFormat.format(msg, args);
      throw new EAssertFailure(msg);
    }
  }

  public final int getSecretKeyLength()
  {
    return SECRET_KEY_LENGTH;
  }

  public final byte[] generateSessionKey(byte[] srcKey, int keylen)
  {
    /* Max key size for DES is 8.  8 bytes are included to lessen confusion
     * this way.
     */
    byte[] key = new byte[SECRET_KEY_LENGTH];
    // keylen is a bit count. With 0 the fresh array is returned without copying; 56 copies the
    // first 8 bytes of srcKey unchanged; 40 copies them and then masks the even-indexed bytes; any
    // other value throws. For 40 and 56, srcKey must hold at least 8 bytes.
    switch (keylen)
    {
      case 0:
        {
          break;
        }
      case 56:
      case 40:
        {
          System.arraycopy(srcKey, 0, key, 0, SECRET_KEY_LENGTH);
          if (keylen == 56)
          {
            break;
          }
          for (int i=0; i<SECRET_KEY_LENGTH; i+=2)
          {
            // Keeps only bits 1 to 3 of bytes 0, 2, 4 and 6: for example 0xFF becomes 0x0E and
            // 0x37 becomes 0x06.
            key[i] &= 0xE;
          }
          break;
        }
      default:
        {
          throw (new EAssertFailure(prAccessor.getString("STR036")));
        }
    }
    return key;
  }

  public final byte[] generateDigestKey(byte[] srcKey)
  {
    // Takes bytes 8 to 15 of srcKey, the half after the bytes generateSessionKey copies, so srcKey
    // needs at least 16 bytes.
    byte[] key = new byte[8];
    System.arraycopy(srcKey, 8, key, 0, 8);
    return key;
  }

  public final int encrypt(byte[] key,
                           byte[] data, int dataOffset, int dataLen,
                           byte[] result, int resultOffset)
    throws ESecurityGeneralException
  {
    // Keys a new cipher for mode 1 on each call. The return value is dataLen as passed in, not a
    // padded length.
    DES cipher = new DES();
    cipher.init(1, key);
    cipher.doFinal(data, dataOffset, dataLen,
                   result, resultOffset);

    return dataLen;
  }

  public final byte[] encrypt(byte[] key, CryptoInfoLinkedList cryptoInfos)
    throws ESecurityGeneralException
  {
    return crypt(key, cryptoInfos, true);
  }

  private byte[] crypt(byte[] key, CryptoInfoLinkedList cryptoInfos,
                          boolean isEncrypting)
  {
    // The list is drained through removeFirst, so the caller's list is empty afterward. Only the
    // pad of the last entry reaches finish.
    processor = new EncryptionBuffer(this, isEncrypting);
    processor.init(key);
    
    CryptoInfo cryptoInfo;
    int pad = 0;
    while ((cryptoInfo = cryptoInfos.removeFirst()) != null)
    {
      processor.update(cryptoInfo);
      pad = cryptoInfo.getPad();
    }
    // A last pad of -1 is passed to finish as 0. An empty list also leaves the pad at 0.
    if (pad == -1)
    {
      pad = 0;
    } 

    return processor.finish(pad);
  }

  public int encryptWithSessionKey(byte[] data,
                                   int dataOffset, int dataLen,
                                   byte[] result, int resultOffset)
  {
    // Uses the cipher from init(1, ...) and returns the input length unchanged.
    sessionEncryptCipher.doFinal(data, dataOffset, dataLen,
                                 result, resultOffset);

    return dataLen;
  } 
  public int decrypt(byte[] key,
                     byte[] data, int dataOffset, int dataLen,
                     byte[] result, int resultOffset)
    throws ESecurityGeneralException
 {

    // Mirrors the keyed encrypt with mode 2, again returning dataLen.
    DES cipher = new DES();
    cipher.init(2, key);
    cipher.doFinal(data, dataOffset, dataLen,
                   result, resultOffset);
    
    return dataLen;
  }

  public final void decrypt(byte[] key, CryptoInfoLinkedList cryptoInfos)
    throws ESecurityGeneralException
  {
    // The array crypt returns is dropped here.
    crypt(key, cryptoInfos, false);
  }

  public final int decryptWithSessionKey(byte[] data,
                                         int dataOffset, int dataLen,
                                         byte[] result, int resultOffset)
    throws ESecurityGeneralException
  {
    // Uses the cipher from init(2, ...) and returns the input length unchanged.
    sessionDecryptCipher.doFinal(data, dataOffset, dataLen,
                                 result, resultOffset);
    
    return dataLen;
  } 

  public final int getOutputSize(int msgLen)
  {
    // Adds the pad that DES.computePad reports for msgLen to the message length.
    return msgLen + DES.computePad(msgLen);
  }

  public int digest(byte[] data, int dataOffset, int dataLen, 
                    byte[] result, int resultOffset, int resultLen)
    throws ESecurityGeneralException
  {
    // Returns HASH_LENGTH whatever resultLen the caller asked for.
    digest.add(data, dataOffset, dataLen);
    digest.digest(result, resultOffset, resultLen);
    
    return HASH_LENGTH;
  }

  public final synchronized int mac(byte[] data, int dataOffset, int dataLen,
                       byte[] secret, int startSecret, int lenSecret,
                       byte[] mac, int offsetMac, int lenMac)
    throws ESecurityGeneralException
  {
    // Nested MD5: the inner hash covers data, ipad and the secret and goes into macResult. The
    // outer hash covers data, opad and that inner hash and is written to mac. Both sides must add
    // the parts in this same order to get equal MACs.
    digest.add(data, dataOffset, dataLen);
    digest.add(ipad, 0, ipad.length);
    digest.add(secret, startSecret, lenSecret);
    digest.digest(macResult, 0, HASH_LENGTH);

    digest.add(data, dataOffset, dataLen);
    digest.add(opad, 0, opad.length);
    digest.add(macResult, 0, HASH_LENGTH);
    digest.digest(mac, offsetMac, lenMac);

    return HASH_LENGTH;
  }
  
  public final synchronized int mac(byte[] data, int dataOffset, int dataLen,
                                    CryptoInfoLinkedList cryptoInfos,
                                    byte[] mac,
                                    int offsetMac,
                                    int lenMac)
    throws ESecurityGeneralException
  {
    // Same nesting as the secret-based mac. The inner part hashes each CryptoInfo's message bytes
    // in list order in place of a secret, and the list is drained.
    digest.add(data, dataOffset, dataLen);
    digest.add(ipad, 0, ipad.length);
    CryptoInfo cryptoInfo;
    while ((cryptoInfo = cryptoInfos.removeFirst()) != null)
    {
      digest.add(cryptoInfo.getBuffer(), cryptoInfo.getOffset(),
                 cryptoInfo.getMessageLength());
    }
    digest.digest(macResult, 0, HASH_LENGTH);

    digest.add(data, dataOffset, dataLen);
    digest.add(opad, 0, opad.length);
    digest.add(macResult, 0, HASH_LENGTH);
    digest.digest(mac, offsetMac, lenMac);

    return HASH_LENGTH;
  }

  public final synchronized boolean verifyMac(byte[] data, int dataOffset, int dataLen,
                             byte[] secret, int startSecret, int lenSecret,
                             byte[] mac, int offsetMac, int lenMac)
    throws ESecurityGeneralException
  {
    // Recomputes the MAC into macResult and compares the first HASH_LENGTH bytes of mac from
    // offsetMac, returning false at the first difference. lenMac plays no part in the comparison.
    mac(data, dataOffset, dataLen,
        secret, startSecret, lenSecret,
        macResult, 0, HASH_LENGTH);
    for (int i=0; i<HASH_LENGTH; i++)
    {
      if (mac[offsetMac + i] != macResult[i])
      {
        return false;
      }
    }
    return true;
  }

  public final synchronized boolean verifyMac(byte[] data, int dataOffset, int dataLen,
                             CryptoInfoLinkedList cryptoInfos,
                             byte[] mac, int offsetMac, int lenMac)
    throws ESecurityGeneralException
  {
    // Same check as the secret-based verifyMac, using the list form of mac, which empties
    // cryptoInfos.
    mac(data, dataOffset, dataLen,
        cryptoInfos,
        macResult, 0, HASH_LENGTH);
    for (int i=0; i<HASH_LENGTH; i++)
    {
      if (mac[offsetMac + i] != macResult[i])
      {
        return false;
      }
    }
    return true;
  }

  public final int getHashSize()
  {
    return HASH_LENGTH;
  }
}
