/*
 * Shows a centered popup with facts about one output file: name, size, date, duration and
 * resolution. GIF output (voutType 5) also shows loop mode; other types show the path and bitrate.
 * show() inflates the layout, wires the rename button to a RenameDialog with RenameVoutListener,
 * opens the window and posts message -100. The handler then reads the file, through GifDecoder or
 * MediaMetadataRetriever, and writes the text views. The fields duration, width, height and
 * bitrate carry the values read between the handler's steps.
 */
package app.popup;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import ad.config.FileUtils;
import app.dialog.RenameDialog;
import cn.mediaio.gif.R;
import gif.GifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Info popup for one output file. show() assigns the text views and popupWindow before it sends
 * message -100.
 */
public class VoutInfoPopup {
    public int height = 0;
    /**
     * Holds the raw duration string, read as milliseconds, until the handler replaces it with the
     * labeled display line.
     */
    public String duration = "";
    public String filePath;
    public TextView bpsText;
    /**
     * Bitrate string from the retriever. It stays empty for GIF output and becomes null when the
     * file has no bitrate entry.
     */
    public String bitrate = "";
    public Context context;
    public TextView loopText;
    public TextView dateText;
    public TextView durationText;
    public TextView timeText;
    public TextView infoText;
    public TextView sizeText;
    public PopupWindow popupWindow;
    public TextView nameText;
    public TextView pathText;

    /**
     * Handler(Callback) binds to the Looper of the constructing thread. The popup must therefore
     * be built on a thread with a Looper, and the file reading below runs on that thread.
     */
    public Handler handler = new Handler(new android.os.Handler.Callback() {
        public boolean handleMessage(Message message) {
            // -100 asks to fill in the info texts for the current file
            if (message.what == -100) {
                // Shown when no duration could be read.
                String time = "00:00:00";
                // Type 5 is the GIF output, read through the GIF decoder
                if (5 == VoutInfoPopup.this.voutType) {
                    // GIF output shows loop mode instead of bitrate; in this branch pathText keeps
                    // whatever the layout set.
                    VoutInfoPopup.this.bpsText.setVisibility(View.GONE);
                    VoutInfoPopup.this.loopText.setVisibility(View.VISIBLE);
                    String nameLine = VoutInfoPopup.this.context.getString(R.string.video_info_popup_file_name_text) + FileUtils.getFileName(VoutInfoPopup.this.filePath);
                    VoutInfoPopup.this.nameText.setText(nameLine);
                    File file = new File(VoutInfoPopup.this.filePath);
                    // For a missing file, the size and date views keep their layout text.
                    if (file.exists()) {
                        String sizeLine = FileUtils.formatFileSize(file.length());
                        sizeLine = VoutInfoPopup.this.context.getString(R.string.main_activity_filesize_text) + sizeLine;
                        VoutInfoPopup.this.sizeText.setText(sizeLine);
                        long lastModified = file.lastModified();
                        // The date uses the default time zone and a 24-hour clock, year first.
                        String dateLine = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastModified));
                        dateLine = VoutInfoPopup.this.context.getString(R.string.video_info_popup_file_date_text) + dateLine;
                        VoutInfoPopup.this.dateText.setText(dateLine);
                    }
                    // Stays null if the decoder cannot open the file; duration, width and height
                    // then keep their earlier values.
                    GifDecoder decoder = null;
                    try {
                        decoder = new GifDecoder(VoutInfoPopup.this.filePath);
                        VoutInfoPopup.this.duration = String.valueOf(decoder.getDuration());
                        VoutInfoPopup.this.width = decoder.width;
                        VoutInfoPopup.this.height = decoder.height;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if ((VoutInfoPopup.this.duration != null) && (VoutInfoPopup.this.duration.length() > 0)) {
                        // Worked example: "3725000" gives 3725 s, so hours 1, remainder 125,
                        // minutes 2, seconds 5, shown as "01:02:05". The % 86400 drops whole days,
                        // so 90000 s shows as "01:00:00".
                        int totalSeconds = Integer.parseInt(VoutInfoPopup.this.duration) / 1000;
                        int daySeconds = totalSeconds % 86400;
                        long hours = daySeconds / 3600;
                        int hourSeconds = daySeconds % 3600;
                        long minutes = hourSeconds / 60;
                        int seconds = hourSeconds % 60;
                        time = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                    }
                    // From here on, duration holds the labeled text, not milliseconds.
                    VoutInfoPopup.this.duration = (VoutInfoPopup.this.context.getString(R.string.video_info_popup_duration_text) + time);
                    VoutInfoPopup.this.durationText.setText(VoutInfoPopup.this.duration);
                    // Shows 0x0 when no width or height was ever read.
                    String resolutionLine = VoutInfoPopup.this.context.getString(R.string.gif_info_popup_resolution_text) + VoutInfoPopup.this.width + "x" + VoutInfoPopup.this.height;
                    VoutInfoPopup.this.resolutionText.setText(resolutionLine);
                    String loopLine;
                    // A loop count of 0 is shown as infinite looping. Any other count, or a file
                    // that could not be read, is shown as no loop.
                    if ((decoder != null) && (decoder.getLoopCount() == 0)) {
                        loopLine = VoutInfoPopup.this.context.getString(R.string.gif_info_popup_loop_infinite_text);
                    } else {
                        loopLine = VoutInfoPopup.this.context.getString(R.string.gif_info_popup_no_loop_text);
                    }
                    loopLine = VoutInfoPopup.this.context.getString(R.string.gif_info_popup_loop_text) + loopLine;
                    VoutInfoPopup.this.loopText.setText(loopLine);
                } else {
                    // Every other voutType is read as video through MediaMetadataRetriever, and
                    // the full path and bitrate are shown as well.
                    String nameLine = VoutInfoPopup.this.context.getString(R.string.video_info_popup_file_name_text) + FileUtils.getFileName(VoutInfoPopup.this.filePath);
                    VoutInfoPopup.this.nameText.setText(nameLine);
                    File file = new File(VoutInfoPopup.this.filePath);
                    if (file.exists()) {
                        String sizeLine = FileUtils.formatFileSize(file.length());
                        sizeLine = VoutInfoPopup.this.context.getString(R.string.main_activity_filesize_text) + sizeLine;
                        VoutInfoPopup.this.sizeText.setText(sizeLine);
                        long lastModified = file.lastModified();
                        String dateLine = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastModified));
                        dateLine = VoutInfoPopup.this.context.getString(R.string.video_info_popup_file_date_text) + dateLine;
                        VoutInfoPopup.this.dateText.setText(dateLine);
                    }
                    String pathLine = VoutInfoPopup.this.context.getString(R.string.video_info_popup_file_path_text) + VoutInfoPopup.this.filePath;
                    VoutInfoPopup.this.pathText.setText(pathLine);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // try-with-resources closes the stream after setDataSource has read from its
                    // descriptor. extractMetadata returns null for any key the file lacks.
                    try (FileInputStream input = new FileInputStream(new File(VoutInfoPopup.this.filePath).getAbsolutePath())) {
                        retriever.setDataSource(input.getFD());
                        VoutInfoPopup.this.duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String widthValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String heightValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        // A null bitrate is caught by the check before formatting.
                        VoutInfoPopup.this.bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        Log.v("VoutPopWindow", "getVidInfoDuration 1 :" + widthValue + "," + heightValue + ", bps " + VoutInfoPopup.this.bitrate);
                        // A file without a video track has no width or height; both keep their
                        // earlier values.
                        if ((widthValue != null) && (heightValue != null)) {
                            VoutInfoPopup.this.width = Integer.parseInt(widthValue);
                            VoutInfoPopup.this.height = Integer.parseInt(heightValue);
                        }
                    } catch (IOException | RuntimeException e) {
                        // A read failure, such as a file that is gone or is no media, clears
                        // duration, so the time stays 00:00:00. Width, height and bitrate keep
                        // their earlier values.
                        VoutInfoPopup.this.duration = "";
                    } finally {
                        try {
                            // release runs on success and on failure alike; its checked
                            // IOException is only printed.
                            retriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    String videoDuration = VoutInfoPopup.this.duration;
                    // duration is null when the file has no duration entry, or empty after a read
                    // failure; both cases keep "00:00:00".
                    if ((videoDuration != null) && (videoDuration.length() > 0)) {
                        // Same split as the GIF branch: milliseconds become seconds, whole days
                        // are dropped, then hours, minutes and seconds are padded to two digits.
                        int totalSeconds = Integer.parseInt(VoutInfoPopup.this.duration) / 1000;
                        int daySeconds = totalSeconds % 86400;
                        long hours = daySeconds / 3600;
                        int hourSeconds = daySeconds % 3600;
                        long minutes = hourSeconds / 60;
                        int seconds = hourSeconds % 60;
                        time = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                    }
                    VoutInfoPopup.this.duration = (VoutInfoPopup.this.context.getString(R.string.video_info_popup_duration_text) + time);
                    VoutInfoPopup.this.durationText.setText(VoutInfoPopup.this.duration);
                    // Uses the video resolution label rather than the GIF one.
                    String resolutionLine = VoutInfoPopup.this.context.getString(R.string.video_info_popup_resolution_text) + VoutInfoPopup.this.width + "x" + VoutInfoPopup.this.height;
                    VoutInfoPopup.this.resolutionText.setText(resolutionLine);
                    // %,d groups digits with the default locale's separator. For example, 1500000
                    // becomes "1,500,000" in English locales. With no bitrate read it stays "0".
                    String bps = "0";
                    if ((VoutInfoPopup.this.bitrate != null) && (VoutInfoPopup.this.bitrate.length() > 0)) {
                        bps = String.format("%,d", Integer.parseInt(VoutInfoPopup.this.bitrate));
                    }
                    String bpsLine = VoutInfoPopup.this.context.getString(R.string.video_info_popup_bps_text) + bps + " bps";
                    VoutInfoPopup.this.bpsText.setText(bpsLine);
                }
            }
            // Returning false lets the Handler's own handleMessage run too; the base Handler's
            // version does nothing.
            return false;
        }
    });
    /**
     * Assigned in show(); null until then.
     */
    public TextView resolutionText;
    /**
     * Only supplies the window that showAtLocation attaches to; the popup is centered, not placed
     * next to this view.
     */
    public View anchorView;
    /**
     * 5 selects the GIF branch; every other value takes the video branch.
     */
    public int voutType = 0;
    public int width = 0;

    /**
     * Stores the inputs only; no view exists until show() is called.
     */
    public VoutInfoPopup(Context context, View view, String filePath, int type) {
        this.context = context;
        this.anchorView = view;
        this.filePath = filePath;
        this.voutType = type;
    }

    /**
     * Shows the popup at the anchor with the file's info, filled by message -100.
     */
    public void show() {
        // Inflating with a null root ignores the layout root's own layout params; the PopupWindow
        // below sizes the view to WRAP_CONTENT.
        View view = LayoutInflater.from(this.context).inflate(R.layout.vout_info_popup, null);
        this.nameText = view.findViewById(R.id.info_name_text);
        this.sizeText = view.findViewById(R.id.info_size_text);
        this.dateText = view.findViewById(R.id.info_date_text);
        this.pathText = view.findViewById(R.id.info_path_text);
        this.durationText = view.findViewById(R.id.info_duration_text);
        this.resolutionText = view.findViewById(R.id.info_resolution_text);
        this.bpsText = view.findViewById(R.id.info_bps_text);
        this.loopText = view.findViewById(R.id.info_loop_text);
        // Rename closes this popup first, then opens a RenameDialog prefilled with the current
        // base name. RenameVoutListener reads filePath, voutType and context from this popup.
        view.findViewById(R.id.rename_button).setOnClickListener(button -> {
            this.popupWindow.dismiss();
            RenameDialog dialog = new RenameDialog(this.context);
            dialog.editText.setText(FileUtils.getBaseName(this.filePath));
            dialog.confirmButton.setOnClickListener(new RenameVoutListener(this, dialog.editText, dialog));
            // Cancel only closes the dialog; no file changes.
            dialog.cancelButton.setOnClickListener(cancel -> dialog.dismiss());
            dialog.show();
        });
        // The true argument makes the window focusable, so it takes key input such as back.
        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.showAtLocation(this.anchorView, Gravity.CENTER, 0, 0);
        // The message is queued, so the file is read and the texts filled on a later pass of the
        // Looper, after show() returns.
        this.handler.sendEmptyMessage(-100);
    }
}
