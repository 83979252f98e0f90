package progress.message.crypto;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import progress.message.zclient.IMessageProtection;
import progress.message.zclient.ISecureInputStream;

/**
 * An InputStream that decrypts its data in panes of up to
 * cipher block size * 1024 bytes, using the supplied IMessageProtection
 * with either its session key or a message key.
 */
public class SecureInputStream extends InputStream implements ISecureInputStream {
  private static final int BLOCKS_PER_BUFFER = 1024;
  private IMessageProtection protection = null;           // protects decrypt
  private byte[] messageKey = null;                       // bulk decrypt key
  private InputStream source = null;
  private byte[] buffer = null;
  private int pos = -1, blockSize = 0, limit = 0, expected = -1;
  
  /**
   * Default constructor, useful for reflection
   */
  public SecureInputStream () {
    protection = null;
    source = null;
    messageKey = null;
    blockSize = 0;
    buffer = null;
  }
  
  /**
   * Constructs an instance
   * 
   * @param source The source InputStream
   * @param protection The protection used to decrypt the data
   * @param buffer The internal buffer to use, or null to allocate one
   */
  public SecureInputStream (InputStream source, IMessageProtection protection, byte[] buffer) {
    initSecureInputStream (source, protection, buffer);
  }
  
  
  /**
   * Initializes an instance
   * 
   * @param source The source InputStream
   * @param protection The protection used to decrypt the data
   * @param buffer The internal buffer to use, or null to allocate one
   */
  
  public final void initSecureInputStream (InputStream source, IMessageProtection protection, byte[] buffer) {
    this.protection = protection;
    this.source = source;
    messageKey = null;
    blockSize = this.protection.getOutputSize (1);
    if (buffer == null)
      this.buffer = new byte[blockSize * BLOCKS_PER_BUFFER];
    else
      this.buffer = buffer;
  }
  
  /**
   * @return This InputStream
   */
  public final InputStream getInputStream () {
    return this;
  }
  
  /**
   * Sets the new message key used to decrypt bulk data
   * 
   * @param messageKey Byte array containing the key
   */
  public final void setMessageKey (byte[] messageKey) {
    this.messageKey = messageKey;
  }
  
  /**
   * Unsets the message key from this instance
   */
  public final void useSessionKey () {
    messageKey = null;
  }
  
  /**
   * Reads one byte from the input stream and decrypts and array
   * of predefined size if necessary. The prerequisite for this to
   * work is that the data really is encrypted in those arrays of
   * known size. This is automatically done by SecureOutputStream.
   * 
   * @return int The byte value (an unsigned int!) of the next byte
   *             from this stream
   * @exception IOException For any IO errors from source stream
   */
  public final synchronized int read () throws IOException {
    
    // fill cleartext buffer if we hit the limit
    if (pos >= limit || pos == -1)
      fillBuffer ();
    return buffer[pos++] & 0xff;
  }
  
  /**
   * Bulk loads data while also decrypting and fetching.
   * 
   * @param b The target byte array on which to write the cleartext data
   * 
   * @return int The number of bytes read
   */
  public final synchronized int read (byte[] b) throws IOException {
    return read (b, 0, b.length);
  }
  
  /**
   * Bulk loads data while also decrypting and fetching.
   * 
   * @param b
   *            The target byte array on which to write the cleartext data
   * @param off
   *            offset within b at which to start storing read data
   * @param len
   *            length of the block to copy data into
   * @return int The number of bytes read
   */
  public final synchronized int read (byte[] b, int off, int len) throws IOException {
    
    if (b == null)
      throw new NullPointerException ();
    if (off < 0 || off > b.length || len < 0 || (off + len) > b.length || (off + len) < 0)
      throw new IndexOutOfBoundsException ();
    int copied = 0;
    while (copied < len) {
      // nothing buffered yet, as in read()
      if (pos == -1)
        fillBuffer ();
      // still have space to put more
      if ((pos + (len - copied)) < limit) {
        System.arraycopy (buffer, pos, b, off + copied, len - copied);
        pos = pos + len - copied;
        copied = copied + len - copied;
        // read buffer exactly
      }
      // need to put less than available, but want some more, fill buffer (again)
      else if (pos + (len - copied) >= limit) {
        System.arraycopy (buffer, pos, b, off + copied, limit - pos);
        copied = copied + limit - pos;
        pos = limit;
        // get new data
        if (copied < len)
          fillBuffer ();
      }
    }
    return copied;
  }
  
  /**
   * Skips over and discards <code>n</code> bytes. The return value is the
   * number of bytes actually skipped.
   * 
   * @param n The number of bytes to be skipped.
   * @return long The number of bytes actually skipped.
   * 
   * @exception IOException Thrown from source on I/O errors
   */
  public final synchronized long skip (long n) throws IOException {
    
    if (n < 0)
      return 0;
    long skipped = n;
    // nothing buffered yet, as in read()
    if (pos == -1)
      fillBuffer ();
    while ((pos + n) > limit) {
      n = n - (limit - pos);
      fillBuffer ();
    }
    pos = (int) (pos + n);
    return skipped;
  }
  
  /**
   * Returns the current availability of clear data.
   * <bold>Note:</bold> This will not return the number of bytes
   * that actually can be read from the stream. Therefore it will
   * also underestimate the number of potential bytes that are in
   * the ciphertext. It will just tell you what you can read non-
   * blocking. Use with care.
   * 
   * @return int The number of cleartext bytes
   */
  public final synchronized int available () {
    
    return (pos == -1) ? 0 : limit - pos;
  }
  
  /**
   * @return boolean Whether the source stream supports mark
   */
  public final boolean markSupported () {
    
    return source.markSupported ();
  }
  
  /**
   * Marks source stream. This calls the source streams method.
   * Note: You cannot mark a byte in the clear data and expect
   * to get that very byte back as a mark.
   * 
   * @param readlimit The interval in which you expect to hit a
   *                  marked position
   */
  public final void mark (int readlimit) {
    
    source.mark (readlimit);
  }
  
  /**
   * Resets source stream. This calls the source stream's method.
   * 
   * @exception IOException Thrown by source stream.
   */
  public final void reset () throws IOException {
    
    source.reset ();
  }
  
  /**
   * Closes the source stream.
   * 
   * @exception IOException Thrown by source stream.
   */
  public final void close () throws IOException {
    
    source.close ();
  }
  
  /**
   * fillBuffer Reads the next pane of ciphertext from the source stream into
   * the internal buffer and decrypts it in place.
   * 
   * @exception IOException If some IO error occurs or the source stream ends
   *                in the middle of a pane
   */
  private void fillBuffer () throws IOException {
    
    int source_avail = source.available ();
    int buffer_length = buffer.length;
    int tmpToRead = 0;
    // If a specific size of bytes is expected we can use a smaller buffer
    // to read data into and wait for completion
    if (expected > 0) {
      if (buffer_length < expected)
        tmpToRead = buffer_length;
      // just read what we need, it might not ben enough data for a block
      else
        tmpToRead = expected;
    }
    // If more data is available than would fit into the buffer just use it
    else if (source_avail > buffer_length)
      tmpToRead = buffer_length;
    // read at least one block
    else if (source_avail < blockSize)
      // set to be at least block size
      tmpToRead = blockSize;
    else
      tmpToRead = source_avail - (source_avail % blockSize);
    int off = 0;
    // read the desired size even if the source stream only provides
    // data in smaller chunks
    int tmpRead = 0;
    while (off < tmpToRead) {
      tmpRead = source.read (buffer, off, tmpToRead - off);
      // check here and throw and Exception, cause otherwise we break
      // the stream if EOF would occur in the middle of an encrypted
      // bufferful of data
      if (tmpRead == -1)
        throw new EOFException ();
      off += tmpRead;
    }
    if (messageKey == null)
      protection.decryptWithSessionKey (buffer, 0, tmpToRead, buffer, 0);
    else
      protection.decrypt (messageKey, buffer, 0, tmpToRead, buffer, 0);
    limit = tmpToRead;
    // use expected bytes as a goal
    if (expected != -1) {
      expected -= tmpToRead;
    }
    pos = 0;
  }
  
  /**
   * Tells this stream how many bytes the source stream is expected to
   * produce, so that refills read no more than that.
   * 
   * @param bytes The number of bytes you expect the source stream to produce
   */
  public final void bytesExpected (int bytes) {
    
    // set the goal of bytes to be read from the source stream
    // that will be used on refills as maximum size to buffer
    expected = bytes;
    // effectively drop what is in until now cause we really don't
    // know if any position would be valid
    pos = -1;
  }
}
