package progress.message.crypto;

import java.io.IOException;
import java.io.OutputStream;

import progress.message.zclient.IMessageProtection;
import progress.message.zclient.ISecureOutputStream;

/**
 * Encrypts everything that is written to it. Writes to an intermediate buffer
 * and encrypts and writes only whole encryption blocks. Only flushes if
 * explicitly flushed, closed or the internal buffer limit is reached.<p>
 * If no internal buffer is supplied it will create a 30KB buffer.<p>
 */
public class SecureOutputStream extends OutputStream implements ISecureOutputStream {
  private static final int BUFFER_SIZE = 30 * 1024; // 30 KB
  private IMessageProtection protection; // protects encrypt
  private OutputStream out; // destination
  private byte[] messageKey; // the key that is used for bulk encryption
  private byte[] buffer; // internal buffer which gets flushed
  private int bufferLimit; // maximum data in the buffer
  private int pos = 0; // position pointer in buffer
  private int blockSize = 0; // internal blocksize on defaultcipher block size
  private int encrypted = 0; // index to encrypt from
  
  /**
   * Default/reflection constructor. Note you will have to use the initXxx methods
   * to set resources if you use this to create an instance of this class
   */
  public SecureOutputStream () {
    protection = null;
    out = null;
    messageKey = null;
    buffer = null;
  }
  
  /**
   * Creates a stream that encrypts the data with block granularity.
   * 
   * @param out Target OutputStream
   * @param protection The protection used to encrypt the data
   * @param buffer The internal buffer to use, or null to allocate one
   */
  public SecureOutputStream (OutputStream out, IMessageProtection protection, byte[] buffer) {
    initSecureOutputStream (out, protection, buffer);
  }
  
  /**
   * Initializes the stream that encrypts the data with block granularity.
   * 
   * @param out Target OutputStream
   * @param protection The protection used to encrypt the data
   * @param buffer The internal buffer to use, or null to allocate one
   */
  
  public final void initSecureOutputStream (OutputStream out, IMessageProtection protection, byte[] buffer) {
    this.out = out;
    this.protection = protection;
    messageKey = null;
    blockSize = this.protection.getOutputSize (1);
    if (buffer == null) {
      this.buffer = new byte[BUFFER_SIZE];
      bufferLimit = BUFFER_SIZE;
    }
    else {
      this.buffer = buffer;
      bufferLimit = buffer.length;
    }
  }
  
  public IMessageProtection getMessageProtection() {
    return protection;
  }
  
  /**
   * Don't do anything by default, used for interface compliance.
   */
  public void doFinal () throws IOException {}
  
  /**
   * @return OutputStream Returns this class' instance
   */
  public final OutputStream getOutputStream () {
    return this;
  }
  
  /**
   * Use session key to encrypt bulk data transfer.
   */
  public final void useSessionKey () {
    messageKey = null;
  }
  
  /**
   * The key to use to encrypt bulk data
   * 
   * @param messageKey Key for bulk encryption
   */
  public final void setMessageKey (byte[] messageKey) {
    this.messageKey = messageKey;
  }
  
  /**
   * Write single byte into the internal buffer, encrypting pending data
   * first if the buffer is full.
   * 
   * @param b Integer containing an unsigned byte
   * @exception IOException If source stream encounters IO Problems
   */
  public final void write (int b) throws IOException {
    ensureSpace ();
    // copy into buffer of length N*blockSize
    buffer[pos++] = (byte) b;
  }
  
  /**
   * Write the next buffer. This will queue additional data and flush the
   * internal buffer to the source stream if the internal buffer's limit
   * has been reached.
   * 
   * @param b Buffer containing data to write
   */
  public final void write (byte[] b, int off, int len) throws IOException {
    
    if (b == null)
      throw new NullPointerException ();
    if (off < 0 || off > b.length || len < 0 || (off + len) > b.length || (off + len) < 0)
      throw new IndexOutOfBoundsException ();
    
    // Non-sense to write nothing
    if (len == 0)
      return;
    
    int copied = 0;
    while (copied < len) {
      // still have space to put more
      if ((pos + (len - copied)) < bufferLimit) {
        System.arraycopy (b, off + copied, buffer, pos, len - copied);
        pos = pos + len - copied;
        copied = copied + len - copied;
        // write buffer exactly
      }
      // need to put less than available, but want some more, flush  buffer (again)
      else if (pos + (len - copied) >= bufferLimit) {
        System.arraycopy (b, off + copied, buffer, pos, bufferLimit - pos);
        copied = copied + bufferLimit - pos;
        pos = bufferLimit;
        // encrypt and write pending data
        encryptPending ();
      }
    }
  }
  
  /**
   * Encrypts and writes pending data if the internal buffer is full.
   */
  private void ensureSpace () throws IOException {
    
    if (pos >= bufferLimit)
      encryptPending ();
  }
  
  /**
   * encryptPending
   * 
   * @exception IOException The source stream's IOProblems
   */
  private void encryptPending () throws IOException {
    
    int tmpTo = pos; // updated to total pending data to encrypt
    int start = encrypted; // index to encrypt from
    // still have at least a blocksize left
    if ((pos - start) >= blockSize) {
      int eRem = (pos - start) % blockSize;
      // crypt a full piece only
      if (eRem > 0) {
        tmpTo = pos - eRem;
        // update encrypt start where we end next
        encrypted = tmpTo;
      }
      // crypt last block upto end fully
      else {
        encrypted = 0;
        pos = 0;
      }
      // cannot even encrypt one block from the pending buffer
    }
    else if ((pos - start) < blockSize)
      return;
    int tmpAmount = (tmpTo - start);
    if (messageKey != null)
      protection.encrypt (messageKey, buffer, start, tmpAmount, buffer, start);
    else
      protection.encryptWithSessionKey (buffer, start, tmpAmount, buffer, start);
    // Write directly from buffer to file
    // avoid copying buffer for nothing
    out.write (buffer, start, tmpAmount);
    // move the pending partial block to the front, to give it room to grow
    if (encrypted > 0) {
      System.arraycopy (buffer, encrypted, buffer, 0, pos - encrypted);
      pos = pos - encrypted;
      encrypted = 0;
    }
  }
  
  /**
   * Makes sure that all data is encrypted, written and closes this source
   * stream.
   * 
   * @exception IOException Source stream thrown IO error
   */
  public final void close () throws IOException {
    // flush only pending data that doesn't need padding
    flush ();
    out.close ();
  }
  
  /**
   * Flushes this buffer to the source stream.
   * 
   * @exception IOException
   *              The source stream's IOProblems
   */
  public final void flush () throws IOException {
    encryptPending ();
    out.flush ();
  }
}
