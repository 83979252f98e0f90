/*
 * Drives PBETool through main and through its stream helpers. The tests cover a file round trip
 * under a pass phrase, the printed form of an encrypted phrase, and refusal of a wrong phrase. A
 * last test checks the SHA-1 known answer for "abc".
 */
package progress.message.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PBEToolTest {

  @TempDir
  Path dir;

  @Test
  void encryptsAndDecryptsAFileThroughMain () throws IOException {
    // The text is no whole number of blocks, yet the round trip below must give back exactly these
    // bytes.
    byte[] clear = "a short text, not a whole number of blocks\n".getBytes ();
    Path c = Files.write (dir.resolve ("clear.txt"), clear);
    String e = dir.resolve ("clear.enc").toString ();
    String back = dir.resolve ("back.txt").toString ();

    PBETool.main (new String[] {"-m", "encrypt", "-c", c.toString (), "-e", e, "-p", "phrase"});
    String text = new String (Files.readAllBytes (Path.of (e)));
    assertFalse (text.contains ("a short text"));
    // Decoding only proves the file is Base64 text, possibly broken into lines; bad input would
    // throw IllegalArgumentException.
    Base64.getMimeDecoder ().decode (text);

    PBETool.main (new String[] {"-m", "decrypt", "-e", e, "-c", back, "-p", "phrase"});
    assertArrayEquals (clear, Files.readAllBytes (Path.of (back)));
  }

  @Test
  void printsTheEncryptedPhrase () {
    String one = encryptedPhrase ("phrase");
    // Output is one line of Base64, the same for the same phrase and different for another.
    assertEquals (1, one.lines ().count ());
    Base64.getDecoder ().decode (one.trim ());
    assertEquals (one, encryptedPhrase ("phrase"));
    assertNotEquals (one, encryptedPhrase ("other phrase"));
  }

  private static String encryptedPhrase (String phrase) {
    // System.out is swapped to capture what main prints, and restored in finally even if main
    // throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream ();
    System.setOut (new PrintStream (printed));
    try {
      PBETool.main (new String[] {"-m", "encrypt", "-p", phrase, "-x"});
    }
    finally {
      System.setOut (out);
    }
    return printed.toString ();
  }

  @Test
  void refusesAnotherPhrase () throws IOException {
    // Output of readStream fed to readPBEStream gives the clear bytes back under the same phrase;
    // under another phrase an IOException asks to verify the password.
    byte[] encrypted = PBETool.readStream ("clear data".getBytes (), "phrase");
    assertArrayEquals ("clear data".getBytes (), PBETool.readPBEStream (encrypted, "phrase"));
    IOException e = assertThrows (IOException.class,
        () -> PBETool.readPBEStream (encrypted, "other"));
    assertTrue (e.getMessage ().contains ("Verify Password used."));
  }

  @Test
  void shaGivesTheKnownAnswer () {
    byte[] hash = MessageDigest.hash ("abc".getBytes (), new SHA ());
    assertEquals ("a9993e364706816aba3e25717850c26c9cd0d89d", HexFormat.of ().formatHex (hash));
  }
}
