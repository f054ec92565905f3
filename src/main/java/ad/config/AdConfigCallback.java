/*
 * Handles the reply to the ad configuration HTTP request by copying each string field present in
 * its JSON body, and a positive space value, into static fields of MediaIO. On every path it casts
 * the listener to ScreenSplash.AdConfigListener and marks that listener's splash screen as done.
 */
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
  
  public AdConfigCallback(ConfigListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onFailure(Call call, IOException e)
  {
    ((ScreenSplash.AdConfigListener)this.listener).splash.adConfigDone = true;
  }
  
  @Override
  public void onResponse(Call call, Response response)
    throws IOException
  {
    // The body is read before the status check for every response code, but it is logged and
    // parsed only for a 200 reply.
    String jsonStr = response.body().string();
    Log.v("AdConfig", "onResponse code " + response.code());
    if (200 == response.code())
    {
      Log.v("AdConfig", "adconfig jsonStr " + jsonStr);
      try
      {
        JSONObject json = new JSONObject(jsonStr);
        // The null fallback makes an absent key leave the current MediaIO value in place instead
        // of clearing it, and the same holds for each optString call below.
        String str = json.optString("flag", null);
        if (str != null) {
          MediaIO.adFlag = str;
        }
        str = json.optString("misplash", null);
        if (str != null) {
          MediaIO.adMiSplash = str;
        }
        str = json.optString("splash", null);
        if (str != null) {
          MediaIO.adSplash = str;
        }
        str = json.optString("type", null);
        if (str != null) {
          MediaIO.adType = str;
        }
        str = json.optString("reward", null);
        if (str != null) {
          MediaIO.adReward = str;
        }
        str = json.optString("zyinsert", null);
        if (str != null) {
          MediaIO.adZyInsert = str;
        }
        // optInt gives 0 for a missing or non-numeric value, so with the test below a missing,
        // zero or negative space keeps the old adSpace; for example "space": 5 sets 5, while
        // "space": -1 changes nothing.
        int space = json.optInt("space");
        Log.v("AdConfig", "space is " + space);
        if (space > 0) {
          MediaIO.adSpace = space;
        }
        ((ScreenSplash.AdConfigListener)this.listener).splash.adConfigDone = true;
        return;
      }
      catch (JSONException e)
      {
        // A malformed body still marks the config as done, so the splash screen is not left
        // waiting on a failed parse.
        e.printStackTrace();
        ((ScreenSplash.AdConfigListener)this.listener).splash.adConfigDone = true;
        return;
      }
    }
    ((ScreenSplash.AdConfigListener)this.listener).splash.adConfigDone = true;
  }
}
