/*
 * Checks MessageProtection against fixed answers: DES under a given key and under session keys set
 * by init, and session and digest keys derived from a 16 byte source. It also checks a message
 * split into CryptoInfo pieces encrypted as one, MD5 digests, and MACs over a secret held in one
 * array or in a list of pieces. JUnit builds a fresh instance per test, so the protection field
 * starts anew in each test.
 */
package progress.message.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import progress.message.util.EAssertFailure;
import progress.message.zclient.CryptoInfo;
import progress.message.zclient.CryptoInfoLinkedList;

class MessageProtectionTest {

  private static final HexFormat HEX = HexFormat.of ();
  private static final byte[] KEY = HEX.parseHex ("133457799BBCDFF1");

  private final MessageProtection protection = new MessageProtection ();

  @Test
  void encryptsWithAGivenKey () throws Exception {
    byte[] block = HEX.parseHex ("0123456789ABCDEF");
    byte[] result = new byte[8];
    // Encrypts in place: the result array is both input and output for the decrypt that follows.
    protection.encrypt (KEY, block, 0, 8, result, 0);
    assertEquals ("85e813540f0ab405", HEX.formatHex (result));
    protection.decrypt (KEY, result, 0, 8, result, 0);
    assertArrayEquals (block, result);
  }

  @Test
  void encryptsWithTheSessionKey () throws Exception {
    byte[] data = "sixteen bytes!!!".getBytes ();
    // Operations 1 and 2 are each set up with the same key before either session call; any other
    // number, as 3 below, fails with EAssertFailure.
    protection.init (1, KEY);
    protection.init (2, KEY);
    protection.encryptWithSessionKey (data, 0, 16, data, 0);
    assertNotEquals ("sixteen bytes!!!", new String (data));
    protection.decryptWithSessionKey (data, 0, 16, data, 0);
    assertEquals ("sixteen bytes!!!", new String (data));

    EAssertFailure e = assertThrows (EAssertFailure.class, () -> protection.init (3, KEY));
    assertEquals ("Unknown operation: 3", e.getMessage ());
  }

  @Test
  void derivesKeys () {
    byte[] src = HEX.parseHex ("ffeeddccbbaa99887766554433221100");
    // The expected values show that 56 bits keeps the first eight source bytes. 40 bits keeps the
    // odd-index bytes and only the bits 0x0e of each even-index byte, so ff becomes 0e and dd
    // becomes 0c.
    assertEquals ("ffeeddccbbaa9988", HEX.formatHex (protection.generateSessionKey (src, 56)));
    assertEquals ("0eee0ccc0aaa0888", HEX.formatHex (protection.generateSessionKey (src, 40)));
    assertEquals ("0000000000000000", HEX.formatHex (protection.generateSessionKey (src, 0)));
    // The digest key expected here is the last eight of the sixteen source bytes.
    assertEquals ("7766554433221100", HEX.formatHex (protection.generateDigestKey (src)));

    EAssertFailure e = assertThrows (EAssertFailure.class,
        () -> protection.generateSessionKey (src, 64));
    assertEquals ("bits must be 56, 40 or 0", e.getMessage ());
  }

  @Test
  void encryptsAListOfPiecesAsOnePiece () throws Exception {
    // Twenty-four bytes make three whole blocks, the last byte zero, giving the cipher text the
    // pieces must match.
    byte[] whole = "abcdefghijklmnopqrstuvw\0".getBytes ();
    byte[] expected = new byte[24];
    protection.encrypt (KEY, whole, 0, 24, expected, 0);

    byte[] first = "XXabcde".getBytes ();
    byte[] second = "YYYfghijklmnopqrstuvw".getBytes ();
    // The pieces hold 5 bytes of first from offset 2 and 18 of second from offset 3, and the last
    // asks for 1 pad byte. That makes 5 + 18 + 1 = 24 bytes, and the match with whole shows the
    // pad byte enciphers as zero. The returned tail carries the enciphered byte beyond the pieces.
    byte[] tail = protection.encrypt (KEY, pieces (first, 2, 5, -1, second, 3, 18, 1));

    // Only the ranges named by the pieces are overwritten; the prefix bytes before each offset
    // stay as they were.
    assertEquals ("XX", new String (first, 0, 2));
    assertEquals ("YYY", new String (second, 0, 3));
    byte[] got = new byte[24];
    System.arraycopy (first, 2, got, 0, 5);
    System.arraycopy (second, 3, got, 5, 18);
    System.arraycopy (tail, 0, got, 23, 1);
    assertArrayEquals (expected, got);
  }

  @Test
  void decryptsAListOnTheObjectThatEncryptedIt () throws Exception {
    byte[] first = "abcde".getBytes ();
    byte[] second = "fghijklmnopqrstuvw".getBytes ();
    byte[] tail = protection.encrypt (KEY, pieces (first, 0, 5, -1, second, 0, 18, 1));

    // For decryption the tail comes back as a third piece and no piece asks for pad, so the three
    // pieces again total 24 bytes, deciphered in place.
    CryptoInfoLinkedList list = pieces (first, 0, 5, -1, second, 0, 18, -1);
    list.add (new CryptoInfo (tail, 0, 1, -1));
    protection.decrypt (KEY, list);
    assertEquals ("abcdefghijklmnopqrstuvw", new String (first) + new String (second));
  }

  private static CryptoInfoLinkedList pieces (byte[] a, int aOffset, int aLength, int aPad,
                                              byte[] b, int bOffset, int bLength, int bPad) {
    CryptoInfoLinkedList list = new CryptoInfoLinkedList ();
    list.add (new CryptoInfo (a, aOffset, aLength, aPad));
    list.add (new CryptoInfo (b, bOffset, bLength, bPad));
    return list;
  }

  @Test
  void digestsWithMD5 () throws Exception {
    byte[] result = new byte[16];
    // Writes the 16 byte MD5 of the three bytes "abc" into result from offset 0.
    protection.digest ("abc".getBytes (), 0, 3, result, 0, 16);
    assertEquals ("900150983cd24fb0d6963f7d28e17f72", HEX.formatHex (result));
  }

  @Test
  void macsOverASecretOrAListAlike () throws Exception {
    byte[] data = "message header".getBytes ();
    byte[] secret = "the secret".getBytes ();
    byte[] mac = new byte[16];
    protection.mac (data, 0, data.length, secret, 0, secret.length, mac, 0, 16);

    byte[] listMac = new byte[16];
    // The same ten secret bytes split as 4 + 6 into two pieces must yield the same MAC as the
    // single array.
    protection.mac (data, 0, data.length, pieces (secret, 0, 4, -1, secret, 4, 6, -1),
                    listMac, 0, 16);
    assertArrayEquals (mac, listMac);
    assertTrue (protection.verifyMac (data, 0, data.length, secret, 0, secret.length, mac, 0, 16));
    assertTrue (protection.verifyMac (data, 0, data.length,
                                      pieces (secret, 0, 4, -1, secret, 4, 6, -1), mac, 0, 16));

    // Flipping one bit of the data makes verification fail for both the single-array and the list
    // form.
    data[3] ^= 1;
    assertFalse (protection.verifyMac (data, 0, data.length, secret, 0, secret.length, mac, 0, 16));
    assertFalse (protection.verifyMac (data, 0, data.length,
                                       pieces (secret, 0, 4, -1, secret, 4, 6, -1), mac, 0, 16));
  }
}
