// Stand-in for sun.misc.CharacterDecoder, gone from the JDK after 8:
// only the member that PBETool calls. Compiled apart and put in front of
// the JDK's sun.misc package with --patch-module jdk.unsupported=...
package sun.misc;

import java.io.IOException;
import java.io.InputStream;

public abstract class CharacterDecoder {

  public abstract byte[] decodeBuffer (InputStream in) throws IOException;
}
