package progress.message.client;

import java.io.IOException;

/**
 * Thrown by the message protection functions.
 */
public class ESecurityGeneralException extends IOException {
}
