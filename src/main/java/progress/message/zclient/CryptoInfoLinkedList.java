package progress.message.zclient;

import java.util.LinkedList;

/**
 * The pieces of one message, in order.
 */
public class CryptoInfoLinkedList {
  private final LinkedList<CryptoInfo> infos = new LinkedList<> ();

  public void add (CryptoInfo info) {
    infos.add (info);
  }

  /**
   * @return the first piece, taken off the list, or null when it is empty
   */
  public CryptoInfo removeFirst () {
    return infos.poll ();
  }
}
