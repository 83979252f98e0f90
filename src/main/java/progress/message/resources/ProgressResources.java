package progress.message.resources;

import java.util.ListResourceBundle;

/**
 * A resource bundle whose values are TranslatableStrings.
 */
public abstract class ProgressResources extends ListResourceBundle {

  /**
   * @return the text of the key's TranslatableString
   * @exception java.util.MissingResourceException For an unknown key
   */
  public String getTranString (String key) {
    return getObject (key).toString ();
  }
}
