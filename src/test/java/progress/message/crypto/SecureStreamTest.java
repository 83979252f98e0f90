/*
 * Round-trips 40000 random bytes through SecureOutputStream and SecureInputStream. The bytes go
 * under the session keys or a message key, with default or given buffers. The tests also check
 * single-byte writes, a buffer that holds no whole number of blocks, array reads and skipping. The
 * cipher text always has the clear text's length, so no padding or framing is added.
 */
package progress.message.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class SecureStreamTest {

  // larger than both streams' own buffers (30 KB and 8 KB)
  private static final byte[] CLEAR = new byte[40000];
  private static final byte[] MESSAGE_KEY = "msgkey01".getBytes ();

  static {
    // A fixed seed gives the same clear bytes on every run.
    new Random (7).nextBytes (CLEAR);
  }

  private final MessageProtection protection = new MessageProtection ();

  SecureStreamTest () {
    // Both session operations are keyed once per test instance, before any stream is made.
    protection.init (1, "session!".getBytes ());
    protection.init (2, "session!".getBytes ());
  }

  /**
   * Writes one byte, then 20000 from an array, flushes, writes the rest and closes. Since 20001 is
   * not a multiple of 8, the equal lengths show the flush adds no padding.
   */
  private byte[] encrypt (byte[] messageKey, byte[] buffer) throws IOException {
    ByteArrayOutputStream sink = new ByteArrayOutputStream ();
    SecureOutputStream out = new SecureOutputStream (sink, protection, buffer);
    if (messageKey != null)
      out.setMessageKey (messageKey);
    out.write (CLEAR[0]);
    out.write (CLEAR, 1, 20000);
    out.flush ();
    out.write (CLEAR, 20001, CLEAR.length - 20001);
    out.close ();
    byte[] encrypted = sink.toByteArray ();
    assertEquals (CLEAR.length, encrypted.length);
    assertFalse (Arrays.equals (CLEAR, encrypted));
    return encrypted;
  }

  private SecureInputStream decrypt (byte[] encrypted, byte[] messageKey, byte[] buffer) {
    SecureInputStream in = new SecureInputStream (new ByteArrayInputStream (encrypted),
                                                  protection, buffer);
    if (messageKey != null)
      in.setMessageKey (messageKey);
    return in;
  }

  @Test
  void roundTripsWithTheSessionKey () throws IOException {
    // Null key and buffers leave both streams on the session key and their default buffers.
    SecureInputStream in = decrypt (encrypt (null, null), null, null);
    byte[] got = new byte[CLEAR.length];
    got[0] = (byte) in.read ();
    // A single array read returns all 39999 remaining bytes.
    assertEquals (CLEAR.length - 1, in.read (got, 1, CLEAR.length - 1));
    assertArrayEquals (CLEAR, got);
  }

  @Test
  void roundTripsWithAMessageKey () throws IOException {
    byte[] encrypted = encrypt (MESSAGE_KEY, new byte[4096]);
    // A message key must give cipher text unlike the session key's.
    assertFalse (Arrays.equals (encrypted, encrypt (null, null)));
    SecureInputStream in = decrypt (encrypted, MESSAGE_KEY, new byte[2048]);
    byte[] got = new byte[CLEAR.length];
    got[0] = (byte) in.read ();
    // readFully loops over read until all 39999 bytes have arrived through the 2048 byte buffer.
    new DataInputStream (in).readFully (got, 1, CLEAR.length - 1);
    assertArrayEquals (CLEAR, got);
  }

  @Test
  void writesThroughABufferOfNoWholeBlocks () throws IOException {
    // 20 bytes: when full, a partial block of 4 bytes is left pending
    ByteArrayOutputStream sink = new ByteArrayOutputStream ();
    SecureOutputStream out = new SecureOutputStream (sink, protection, new byte[20]);
    for (int i = 0; i < 24; i++)
      out.write (CLEAR[i]);
    // Forty-eight bytes in all, six whole blocks, written partly byte by byte across the full 20
    // byte buffer.
    out.write (CLEAR, 24, 24);
    out.close ();
    byte[] got = new byte[48];
    new DataInputStream (decrypt (sink.toByteArray (), null, null)).readFully (got);
    assertArrayEquals (Arrays.copyOf (CLEAR, 48), got);
  }

  @Test
  void readsIntoAnArrayWithNothingBuffered () throws IOException {
    SecureInputStream in = decrypt (encrypt (null, null), null, null);
    byte[] got = new byte[10];
    assertEquals (10, in.read (got));
    assertArrayEquals (Arrays.copyOf (CLEAR, 10), got);

    // the rest of the first pane is dropped: the next pane starts at 8192
    in.bytesExpected (CLEAR.length - 8192);
    // After bytesExpected is told the 31808 bytes left, the read yields clear bytes 8192 to 8201.
    assertEquals (10, in.read (got, 0, 10));
    assertArrayEquals (Arrays.copyOfRange (CLEAR, 8192, 8202), got);
  }

  @Test
  void skipsTheBytesItSays () throws IOException {
    byte[] encrypted = encrypt (null, null);
    SecureInputStream in = decrypt (encrypted, null, null);
    assertEquals (3, in.skip (3));
    assertEquals (CLEAR[3] & 0xff, in.read ());
    // across refills of the 8 KB buffer
    assertEquals (10000, in.skip (10000));
    // Four bytes were consumed, 3 skipped and 1 read, so after skipping 10000 more the next byte
    // is at index 10004.
    assertEquals (CLEAR[10004] & 0xff, in.read ());

    DataInputStream data = new DataInputStream (decrypt (encrypted, null, null));
    data.read ();
    // Byte 0 was read, so skipping 30000 leaves index 30001 next.
    assertEquals (30000, data.skipBytes (30000));
    assertEquals (CLEAR[30001], data.readByte ());
  }
}
