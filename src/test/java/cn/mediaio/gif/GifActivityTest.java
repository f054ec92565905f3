/*
 * Drives GifActivity through Robolectric: the first-run guide and the video picker it opens, the
 * size popup that sets the output resolution from the picked video, conversion to a GIF with the
 * choice between overwriting and a free name, and the menu popup's launches. startWithVideo starts
 * the activity and feeds it a three-frame 64x36 y4m clip at 10 frames a second, which the other
 * tests build on. clickInPopup presses a button in the most recently shown popup. The output size
 * lives in MediaIO's static fields, which the portrait check sets directly.
 */
package cn.mediaio.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;

import app.dialog.ConfirmDialog;
import cn.mediaio.gif.activity.GifActivity;
import cn.mediaio.gif.activity.ManageVoutActivity;
import cn.mediaio.gif.activity.MediaIO;
import cn.mediaio.gif.activity.SettingsActivity;
import gif.GifDecoder;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GifActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GifActivity startWithVideo() throws Exception {
        GifActivity activity = AppDriver.startGifActivity(true);
        // Three frames at 10 frames a second make 300 ms, which is the seek bar maximum checked in
        // the next test.
        AppDriver.pick(activity, AppDriver.writeY4m(new File(folder.getRoot(), "clip.y4m"), 64, 36, 10, new int[]{81, 90, 240}, new int[]{145, 54, 34}, new int[]{41, 240, 110}));
        return activity;
    }

    private static void clickInPopup(int button) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        // A press is expected to dismiss the popup as well as act on it.
        assertFalse(popup.isShowing());
    }

    @Test
    public void guideOkStoresTheFlagAndOpensThePickerLaterStartsSkipItDenyCloses() throws Exception {
        GifActivity activity = AppDriver.startGifActivity(false);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // The default of true makes a missing key fail here, so OK must have stored false under
        // isAppFirstGuide.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isAppFirstGuide", true));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("video/*", picker.getType());

        // The reset keeps the first activity's dialog from being taken for one shown by the
        // second. With the flag stored, the second start must skip the guide and open the picker
        // straight away.
        ShadowDialog.reset();
        GifActivity later = Robolectric.buildActivity(GifActivity.class).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(later).getNextStartedActivityForResult().intent.getAction());

        GifActivity denied = AppDriver.startGifActivity(false);
        ConfirmDialog guide = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // Cancel on the guide must close it and also finish the activity that showed it.
        guide.cancelButton.performClick();
        assertFalse(guide.isShowing());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void pickedVideoGivesItsSizeAndEachSizeEntryMakesTheShortSide() throws Exception {
        GifActivity activity = startWithVideo();
        assertEquals("64 x 36", activity.sizeText.getText().toString());
        assertEquals(new File(folder.getRoot(), "clip.y4m").getPath(), activity.inputPath);
        assertTrue(activity.outputPath.endsWith("/cn.mediaio/gifout/clip.gif"));
        assertTrue(activity.videoPlayer.isPlaying());
        assertEquals(300, activity.seekBar.getMax());
        // Each entry names the short side, and the long side follows the clip's 64:36 aspect. 480
        // × 64 / 36 = 853.3 is expected as 854, and 960 × 64 / 36 = 1706.7 as 1706. Both are the
        // even number nearest the exact value, not plain rounding. The reset entry brings back the
        // source size.
        int[] buttons = {R.id.size_360_button, R.id.size_480_button, R.id.size_576_button, R.id.size_720_button, R.id.size_960_button, R.id.size_1080_button, R.id.size_reset_button};
        String[] sizes = {"640 x 360", "854 x 480", "1024 x 576", "1280 x 720", "1706 x 960", "1920 x 1080", "64 x 36"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(R.id.size_button).performClick();
            clickInPopup(buttons[i]);
            assertEquals(sizes[i], activity.sizeText.getText().toString());
        }
        // Portrait keeps its aspect too
        MediaIO.defaultWidth = 36;
        MediaIO.defaultHeight = 64;
        // Here 480 lands on the width, the short side, and the height takes the aspect, 480 × 64 /
        // 36 ≈ 854.
        GifActivity.setOutputResolution(activity, 480);
        assertEquals(480, MediaIO.outputWidth);
        assertEquals(854, MediaIO.outputHeight);
    }

    @Test
    public void convertWritesTheGifThenOffersOverwriteOrTheNextFreeName() throws Exception {
        GifActivity activity = startWithVideo();
        // A short side of 18 makes the GIF 32 x 18, since 18 × 64 / 36 = 32, which is checked once
        // it is written.
        GifActivity.setOutputResolution(activity, 18);
        activity.findViewById(R.id.convert_button).performClick();
        assertEquals(activity.getString(R.string.gif_activity_transcoding_text), activity.statusText.getText().toString());
        // The test treats 101 as the state while a conversion runs, and polls until it changes.
        assertEquals(101, activity.transcodeState);
        AppDriver.waitFor(() -> activity.transcodeState != 101);
        GifDecoder gif = new GifDecoder(activity.outputPath);
        assertEquals(32, gif.width);
        assertEquals(18, gif.height);
        // Three frames at 10 frames a second sum to 300 ms. A loop count of 0 in the NETSCAPE2.0
        // block means loop forever.
        assertEquals(300, gif.getDuration());
        assertEquals(0, gif.getLoopCount());

        String first = activity.outputPath;
        // Setting the time to 0 lets the check below show the file was written again. Because the
        // file exists, the second convert must ask first, and OK overwrites the same path.
        new File(first).setLastModified(0);
        activity.findViewById(R.id.convert_button).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        AppDriver.waitFor(() -> activity.transcodeState != 101);
        assertEquals(first, activity.outputPath);
        assertTrue(new File(first).lastModified() > 0);

        // base is the path without ".gif". With "(1)" already taken, cancel must pick "(2)", the
        // next free name, and still write the whole 300 ms clip.
        String base = first.substring(0, first.length() - 4);
        assertTrue(new File(base + "(1).gif").createNewFile());
        activity.findViewById(R.id.convert_button).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
        AppDriver.waitFor(() -> activity.transcodeState != 101);
        assertEquals(base + "(2).gif", activity.outputPath);
        assertEquals(300, new GifDecoder(activity.outputPath).getDuration());
    }

    @Test
    public void menuEntriesOpenManageSettingsAndTheQqGroup() throws Exception {
        GifActivity activity = AppDriver.startGifActivity(true);
        // This takes the picker intent from the start off the queue, so the loop reads only what
        // the menu entries launch.
        shadowOf(activity).getNextStartedActivityForResult();
        int[] buttons = {R.id.manage_button, R.id.settings_button, R.id.qq_button};
        Intent[] started = new Intent[3];
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.menu_button).performClick();
            clickInPopup(buttons[i]);
            started[i] = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ManageVoutActivity.class.getName(), started[0].getComponent().getClassName());
        // The manage screen is told where it was opened from through the "from" extra.
        assertEquals("GifActivity", started[0].getStringExtra("from"));
        assertEquals(SettingsActivity.class.getName(), started[1].getComponent().getClassName());
        // The QQ entry opens a URI with this scheme rather than a component. The settings intent
        // is then used to start SettingsActivity and check its title.
        assertEquals("mqqopensdkapi", started[2].getData().getScheme());
        assertEquals("Settings", Robolectric.buildActivity(SettingsActivity.class, started[1]).setup().get().getTitle().toString());
    }
}
