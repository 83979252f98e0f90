package progress.message.util;

/**
 * Thrown when an internal assertion of the program fails.
 */
public class EAssertFailure extends RuntimeException {

  public EAssertFailure (String message) {
    super (message);
  }
}
