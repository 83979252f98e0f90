// Stand-in for sun.misc.BASE64Decoder, gone from the JDK after 8:
// hands on to java.util.Base64's MIME decoder, which passes over line breaks.
package sun.misc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

public class BASE64Decoder {

  public byte[] decodeBuffer (InputStream in) throws IOException {
    return Base64.getMimeDecoder ().decode (in.readAllBytes ());
  }
}
