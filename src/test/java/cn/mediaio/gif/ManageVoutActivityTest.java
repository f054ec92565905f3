/*
 * Exercises ManageVoutActivity's file grid: its order, deleting the checked files, the long-press
 * info popup for GIFs and videos, and renaming. manageGifs has GifActivity transcode one 2.5 s
 * clip three times into the external gifout folder. It stamps each file with a chosen time and
 * then opens the manage screen with the extra saying it came from GifActivity. open polls until
 * fileItems is non-empty before handing the screen back. Opened without that extra, the screen is
 * expected to list the vout folder, which the info test relies on.
 */
package cn.mediaio.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import app.dialog.RenameDialog;
import cn.mediaio.gif.activity.GifActivity;
import cn.mediaio.gif.activity.ManageVoutActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageVoutActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This is the folder whose path GifActivity's outputPath is expected to end in.
     */
    private final File gifout = new File(Environment.getExternalStorageDirectory(), "cn.mediaio/gifout");

    /** 2.5 s of 64x36 video at 10 frames a second. */
    private File video(File file) throws Exception {
        int[][] frames = new int[25][];
        // All 25 slots share one array: every frame is red (Y 81, U 90, V 240, as in
        // YuvUtilsTest).
        Arrays.fill(frames, new int[]{81, 90, 240});
        return AppDriver.writeY4m(file, 64, 36, 10, frames);
    }

    /** old.gif, mid.gif and new.gif, written by the app, then the manage screen on them. */
    private ManageVoutActivity manageGifs() throws Exception {
        GifActivity activity = AppDriver.startGifActivity(true);
        AppDriver.pick(activity, video(new File(folder.getRoot(), "clip.y4m")));
        String[] names = {"mid", "old", "new"};
        for (int i = 0; i < 3; i++) {
            // Without this, the wait below could pass at once on the state left by the previous
            // transcode.
            activity.transcodeState = 101;
            activity.startTranscode(activity.inputPath, gifout + "/" + names[i] + ".gif");
            AppDriver.waitFor(() -> activity.transcodeState != 101);
            // Times in ms give old 1000 s, mid 2000 s and new 3000 s. The write order is mid, old,
            // new, so newest first cannot come from write order alone.
            new File(gifout, names[i] + ".gif").setLastModified(new long[]{2000000, 1000000, 3000000}[i]);
        }
        return open(new Intent().putExtra("from", "GifActivity"));
    }

    private static ManageVoutActivity open(Intent intent) throws InterruptedException {
        ManageVoutActivity manage = Robolectric.buildActivity(ManageVoutActivity.class, intent).setup().get();
        AppDriver.waitFor(() -> !manage.fileItems.isEmpty());
        return manage;
    }

    private static String name(ManageVoutActivity manage, int position) {
        return (String) manage.fileItems.get(position).get("gridview_file_name");
    }

    private static void delete(ManageVoutActivity manage, boolean confirm) {
        manage.findViewById(R.id.delete_button).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        (confirm ? dialog.confirmButton : dialog.cancelButton).performClick();
    }

    @Test
    public void listsNewestFirstAndDeletesTheCheckedOnesOnConfirm() throws Exception {
        ManageVoutActivity manage = manageGifs();
        assertEquals("new.gif mid.gif old.gif", name(manage, 0) + " " + name(manage, 1) + " " + name(manage, 2));
        // This checks positions 0 (new.gif) and 2 (old.gif). Cancel must keep all three files, and
        // confirm must remove just those two.
        manage.fileGrid.performItemClick(null, 0, 0);
        manage.fileGrid.performItemClick(null, 2, 2);
        delete(manage, false);
        assertEquals(3, manage.fileItems.size());
        assertTrue(new File(gifout, "new.gif").exists());
        delete(manage, true);
        assertEquals(1, manage.fileItems.size());
        assertEquals("mid.gif", name(manage, 0));
        assertFalse(new File(gifout, "new.gif").exists());
        assertFalse(new File(gifout, "old.gif").exists());
        assertTrue(new File(gifout, "mid.gif").exists());
    }

    private static PopupWindow info(ManageVoutActivity manage, int position) {
        // Calls the long-press listener directly, then runs pending main-thread work so the popup
        // is showing before it is read.
        manage.fileGrid.getOnItemLongClickListener().onItemLongClick(manage.fileGrid, manage.fileGrid, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void infoShowsAGifsDurationSizeAndLoopingAndAVideosBitrateAndSurvivesUnreadableFiles() throws Exception {
        PopupWindow popup = info(manageGifs(), 0);
        assertEquals("Name: new.gif", text(popup, R.id.info_name_text));
        // 2.5 s shows as 00:00:02, so seconds are cut, not rounded.
        assertEquals("Duration: 00:00:02", text(popup, R.id.info_duration_text));
        assertEquals("Resolution: 64x36", text(popup, R.id.info_resolution_text));
        assertEquals("Looping: forever", text(popup, R.id.info_loop_text));
        // This file holds only the signature. Written now, it is the newest and so sits at
        // position 0. Its popup must still open and report no loop.
        Files.write(new File(gifout, "cut.gif").toPath(), "GIF89a".getBytes());
        popup = info(open(new Intent().putExtra("from", "GifActivity")), 0);
        assertEquals("Looping: no loop", text(popup, R.id.info_loop_text));

        // A video in vout, listed when the intent carries no "from" extra.
        File clip = video(new File(Environment.getExternalStorageDirectory(), "cn.mediaio/vout/clip.y4m"));
        popup = info(open(new Intent()), 0);
        assertEquals("Duration: 00:00:02", text(popup, R.id.info_duration_text));
        assertEquals("Resolution: 64x36", text(popup, R.id.info_resolution_text));
        // The bitrate is bytes × 8 × 1000 over the 2500 ms duration, shown with digit grouping.
        assertEquals("Bitrate: " + String.format("%,d", clip.length() * 8 * 1000 / 2500) + " bps", text(popup, R.id.info_bps_text));
        // A text file, now the newest in vout, must give zero duration and bitrate instead of
        // breaking the popup.
        Files.write(new File(clip.getParentFile(), "notes.txt").toPath(), "no video".getBytes());
        popup = info(open(new Intent()), 0);
        assertEquals("Duration: 00:00:00", text(popup, R.id.info_duration_text));
        assertEquals("Bitrate: 0 bps", text(popup, R.id.info_bps_text));
    }

    @Test
    public void renameMovesTheFileToAFreeNameAndRefusesAnEmptyOrTakenOne() throws Exception {
        ManageVoutActivity manage = manageGifs();
        info(manage, 0).getContentView().findViewById(R.id.rename_button).performClick();
        RenameDialog dialog = (RenameDialog) ShadowDialog.getLatestDialog();
        // A blank name and one already taken ("old", matching old.gif) must each toast and leave
        // the dialog open.
        String[] names = {" ", "old"};
        int[] toasts = {R.string.rename_no_file_name_toast_text, R.string.rename_file_name_exist_toast_text};
        for (int i = 0; i < 2; i++) {
            dialog.editText.setText(names[i]);
            dialog.confirmButton.performClick();
            assertEquals(manage.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        dialog.editText.setText("renamed");
        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(new File(gifout, "new.gif").exists());
        // The grid refills after the rename, so the test polls until renamed.gif heads the list.
        AppDriver.waitFor(() -> "renamed.gif".equals(name(manage, 0)));
    }
}
