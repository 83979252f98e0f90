package progress.message.zclient;

/**
 * One piece of a message to encrypt or decrypt: messageLength bytes of
 * buffer from offset. pad is the number of padding bytes the last piece
 * asks for, -1 for none. The encryption fields are kept by whoever
 * processes the piece.
 */
public class CryptoInfo {
  private byte[] buffer;
  private int offset;
  private int messageLength;
  private int pad;
  private int encryptionLength = 0;
  private boolean encryptEnd = false;

  public CryptoInfo (byte[] buffer, int offset, int messageLength, int pad) {
    this.buffer = buffer;
    this.offset = offset;
    this.messageLength = messageLength;
    this.pad = pad;
  }

  public byte[] getBuffer () {
    return buffer;
  }

  public int getOffset () {
    return offset;
  }

  public void setOffset (int offset) {
    this.offset = offset;
  }

  public int getMessageLength () {
    return messageLength;
  }

  public void setMessageLength (int messageLength) {
    this.messageLength = messageLength;
  }

  public int getPad () {
    return pad;
  }

  public int getEncryptionLength () {
    return encryptionLength;
  }

  public void setEncryptionLength (int encryptionLength) {
    this.encryptionLength = encryptionLength;
  }

  public boolean isEncryptEnd () {
    return encryptEnd;
  }

  public void setEncryptEnd (boolean encryptEnd) {
    this.encryptEnd = encryptEnd;
  }
}
