package progress.message.zclient;

import java.io.InputStream;

/**
 * An InputStream that decrypts what it reads.
 */
public interface ISecureInputStream {

  public InputStream getInputStream ();

  public void setMessageKey (byte[] messageKey);

  public void useSessionKey ();
}
