package media.frame;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * The answer is cached in miuiResult after the first call. The cache is unsynchronized, so
 * concurrent first calls may each probe.
 */
public class MiuiDetector
{
  public static Boolean miuiResult;
  
  public static Properties buildProps = new Properties();
  
  public static boolean isMiui()
  {
    Boolean localBoolean = miuiResult;
    if (localBoolean != null) {
      return localBoolean.booleanValue();
    }
    if (Build.VERSION.SDK_INT < 26)
    {
      // Older releases: look for the MIUI version key in /system/build.prop
      FileInputStream localFileInputStream = null;
      try
      {
        localFileInputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        buildProps.load(localFileInputStream);
      }
      catch (IOException localIOException1)
      {
        localIOException1.printStackTrace();
      }
      finally
      {
        if (localFileInputStream != null) {
          try
          {
            localFileInputStream.close();
          }
          catch (IOException localIOException2)
          {
            localIOException2.printStackTrace();
          }
        }
      }
      // If build.prop could not be read, the key is absent and false is cached for every later
      // call.
      miuiResult = Boolean.valueOf(buildProps.containsKey("ro.miui.ui.version.name"));
    }
    else
    {
      // Reflective call to the hidden SystemProperties.get. Any failure counts as not MIUI and is
      // cached.
      try
      {
        Class<?> localClass = Class.forName("android.os.SystemProperties");
        Method localMethod = localClass.getDeclaredMethod("get", new Class[] { String.class });
        String str = (String)localMethod.invoke(null, new Object[] { "ro.miui.ui.version.name" });
        // A null or empty value means the key is unset.
        miuiResult = Boolean.valueOf(!TextUtils.isEmpty(str));
      }
      catch (Exception localException)
      {
        miuiResult = Boolean.valueOf(false);
      }
    }
    return miuiResult.booleanValue();
  }
}
