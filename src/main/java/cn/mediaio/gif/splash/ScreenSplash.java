/*
 * Sends one asynchronous OkHttp request for the ad config URL held in string resources. On the
 * main thread it checks every 100 ms whether adConfigDone has been set. The request's callback
 * gets an AdConfigListener holding this activity, its only path back to the splash. Once the flag
 * is seen, GifActivity is started and the splash finishes; onDestroy removes the pending check so
 * a destroyed splash never launches it.
 */
package cn.mediaio.gif.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ad.config.AdConfigCallback;
import ad.config.ConfigListener;
import cn.mediaio.gif.R;
import cn.mediaio.gif.activity.GifActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Launcher screen: asks the ad config server for its JSON, then opens GifActivity once the answer,
 * whatever it is, has set adConfigDone.
 */
public class ScreenSplash extends Activity {
    // Set from OkHttp's thread, read on the main thread.
    public volatile boolean adConfigDone = false;
    /**
     * Bound to the main looper, so the check always runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable checkConfigRunnable = new Runnable() {
        public void run() {
            if (!ScreenSplash.this.adConfigDone) {
                // Reposts itself every 100 ms for as long as the flag stays false.
                ScreenSplash.this.handler.postDelayed(this, 100);
                return;
            }
            Log.v("ScreenSplash", "adConfigDone, open GifActivity");
            ScreenSplash.this.startActivity(new Intent(ScreenSplash.this, GifActivity.class));
            ScreenSplash.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Request request = new Request.Builder().url(getString(R.string.ad_config_url)).build();
        // enqueue returns at once; the response is handled later, away from this method.
        new OkHttpClient().newCall(request).enqueue(new AdConfigCallback(new AdConfigListener(this)));
        this.handler.postDelayed(this.checkConfigRunnable, 100);
    }

    @Override
    protected void onDestroy() {
        this.handler.removeCallbacks(this.checkConfigRunnable);
        super.onDestroy();
    }

    /**
     * Handed to AdConfigCallback; it carries only a reference to the splash, through which the
     * callback can reach its fields.
     */
    public static class AdConfigListener implements ConfigListener {
        public final ScreenSplash splash;

        public AdConfigListener(ScreenSplash splash) {
            this.splash = splash;
        }
    }
}
