/*
 * Looks up translated strings in the package's resource bundle, loading the bundle lazily on the
 * first lookup and returning the key itself whenever loading or lookup fails.
 */
package progress.message.crypto;

import java.util.ResourceBundle;

import progress.message.resources.ProgressResources;

public class prAccessor {

  static ProgressResources resource = null;
  static boolean failed = false;

  public static ProgressResources getResource(String bundleClassName)
  {
     Object resource = null;

     try {
        resource = ResourceBundle.getBundle(bundleClassName);
     }
     catch (Throwable t ) {
        try {
           resource = Class.forName(bundleClassName).newInstance();
        }
        catch (Exception e) {
           failed = true;
        }
     }
     return (ProgressResources) resource;
  }


  public static final String getString ( String key ) {
     // Once loading has failed, every later call returns the key without trying to load again.
     if ( failed ) {
        return key;
     }
     else if (resource == null) {
        resource = prAccessor.getResource("progress.message.crypto.prBundle");
        if ( failed ) {
           return  key;
        }
     }
     try {
        return resource.getTranString(key);
     }
     catch  (Exception e) {
        return key;
     }

  } //getString



};
