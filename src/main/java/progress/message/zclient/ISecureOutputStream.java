package progress.message.zclient;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that encrypts what is written to it.
 */
public interface ISecureOutputStream {

  public OutputStream getOutputStream ();

  public void setMessageKey (byte[] messageKey);

  public void useSessionKey ();

  public void doFinal () throws IOException;
}
