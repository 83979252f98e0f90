package progress.message.crypto;

/**
 * MD5, a 16 byte hash.
 */
final class MD5 extends MessageDigest {

  MD5 () {
    super ("MD5");
  }
}
