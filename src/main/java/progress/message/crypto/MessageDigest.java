package progress.message.crypto;

import java.security.DigestException;
import java.security.NoSuchAlgorithmException;

import progress.message.util.EAssertFailure;

/**
 * A message digest that data is added to. Each digest starts afresh.
 * Backed by the JDK's java.security.MessageDigest.
 */
abstract class MessageDigest {

  private final java.security.MessageDigest md;

  protected MessageDigest (String algorithm) {
    try {
      md = java.security.MessageDigest.getInstance (algorithm);
    }
    catch (NoSuchAlgorithmException e) {
      throw new EAssertFailure (e.toString ());
    }
  }

  public void add (byte[] data, int offset, int length) {
    md.update (data, offset, length);
  }

  public void add (byte[] data) {
    md.update (data);
  }

  /**
   * @return the hash of the data added since the last digest
   */
  public byte[] digest () {
    return md.digest ();
  }

  /**
   * Puts the hash of the data added since the last digest into out; len
   * must hold the whole hash.
   */
  public void digest (byte[] out, int offset, int len) {
    try {
      md.digest (out, offset, len);
    }
    catch (DigestException e) {
      throw new EAssertFailure (e.toString ());
    }
  }

  static byte[] hash (byte[] data, MessageDigest digest) {
    digest.add (data);
    return digest.digest ();
  }
}
