/*
 * Checks that dragging GifActivity's seek bar shows the frame at that time in the preview and
 * stops the player. seekTo fires the seek bar's listener as a user drag would. It then polls
 * through AppDriver.waitFor until the preview holds a bitmap other than the one passed in. This
 * way each call returns the newly decoded frame and never the one already showing.
 */
package cn.mediaio.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.mediaio.gif.activity.GifActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramePreviewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Bitmap seekTo(GifActivity activity, int milliseconds, Bitmap shown) throws InterruptedException {
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, milliseconds, true);
        Bitmap[] frame = new Bitmap[1];
        // The one-element array lets the lambda hand out the bitmap it saw. Comparing it with
        // shown matters because the preview keeps the earlier frame until the new one is set.
        AppDriver.waitFor(() -> activity.previewImage.getDrawable() instanceof BitmapDrawable && (frame[0] = ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap()) != shown);
        return frame[0];
    }

    @Test
    public void movingTheSeekBarShowsThatFrameAndStopsThePlayer() throws Exception {
        GifActivity activity = AppDriver.startGifActivity(true);
        // Grey frames (black, mid grey, white), whose green holds the grey whatever byte order the
        // Bitmap reads
        AppDriver.pick(activity, AppDriver.writeY4m(new File(folder.getRoot(), "grey.y4m"), 64, 36, 10, new int[]{16, 128, 128}, new int[]{126, 128, 128}, new int[]{235, 128, 128}));
        // At 10 frames a second, 100 ms is the second frame, the mid grey. Its Y of 126 is
        // expected to give green 128, since (126 - 16) × 255 / 219 ≈ 128. Null is passed because
        // no frame has been shown yet.
        Bitmap frame = seekTo(activity, 100, null);
        assertEquals(64, frame.getWidth());
        assertEquals(36, frame.getHeight());
        assertEquals(128, Color.green(frame.getPixel(10, 10)));
        assertFalse(activity.videoPlayer.isPlaying());
        assertEquals(View.INVISIBLE, activity.videoLayout.getVisibility());
        // 200 ms is the third frame, the white one: Y 235 gives 255, checked at the far corner
        // (63, 35).
        assertEquals(255, Color.green(seekTo(activity, 200, frame).getPixel(63, 35)));
    }
}
