/*
 * Command-line tool and static helpers that encrypt a file or byte array under a pass phrase and
 * decrypt it back. The encoded form is Base64 text of a 4-byte plaintext length, the DES
 * ciphertext of the zero-padded plaintext, and a 20-byte SHA hash of that padded plaintext. The
 * 8-byte DES key is cut from the SHA hash of the phrase. main parses the arguments into instance
 * fields, then run reads one file, encodes or decodes it and writes the other. Errors end the
 * process through fail, which exits with status 1.
 */
package progress.message.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;
import sun.misc.CharacterEncoder;

public class PBETool
{

 /**
  * When true, debug messages and stack traces from fail and run go to stderr.
  */
 private static boolean DEBUG = false;

 /**
  * These mode names are matched case-insensitively against the value of the m option.
  */
 private static String ENCRYPT_MODE_NAME = "encrypt";
 private static String DECRYPT_MODE_NAME = "decrypt";

  // mode 1 = encrypt, mode 2 = decrypt
  private int mode = -1;
  /**
   * Which file is read and which is written depends on mode: encrypt reads clearTextFile and
   * writes encryptedFile, and decrypt does the reverse.
   */
  private String clearTextFile = null;
  private String encryptedFile = null;
  private String keyPhrase = null;
  private boolean unusedFlag = false;
  /**
   * Set by the x option; run then prints the encoded phrase to standard output.
   */
  private boolean printEncryptedPhrase= false;


 /**
  * parseArgs sets this from File.separator, and printUsage reads it, so the usage text shows the
  * prefix for the current platform.
  */
 private static String optionPrefix = "";

  /**
   * Used only by run, for the x option.
   */
  private static SaltedString phraseEncoder = new SaltedString(null);


  public static void main(String[] argv)
  {
    // parseArgs exits the process on bad input, so run only starts with a mode and a phrase set.
    PBETool lPBETool = new PBETool();
    lPBETool.parseArgs(argv);
    lPBETool.run();
  }


 
  void run()
  {
    byte[] data = null;

    try
    {
      if (mode == 2)
      {
        data = readPBEStream(encryptedFile, keyPhrase);
      }
      else {
        if (clearTextFile != null)  {
          // In encrypt mode, a file is encrypted only when file names were given; the x option
          // alone skips this.
          data = readStream(clearTextFile, keyPhrase);
        }

        // Runs whether or not a file was encrypted, so encrypt mode with only x prints the encoded
        // phrase and writes no file.
        if (printEncryptedPhrase)
        {
          System.out.println( phraseEncoder.encryptValue( keyPhrase) );
        } 
      }

    }

    catch (IOException e)
    {
      // fail exits the process, so an unreadable input never reaches the write below.
      fail("Error: Unable to open file: " + ((mode == 2) ? 
            encryptedFile : clearTextFile) + ": " + e.getMessage());
    }

    // data is null only in encrypt mode without file names, when there is nothing to write.
    if (data == null)
    {
      return;
    }   

    try
    {
      debug("Opening output file: " + ((mode == 1)  ? encryptedFile 
                 : clearTextFile));
      // The output is the file opposite to the one read: encryptedFile in mode 1, otherwise
      // clearTextFile.
      FileOutputStream out = 
        new FileOutputStream(((mode == 1) ?
             encryptedFile : clearTextFile));
      out.write(data);
      out.close();
    }
    catch (IOException e)
    {
      if (DEBUG)
      {
        e.printStackTrace();
      }
      fail("Error: Unable to open file: " +
           ((mode == 1) ? encryptedFile: clearTextFile) 
                  + ": " + e.getMessage());
    }

  }

  public static byte[] readPBEStream(String pbeFilename,
                            String keyPhrase)
    throws IOException
  {
    debug("Opening input file: " + pbeFilename);
    // The finally block closes the file even when decoding throws.
    FileInputStream fstream = new FileInputStream(pbeFilename);

    byte[] ret;
    try
    {
      ret = decodeStream(fstream, keyPhrase);
    }
    finally
    {
      fstream.close();
    }

    return ret;
  }


  public static byte[] readPBEStream(byte[] pbeData,
                                    String keyPhrase)
    throws IOException
  {
    debug("Opening byte array input stream");
    InputStream instream = new ByteArrayInputStream(pbeData);

    byte[] ret = decodeStream(instream, keyPhrase);
    instream.close();

    return ret;

  }



  private static byte[] decodeStream(InputStream instream,
                                      String keyPhrase)
    throws IOException
  {
    // read the raw bytes from the input stream
    byte[] ebuf = new BASE64Decoder().decodeBuffer(instream);
    // The whole Base64 input is decoded before parsing, and the decoded bytes are then read as the
    // length, the ciphertext and the hash.
    ByteArrayInputStream encrypted = new ByteArrayInputStream(ebuf);

    DataInputStream ds = new DataInputStream(encrypted);

    int clearSize = ds.readInt();
        
    // A negative length cannot come from encodeStream, so the input is rejected as not in this
    // format.
    if (clearSize < 0)
    {
      throw new IOException("Unable to decrypt data.  " +
                            "Verify that the data is encrypted.");
    }

    // The ciphertext length is clearSize plus this pad, matching the buffer size encodeStream
    // encrypted.
    int pad = DES.computePad(clearSize);

    debug("Decrypting: Block size is: " + clearSize + " pad is: " + pad);

    ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);

    int len = clearSize + pad;
    int bufLen = 1024;

    byte[] buf = new byte[bufLen];

    int numBytes;
    // Reads up to 1024 bytes at a time and shrinks the buffer for the last chunk so the hash bytes
    // stay unread. For example, len 2500 reads 1024, 1024, then 452 bytes, when each read is full.
    while (len > 0)
    {
      if (len < bufLen)
      {
        // last read
        bufLen = len;
        buf = new byte[bufLen]; 
      }

      // Hitting the end of the stream early leaves len above zero, which the check below reports
      // as corruption.
      if ((numBytes = ds.read(buf)) <= 0)
      {
        break;
      }

      baos.write(buf, 0, numBytes);

      len -= numBytes;
    }
    
    if (len != 0)
    {
      throw new IOException("Encrypted data has been corrupted, " +
                            "and cannot be decrypted.");
    }

    byte[] cText = baos.toByteArray();
    baos.close();

    // The 20 bytes after the ciphertext are the hash encodeStream appended.
    int shaLength = 20;
    byte[] sha = new byte[shaLength];

    numBytes = ds.read(sha);

    // all data has been read, close the stream
    ds.close();

    if (numBytes != shaLength)
      throw new IOException("Encrypted data has been corrupted, " +
                            "SHA hash data could not be read.");


    // The key comes from the phrase's bytes in the platform charset, so the phrase must match the
    // one used to encrypt. clearText still includes the pad bytes.
    byte[] clearText = desProcess(2,
                               createKey(keyPhrase.getBytes()), cText);

    //----------------------------------------------------------------
    // Verify that the hash is correct
    //----------------------------------------------------------------
    MessageDigest digest = new SHA();

    // Hashes the padded plaintext, as encodeStream does. A wrong phrase yields different plaintext
    // and so a hash mismatch.
    digest.add(clearText);

    byte[] hash = digest.digest();

    if (hash.length != sha.length)
      throw new IOException("Error: SHA Message Digest Hash information not available.");

    for (int i=0; i < sha.length; i++)
    {
      if (hash[i] != sha[i])
      {
        debug("HASH:     " + hash);
        debug("EMBEDDED: " + sha);
        throw new IOException("Error: SHA Message Digest Hash does not match original source.  Verify Password used.");
      }
            
      debug("Comparing hash[" + i + "] = " + hash[i] + " " + 
            "embedded[" + i + "] = " + sha[i]);
    }

    // Trims the pad off by copying only the first clearSize bytes.
    byte[] ret = new byte[clearSize];
    System.arraycopy(clearText,0,ret,0,clearSize);
    
    hash = clearText = sha = ebuf = null;

    return ret;
  }


  public static byte[] readStream(String clearTextFilename,
                               String keyPhrase)
    throws IOException
  {
    debug("Encrypting input file: " + clearTextFilename);
    // The finally block closes the file even when encoding throws.
    FileInputStream fstream = new FileInputStream(clearTextFilename);

    byte[] ret;
    try
    {
      ret = encodeStream(fstream, keyPhrase);
    }
    finally
    {
      fstream.close();
    }
    return ret;
  }

  public static byte[] readStream(byte[] clearData,
                                   String keyPhrase)
    throws IOException
  {
    debug("Encrypting clearData byte array ");
    InputStream instream = new ByteArrayInputStream(clearData);

    byte[] ret = encodeStream(instream, keyPhrase);
    instream.close();

    return ret;

  }

  private static byte[] encodeStream(InputStream instream,
                               String keyPhrase)
    throws IOException
  {

    // read the raw bytes from the input stream
    int blockSize = instream.available();
    // The plaintext length is taken from available() before reading. The pad bytes past the data
    // stay zero because the array is new.
    int pad = DES.computePad(blockSize);

    debug("Encrypting: Block size is: " + blockSize + " pad is: " + pad);

    byte[] cleartext = new byte[blockSize + pad];

    instream.read(cleartext);
    instream.close();
   
    // The clearData argument holds the variable length byte array to
    // be securely encrypted.  Since decryption occurs on whole blocks,
    // the actual block size of the cleardata is needed along with the
    // padded encrypted hash so that the internally allocated byte array
    // can be trimmed to the appropriate size.

    ByteArrayOutputStream bakstream = new ByteArrayOutputStream();
    DataOutputStream dostream = new DataOutputStream(bakstream);

    // Writes a 4-byte big-endian length that decodeStream reads back with readInt to trim the pad.
    dostream.writeInt(blockSize);
    debug("Encryption: writing block size: " + blockSize);
    
    // Encrypts the whole padded buffer, so the ciphertext length equals blockSize plus pad.
    byte[] emess = desProcess(1, 
                            		createKey(keyPhrase.getBytes()), cleartext);
    
    dostream.write(emess);

    MessageDigest digest = new SHA();
    // The hash covers the padded plaintext, matching the check in decodeStream.
    digest.add(cleartext);
    byte[] hash = digest.digest();

    dostream.write(hash);

    // use helper functions in the sun.misc package(s) 
    // for BASE64Encoding.

    CharacterEncoder encoder = new BASE64Encoder();
    // The Base64 text is turned into bytes with the platform default charset.
    String finishedText = encoder.encodeBuffer(bakstream.toByteArray());

    return finishedText.getBytes();

  }

  static byte[] createKey(byte[] keyPhrase)
    throws IOException
  {
    // Copies bytes 6 to 13 of the 20-byte hash into the key. The phrase bytes depend on the
    // platform charset for non-ASCII phrases. Any failure is rethrown as an IOException.
    byte[] key = new byte[8];
    try {
      // shorten SHA to 8 bytes.
      System.arraycopy(sha1Hash(keyPhrase),6,key,0,8);
    }
    catch (Exception ex)
    {
      throw new IOException("error: creating encryption key: " +
                            ex.toString());
    }

    return key;

  }

  private static byte[] desProcess(int mode, byte[] key, byte[] data)
  {
    // Mode 1 encrypts and mode 2 decrypts. The result array has the same length as data.
    DES cipher = new DES();

    cipher.init(mode, key);

    byte[] result = new byte[data.length];
    cipher.doFinal(data, 0, data.length, result, 0);

    return result;
  }
 

  private static byte[] sha1Hash(byte[] data)
    throws Exception
  {
    SHA digest = new SHA();
    return MessageDigest.hash( data, digest );
  }


  private void parseArgs(String[] argv)
  {
    int idx;


    // A "/" separator selects "-" as the option prefix; any other separator selects "/".
    if (File.separator.equals("/"))
    {
      // UNIX system (use a '-' as the option prefix)
      optionPrefix = "-";
    }
    else
    {
      // Windows system (use a '/' as the option prefix)
      optionPrefix = "/";
    }

    for (idx = 0; idx < argv.length; idx++)
    {
      String key = argv[idx];
      if (key.equals(optionPrefix + "m")) {
        // An option that takes a value fails if it is last or if the next argument starts with the
        // prefix, so a value can never begin with the prefix.
        if (idx == argv.length-1 || argv[idx+1].startsWith(optionPrefix))
        {
          fail("error: missing mode option");
        }
        // Advances past the value so the loop does not read it as an option.
        idx++;
        if (argv[idx].equalsIgnoreCase(ENCRYPT_MODE_NAME))
        {
          mode = 1;
        }
        else if (argv[idx].equalsIgnoreCase(DECRYPT_MODE_NAME))
        {
          mode = 2;
        }
        else
        {
          fail("error: invalid mode option specified: " + argv[idx]);
        }
        debug("Mode is set to: " + mode);
      }
      else if (key.equals(optionPrefix + "c"))
      {
        if (idx == argv.length-1 || argv[idx+1].startsWith(optionPrefix))
        {
          fail("error: missing clear-text file name");
        }
        idx++;
        clearTextFile = argv[idx];
        debug("Input is set to: " + clearTextFile);
      }
      else if (key.equals(optionPrefix + "e"))
      {
        if (idx == argv.length-1 || argv[idx+1].startsWith(optionPrefix))
        {
          fail("error: missing encrypted file name");
        }
        idx++;
        encryptedFile = argv[idx];
        debug("Output is set to: " + encryptedFile);
      }
      else if (key.equals(optionPrefix + "p"))
      {
        if (idx == argv.length-1 || argv[idx+1].startsWith(optionPrefix))
        {
          fail("error: missing encryption key phrase");
        }
        idx++;
        keyPhrase = argv[idx];
      }
      else if (key.equals(optionPrefix + "x"))
      {
        printEncryptedPhrase = true;
      }
      else if (key.equals(optionPrefix + "h"))
      {
        // Help prints usage and exits with status 1, the same status as errors.
        printUsage();
        System.exit(1);
      }

      else 
      {
        // Any unrecognized argument, including a stray value, prints usage and exits.
        System.err.println("error: unexpected argument: " + key);
        printUsage();
        System.exit(1);
      }

    }


    // A mode is required, even though the usage text calls encrypt the default.
    if (mode == -1)
    {
      // no mode has been specified
      printUsage();
      fail("error: Must specify ENCRYPT or DECRYPT for mode.");
    }     

    if (keyPhrase == null)
    {
      printUsage();

      fail("error: Must specify encryption key phrase.");
    }

    // test on XOR to ensure that these values are either
    // both null or both not null.

    if ( ( clearTextFile == null && encryptedFile != null ) ||
         ( clearTextFile != null && encryptedFile == null ) )
    {
      // Reached when exactly one file name was given. Giving neither is allowed so that x can run
      // alone.
      printUsage();
      fail("error: Must specify both a clear-text file name and "+
                   "an encrypted file name.");

    }

  }


  private static void printUsage()
  {
    StringBuffer tmp = new StringBuffer();

    tmp.append("usage: java progress.message.crypto.PBETool (options) ...\n\n");
    tmp.append("options:\n");
    tmp.append("  " + optionPrefix + "m <mode>              " +
                      "Indicate the mode to run the PBETool.  \n");
     tmp.append("                         Mode options are:\n");
     tmp.append("                         " + ENCRYPT_MODE_NAME + " (default) or " +
                      DECRYPT_MODE_NAME + "\n");
    tmp.append("  " + optionPrefix + "c <clear-text-file>   " +
                      "Specify the name of clear-text file.\n");
    tmp.append("  " + optionPrefix + "e <encrypted-file>    " +
                      "Specify the name of encrypted file.\n");
    tmp.append("  " + optionPrefix + "p <pwd-phrase>        " +
                      "Specify the encryption key phrase.\n");
    tmp.append("  " + optionPrefix + "x                     " +
                      "Encrypt pwd-phrase, and send encrypted \n");
    tmp.append("                         " +
                      "version to standard output.\n");
    tmp.append("  " + optionPrefix + "h                     " +
                      "This help screen.\n");

    // Usage goes to stderr, not stdout.
    System.err.println(tmp);
  }

  private static void fail(String reason)
  {
    // Never returns, because System.exit ends the process after the message is printed.
    System.err.println(reason);
    if (DEBUG)
    {
      new Exception(reason).printStackTrace(System.err);
    }
    System.exit(1);
  }

  private static void debug(String msg)
  {
    if (DEBUG)
    {
       System.err.println(msg);
    }
  }


}
