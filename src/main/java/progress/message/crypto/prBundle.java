package progress.message.crypto;

import java.util.Locale;

import progress.message.resources.ProgressResources;
import progress.message.resources.TranslatableString;

public class prBundle
   extends ProgressResources {

  double version = 1.0;
  Locale locale;

  public Object[][] getContents() {
    return contents;
  }

  static final Object[][] contents = {
      {
        //  {0}: encrypt buffers must be the same size
        "STR001", new TranslatableString(
            "{0}: encrypt buffers must be the same size",
            "BlockCipher", 70, "", true)
      },

      {
        //  {0}: decrypt output must be the same size
        "STR002", new TranslatableString(
            "{0}: decrypt output must be the same size",
            "BlockCipher", 68, "", true)
      },

      {
        //  {0}: Negative offset not allowed
        "STR003", new TranslatableString(
            "{0}: Negative offset not allowed",
            "BlockCipher", 54, "", true)
      },

      {
        //  {0}: Offset past end of array
        "STR004", new TranslatableString(
            "{0}: Offset past end of array",
            "BlockCipher", 49, "", true)
      },

      {
        //  {0}: Negative offset not allowed
        "STR005", new TranslatableString(
            "{0}: Negative offset not allowed",
            "BlockCipher", 54, "", true)
      },

      {
        //  {0}: Offset past end of array
        "STR006", new TranslatableString(
            "{0}: Offset past end of array",
            "BlockCipher", 49, "", true)
      },

      //--------------------------------Crypto Error------------------------------
      {
        //  \nNative Security Library could not be loaded. Pure Java implementation will be used.
        "STR007", new TranslatableString(
            "\nNative Security Library could not be loaded. Pure Java implementation will be used.",
            "CryptoError", 113, "", true)
      },

      {
        //  Reason = {0}
        "STR008", new TranslatableString(
            "Reason = {0}",
            "CryptoError", 28, "", true)
      },

      //--------------------------------DES------------------------------
      {
        //  Class not loaded
        "STR009", new TranslatableString(
            "Class not loaded",
            "DES", 36, "", true)
      },
      {
        //  Invalid operation: {0}
        "STR010", new TranslatableString(
            "Invalid operation: {0}",
            "DES", 43, "", true)
      },

      //--------------------------------HashMD5------------------------------
      {
        //  Hash length incorrect {0}
        "STR011", new TranslatableString(
            "Hash length incorrect {0}",
            "HashMD5", 48, "", true)
      },

      //--------------------------------HashSHA------------------------------
      {
        //  Hash length incorrect {0}
        "STR012", new TranslatableString(
            "Hash length incorrect {0}",
            "HashSHA", 48, "", true)
      },

      //--------------------------------KeyTabGen------------------------------
      {
        //  Usage:
        "STR013", new TranslatableString(
            "Usage:",
            "KeyTabGen", 24, "", true)
      },

      {
        //  Password length should be at least 8
        "STR014", new TranslatableString(
            "Password length should be at least 8",
            "KeyTabGen", 60, "", true)
      },
      {
        //  KeyTabGen: Generating a DSA key pair..
        "STR015", new TranslatableString(
            "KeyTabGen: Generating a DSA key pair..",
            "KeyTabGen", 64, "", true)
      },
      {
        //  KeyTabGen: Exception in key generation: {0}
        "STR016", new TranslatableString(
            "KeyTabGen: Exception in key generation: {0}",
            "KeyTabGen", 72, "", true)
      },
      {
        //  KeyTabGen: Exception while encrypting pwd: {0}
        "STR017", new TranslatableString(
            "KeyTabGen: Exception while encrypting pwd: {0}",
            "KeyTabGen", 76, "", true)
      },
      {
        //  KeyTabGen: Exception while saving pwd: {0}
        "STR018", new TranslatableString(
            "KeyTabGen: Exception while saving pwd: {0}",
            "KeyTabGen", 70, "", true)
      },
      {
        //  KeyTabGen: Exception while saving keys: {0}
        "STR019", new TranslatableString(
            "KeyTabGen: Exception while saving keys: {0}",
            "KeyTabGen", 72, "", true)
      },
      {
        //  KeyTabGen: DSA key pair saved in {0} and {1}, \nt   and Password in {2}
        "STR020", new TranslatableString(
            "KeyTabGen: DSA key pair saved in {0} and {1}, \nt   and Password in {2}",
            "KeyTabGen", 94, "", true)
      },

      //--------------------------------MD5------------------------------

      {
        //  hex to ascii failed
        "STR024", new TranslatableString(
            "hex to ascii failed",
            "MD5", 37, "", true)
      },


      //--------------------------------MessageDigest------------------------------
      {
        //  Cannot hash a null string
        "STR025", new TranslatableString(
            "Cannot hash a null string",
            "MessageDigest", 48, "", true)
      },

      {
        //  Negative length
        "STR026", new TranslatableString(
            "Negative length",
            "MessageDigest", 34, "", true)
      },

      {
        //  Negative offset
        "STR027", new TranslatableString(
            "Negative offset",
            "MessageDigest", 34, "", true)
      },

      {
        //  Offset past end of data
        "STR028", new TranslatableString(
            "Offset past end of data",
            "MessageDigest", 45, "", true)
      },

      {
        //  Cannot hash a null string
        "STR029", new TranslatableString(
            "Cannot hash a null string",
            "MessageDigest", 48, "", true)
      },

      {
        //  Cannot hash a null array
        "STR030", new TranslatableString(
            "Cannot hash a null array",
            "MessageDigest", 46, "", true)
      },

      {
        //  Negative length
        "STR031", new TranslatableString(
            "Negative length",
            "MessageDigest", 34, "", true)
      },

      {
        //  Negative offset
        "STR032", new TranslatableString(
            "Negative offset",
            "MessageDigest", 34, "", true)
      },

      {
        //  Offset past end of data
        "STR033", new TranslatableString(
            "Offset past end of data",
            "MessageDigest", 45, "", true)
      },

      //--------------------------------MessageProtection------------------------------
      {
        //  Unknown operation: {0}
        "STR034", new TranslatableString(
            "Unknown operation: {0}",
            "MessageProtection", 43, "", true)
      },

      {
        //  Supplied buffer too short
        "STR035", new TranslatableString(
            "Supplied buffer too short",
            "MessageProtection", 48, "", true)
      },

      {
        //  bits must be 56, 40 or 0
        "STR036", new TranslatableString(
            "bits must be 56, 40 or 0",
            "MessageProtection", 46, "", true)
      },

      //--------------------------------SHA------------------------------
      {
        //  ascii to hex failed
        "STR040", new TranslatableString(
            "ascii to hex failed",
            "SHA", 37, "", true)
      },

      {
        //  hex to ascii failed
        "STR041", new TranslatableString(
            "hex to ascii failed",
            "SHA", 37, "", true)
      }}
      ; // end of contents
};
