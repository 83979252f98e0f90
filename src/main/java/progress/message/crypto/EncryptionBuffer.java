package progress.message.crypto;

import java.util.Stack;

import progress.message.util.EAssertFailure;
import progress.message.zclient.CryptoInfo;

/**
 * EncryptionBuffer. Encrypts or decrypts the data of CryptoInfo
 * buffers with DES in whole blocks of block size. Partial
 * blocks are collected across updates; once a block is complete
 * it is processed and the result is copied back into the buffers
 * of the CryptoInfo objects it was taken from.
 * 
 * Note that this object will reference the buffers
 * given to it in update() and updates the supplied
 * CryptoInfo objects. finish() throws an EAssertFailure
 * if an incomplete block is left.
 */

final class EncryptionBuffer {

  private int blockSize;
  private byte [] block, initialBlock, tail;
  private int filled;
  private DES des;
  private Stack<CryptoInfo> infos;
  private boolean encrypting;
  private final MessageProtection protection;

  /**
   * Creates a new instance but does not init it yet.
   * 
   * @param doEncrypt
   *            Defines an instance capable of updating properly to be used for
   *            encryption
   */
  EncryptionBuffer (MessageProtection protection, boolean doEncrypt) {
    this.protection =  protection;
    blockSize = this.protection.getOutputSize (1);
    block = new byte [blockSize];
    initialBlock = new byte [blockSize];
    tail = null;
    filled = 0;
    infos = new Stack<> ();
    encrypting = doEncrypt;
  }

  /**
   * Inits underlying DES
   * 
   * @param key Byte array containing the key
   */
  public void init (byte [] key) {
    tail = null;
    filled = 0;
    des = new DES ();
    if (encrypting)
      des.init (1, key);
    else
      des.init (2, key);
  }

  public void update (CryptoInfo info) {
    fillPending (info);
    byte[] buffer = info.getBuffer ();
    int offset = info.getOffset ();
    int messageLength = info.getMessageLength ();
    int rem = 0;
    // Not a full block yet, hoping next update call might
    rem = messageLength;
    // encrypt complete part only
    if (rem >= blockSize) {
      rem = messageLength % blockSize;
      // an entire block should be doable
      if (messageLength >= blockSize) 
        des.doFinal (buffer, offset, messageLength - rem, buffer, offset);
    }
    // new remainder to store
    if (rem > 0) {
      System.arraycopy (buffer, messageLength - rem + offset, block, 0, rem);
      // update fill to include new data
      filled += rem;
      info.setEncryptionLength (rem);
      info.setEncryptEnd(true);
      // only stuff that has been used can be stored on the stack
      infos.push (info);
    }
  }

  private void fillPending (CryptoInfo info) {
    if (filled > 0) {
      int need = blockSize - filled, moved = 0;
      int messageLength = info.getMessageLength ();
      moved = (messageLength < need) ? messageLength : need;
      System.arraycopy (info.getBuffer (), info.getOffset (), block, filled,
          moved);

      info.setEncryptionLength (moved);
      info.setEncryptEnd(false);
      infos.push (info);
      // records how much was appended and needs to be copied back
      // in flushBlock
      filled += moved;
      info.setOffset (info.getOffset () + moved);
      info.setMessageLength (info.getMessageLength () - moved);
      flushBlock (0);
    }
  }

  private boolean flushBlock (int holdBack) {
    if (filled + holdBack == blockSize) {
      des.doFinal (block, 0, blockSize, block, 0);
      int remaining = blockSize;
      while (!infos.empty ()) {
        CryptoInfo info = infos.pop ();
        byte[] buffer = info.getBuffer ();
        int messageLength = info.getMessageLength ();
        int offset = info.getOffset ();
        boolean encryptEnd = info.isEncryptEnd ();
        int encryptionLength = info.getEncryptionLength ();
        if (encryptEnd) {
          System.arraycopy (block, remaining - encryptionLength - holdBack,
              buffer, messageLength - encryptionLength + offset,
              encryptionLength);
        } else {
          System.arraycopy (block, remaining - encryptionLength - holdBack,
              buffer, offset - encryptionLength, encryptionLength);
        }
        remaining = remaining - encryptionLength;
      }
      //
      // Store data according to hold back byte number arg
      if (holdBack > 0) {
        tail = new byte [holdBack];
        System.arraycopy (block, blockSize - holdBack, tail, 0, holdBack);
      } else
        tail = null;
      // nothing left
      filled = 0;
      System.arraycopy (initialBlock, 0, block, 0, blockSize);
      // completed block
      return true;
    }
    // did not complete block
    return false;
  }

  public final byte [] finish (int holdBack) {
    flushBlock (holdBack);
    // does not fill a complete block
    if (filled > 0)
      throw new EAssertFailure ("remBytes = "
          + Integer.toString (blockSize - filled));
    return tail;
  }
}
