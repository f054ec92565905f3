/*
 * Reports whether the device runs MIUI by testing for the ro.miui.ui.version.name property, and
 * caches the answer after the first call. Before Android O it loads the system partition's
 * build.prop into buildProps and checks that file for the key. From O on it reads the property
 * through reflection on android.os.SystemProperties.
 */
package media.frame;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class MiuiDetector
{
  /**
   * A null value means the check has not run yet; once set, it is returned on every later call.
   */
  public static Boolean miuiResult;
  
  public static Properties buildProps = new Properties();
  
  public static boolean isMiui()
  {
    Boolean cached = miuiResult;
    if (cached != null) {
      return cached.booleanValue();
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
    {
      // Older releases: look for the MIUI version key in /system/build.prop
      FileInputStream input = null;
      try
      {
        input = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        buildProps.load(input);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (input != null) {
          try
          {
            input.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }
      // If build.prop could not be opened or read, buildProps may lack the key and the result is
      // false.
      miuiResult = Boolean.valueOf(buildProps.containsKey("ro.miui.ui.version.name"));
    }
    else
    {
      try
      {
        Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
        Method getMethod = propertiesClass.getDeclaredMethod("get", String.class);
        String str = (String)getMethod.invoke(null, "ro.miui.ui.version.name");
        // isEmpty treats both a null and an empty value as not MIUI.
        miuiResult = Boolean.valueOf(!TextUtils.isEmpty(str));
      }
      catch (Exception e)
      {
        // Any reflection failure counts as not MIUI, and that answer is cached, so the lookup is
        // not retried.
        miuiResult = Boolean.valueOf(false);
      }
    }
    return miuiResult.booleanValue();
  }
}
