package progress.message.crypto;

/**
 * SHA-1, a 20 byte hash.
 */
final class SHA extends MessageDigest {

  SHA () {
    super ("SHA-1");
  }
}
