package progress.message.resources;

/**
 * A message text of a resource bundle, with the details kept for its
 * translators.
 */
public class TranslatableString {
  private final String text;

  public TranslatableString (String text, String context, int maxLength,
                             String comment, boolean translate) {
    this.text = text;
  }

  public String toString () {
    return text;
  }
}
