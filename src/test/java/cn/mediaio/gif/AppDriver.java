/*
 * Test helpers that run the real launch path under Robolectric. The splash is started, its next
 * intent is caught and used to build GifActivity with the guide flag preset, and the picker that
 * GifActivity opens is answered with a local file. waitFor mixes real sleeps, for the app's
 * background threads, with simulated main-looper time, for posted callbacks. writeY4m produces
 * small uncompressed input videos.
 */
package cn.mediaio.gif;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import cn.mediaio.gif.activity.GifActivity;
import cn.mediaio.gif.splash.ScreenSplash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app as its launcher does, and makes .y4m videos of solid frames. */
public class AppDriver {

    /** Lets the main looper and the app's own threads run until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds, which is about 10 s of real sleep and 100 s of looper time before
        // the test fails.
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
            // Advancing 100 ms lets the splash's 100 ms poll and other delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fail("timed out");
    }

    /** Starts ScreenSplash and waits until it opens GifActivity; returns that intent. */
    public static Intent runSplash() throws InterruptedException {
        // setup runs create, start and resume, so the config request and the polling are already
        // under way.
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(ScreenSplash.class).setup().get());
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in an array that the lambda
        // can write to.
        waitFor(() -> (next[0] = splash.getNextStartedActivity()) != null);
        return next[0];
    }

    /** The app from its start, on a later start (no guide) when guideSeen. */
    public static GifActivity startGifActivity(boolean guideSeen) throws InterruptedException {
        // commit writes the flag synchronously, before onCreate reads it. guideSeen true stores
        // false, which skips the guide and opens the picker at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isAppFirstGuide", !guideSeen).commit();
        return Robolectric.buildActivity(GifActivity.class, runSplash()).setup().get();
    }

    /** Answers the picker that the activity opened with video. */
    public static void pick(Activity activity, File video) {
        ShadowActivity shadow = shadowOf(activity);
        // A file URI, so GifActivity takes its path directly instead of querying MediaStore.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    /** A video of one frame per yuv triple, each of one colour. */
    public static File writeY4m(File file, int width, int height, int fps, int[]... yuv) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // C420jpeg makes each chroma plane a quarter the size of luma, and F gives the rate as
            // fps:1.
            out.write(("YUV4MPEG2 W" + width + " H" + height + " F" + fps + ":1 Ip A1:1 C420jpeg\n").getBytes(StandardCharsets.US_ASCII));
            for (int[] color : yuv) {
                out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
                for (int plane = 0; plane < 3; plane++) {
                    // Width and height must be even for width*height/4 to be exact; a 4x2 frame
                    // writes 8 Y bytes, 2 U and 2 V.
                    byte[] samples = new byte[plane == 0 ? width * height : width * height / 4];
                    // Only the low 8 bits of each value are written.
                    java.util.Arrays.fill(samples, (byte) color[plane]);
                    out.write(samples);
                }
            }
        }
        return file;
    }
}
