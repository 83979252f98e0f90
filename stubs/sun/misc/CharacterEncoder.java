// Stand-in for sun.misc.CharacterEncoder, gone from the JDK after 8:
// only the member that PBETool calls. Compiled apart and put in front of
// the JDK's sun.misc package with --patch-module jdk.unsupported=...
package sun.misc;

public abstract class CharacterEncoder {

  public abstract String encodeBuffer (byte[] buffer);
}
