/*
 * Supplies a fixed salt to the inherited DES string logic and wraps its string encryption;
 * instances come only through the ConstructorMarker constructor.
 */
package progress.message.crypto;

import java.io.IOException;

/**
 * subclass of DESString to specifically implement salt
 */
final class SaltedString extends DESString {


  private static final byte [] SALT = {0x00,0x00,0x00,0x00,0x00,
                                       0x00,0x00,0x00,0x00,
                                       0x00,0x00,0x00,0x00,
                                       0x00,0x00,0x00};

  private SaltedString () { 
    super();
  }

  /**
   * Returns the shared static array itself, so any change to it alters what every instance
   * returns.
   */
  protected byte [] getSalt() {
    return SALT;
  }

  final String encryptValue(String value)
        throws IOException
      {
        
        return DESEncrypt(value);
      }
  

  //
  //  See ConstructorMarker
  SaltedString (ConstructorMarker s) {
    this ();
  }
}
