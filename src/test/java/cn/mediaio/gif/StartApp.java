/*
 * Runs the splash screen, then GifActivity with the intent the splash produces, printing each
 * screen's visible text to standard output. The guide is answered only when a dialog is showing,
 * and a video is picked only when the video property is set. print walks the view tree depth first
 * and writes a heading only at the top call. The server stops in finally so a failed run doesn't
 * hold the port.
 */
package cn.mediaio.gif;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adserver.AdConfigServer;
import cn.mediaio.gif.activity.GifActivity;
import cn.mediaio.gif.activity.MediaIO;
import cn.mediaio.gif.splash.ScreenSplash;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher does, with Robolectric as the phone and the stand-in ad config
 * server serving -Dadconfig (stubs/adconfig.json); answers the first-run guide with OK and the
 * picker with -Dvideo (a .y4m file) when given, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = AdConfigServer.start(RuntimeEnvironment.getApplication().getString(R.string.ad_config_url), new File(System.getProperty("adconfig", "stubs/adconfig.json")));
        try {
            // The splash is built here only to print its screen. AppDriver.runSplash supplies the
            // intent that GifActivity is then built from.
            Activity splash = Robolectric.buildActivity(ScreenSplash.class).setup().get();
            print("ScreenSplash", splash.getWindow().getDecorView());
            GifActivity activity = Robolectric.buildActivity(GifActivity.class, AppDriver.runSplash()).setup().get();
            System.out.println("ad config: flag " + MediaIO.adFlag + ", splash " + MediaIO.adSplash + ", space " + MediaIO.adSpace);
            // getLatestDialog gives null when no dialog has been made, for example when the guide
            // flag is already stored, so both checks are needed.
            Dialog guide = ShadowDialog.getLatestDialog();
            if (guide != null && guide.isShowing()) {
                print("First-run guide", guide.getWindow().getDecorView());
                guide.findViewById(R.id.dialog_confirm_button).performClick();
            }
            String video = System.getProperty("video");
            if (video != null) {
                AppDriver.pick(activity, new File(video));
            }
            print("GifActivity", activity.getWindow().getDecorView());
        } finally {
            server.stop(0);
        }
    }

    private static void print(String screen, View view) {
        if (screen != null) {
            System.out.println("== " + screen);
        }
        // A TextView is never descended into, and only VISIBLE ones print. A ViewGroup is walked
        // whatever its own visibility, so visible text inside a hidden layout still prints.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(null, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
