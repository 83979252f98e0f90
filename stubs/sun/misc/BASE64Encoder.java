// Stand-in for sun.misc.BASE64Encoder, gone from the JDK after 8:
// hands on to java.util.Base64's MIME encoder.
package sun.misc;

import java.util.Base64;

public class BASE64Encoder extends CharacterEncoder {

  public String encodeBuffer (byte[] buffer) {
    return Base64.getMimeEncoder ().encodeToString (buffer);
  }
}
