package ad.config;

import android.util.Log;

import cn.mediaio.gif.activity.MediaIO;
import cn.mediaio.gif.splash.ScreenSplash;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp callback for the ad config request. Failure, non-200, unparsable and successfully parsed
 * responses all set adConfigDone on the splash screen.
 */
public final class AdConfigCallback
  implements Callback
{
  public final ConfigListener listener;
  
  public AdConfigCallback(ConfigListener paramConfigListener)
  {
    this.listener = paramConfigListener;
  }
  
  /**
   * A network failure leaves every MediaIO ad field at its earlier value and only sets
   * adConfigDone.
   */
  @Override
  public void onFailure(Call paramCall, IOException paramIOException)
  {
    ((ScreenSplash.AdConfigListener)this.listener).splash.adConfigDone = true;
  }
  
  @Override
  public void onResponse(Call paramCall, Response paramResponse)
    throws IOException
  {
    // The body can be read only once, so it is read here, before the status check and whatever the
    // code is.
    String jsonStr = paramResponse.body().string();
    Log.v("AdConfig", "onResponse code " + paramResponse.code());
    if (200 == paramResponse.code())
    {
      Log.v("AdConfig", "adconfig jsonStr " + jsonStr);
      try
      {
        JSONObject localJSONObject = new JSONObject(jsonStr);
        String str = localJSONObject.optString("flag", null);
        if (str != null) {
          MediaIO.adFlag = str;
        }
        str = localJSONObject.optString("misplash", null);
        if (str != null) {
          MediaIO.adMiSplash = str;
        }
        str = localJSONObject.optString("splash", null);
        if (str != null) {
          MediaIO.adSplash = str;
        }
        str = localJSONObject.optString("type", null);
        if (str != null) {
          MediaIO.adType = str;
        }
        str = localJSONObject.optString("reward", null);
        if (str != null) {
          MediaIO.adReward = str;
        }
        str = localJSONObject.optString("zyinsert", null);
        if (str != null) {
          MediaIO.adZyInsert = str;
        }
        // optInt gives 0 for a missing or non-numeric key, so only a positive space replaces
        // MediaIO.adSpace.
        int i = localJSONObject.optInt("space");
        Log.v("AdConfig", "space is " + i);
        if (i > 0) {
          MediaIO.adSpace = i;
        }
        ((ScreenSplash.AdConfigListener)this.listener).splash.adConfigDone = true;
        return;
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        ((ScreenSplash.AdConfigListener)this.listener).splash.adConfigDone = true;
        return;
      }
    }
    ((ScreenSplash.AdConfigListener)this.listener).splash.adConfigDone = true;
  }
}
