/*
 * Drives the whole conversion from one screen. onCreate wires the buttons, then either shows the
 * first-run guide or opens the video picker at once. onActivityResult turns the picked URI into a
 * file path, and loadVideo reads the video's size, rotation and duration into MediaIO, starts
 * playback and opens a frame extractor for the seek bar preview. The size listeners rewrite
 * MediaIO's output size through setOutputResolution. convert then either asks about an existing
 * output or calls startTranscode, whose worker thread reports back through runOnUiThread while
 * transcodeState blocks a second start.
 */
package cn.mediaio.gif.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import ad.config.FileUtils;
import app.dialog.ConfirmDialog;
import app.popup.AutoNameTranscodeListener;
import app.popup.ClearCacheTranscodeListener;
import app.popup.DenyExitListener;
import app.popup.FirstGuideOkListener;
import app.popup.MenuPopup;
import app.popup.ResetSizeListener;
import app.popup.Resize1080Listener;
import app.popup.Resize360Listener;
import app.popup.Resize480Listener;
import app.popup.Resize576Listener;
import app.popup.Resize720Listener;
import app.popup.Resize960Listener;
import app.popup.ShowFrameRunnable;
import cn.mediaio.gif.R;
import media.frame.VideoFrameExtractor;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The main screen: pick a video, choose the output size, preview a frame and convert it to a GIF.
 */
public class GifActivity extends Activity {
    /**
     * onActivityResult checks this code so that results from any other launch are ignored.
     */
    public static final int PICK_VIDEO_REQUEST = 1;

    /**
     * Stays null until a video has loaded; while it is null, showSizePopup and convert return
     * without doing anything.
     */
    public String inputPath;
    public String outputBaseName;
    public String outputSuffix = ".gif";
    /**
     * Equals outputBaseName plus outputSuffix; for example, a picked clip.mp4 gives
     * cn.mediaio/gifout/clip.gif.
     */
    public String outputPath;
    // 101 while a transcode runs
    public int transcodeState = 0;
    public TextView statusText;
    public TextView nameText;
    public TextView sizeText;
    public VideoPlayer videoPlayer;
    public FrameLayout videoLayout;
    public ImageView previewImage;
    public SeekBar seekBar;
    /**
     * Null until the first video loads. Each later load quits the old extractor before replacing
     * it, and onDestroy quits it too.
     */
    public VideoFrameExtractor frameExtractor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_activity);
        this.statusText = findViewById(R.id.status_text);
        this.nameText = findViewById(R.id.name_text);
        this.sizeText = findViewById(R.id.size_text);
        this.videoLayout = findViewById(R.id.video_layout);
        this.previewImage = findViewById(R.id.preview_image);
        this.seekBar = findViewById(R.id.seek_bar);
        this.videoPlayer = new VideoPlayer(this);
        this.videoLayout.addView(this.videoPlayer);
        // The pick button reuses continueAfterGuide, so tapping it reopens the picker.
        findViewById(R.id.pick_button).setOnClickListener(view -> continueAfterGuide());
        findViewById(R.id.size_button).setOnClickListener(view -> showSizePopup(view));
        findViewById(R.id.convert_button).setOnClickListener(view -> convert());
        findViewById(R.id.menu_button).setOnClickListener(view -> new MenuPopup(this).popupWindow.showAsDropDown(view));
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user request a frame, so the setProgress(0) call in loadVideo
                // does not. Nothing is requested before an extractor exists.
                if (fromUser && GifActivity.this.frameExtractor != null) {
                    // Requests a smaller frame for large videos. Integer division gives scale 2
                    // for 1920 and 5 for 3840, and the max keeps it at 1 for anything under 1440.
                    int scale = Math.max(1, Math.max(MediaIO.defaultWidth, MediaIO.defaultHeight) / 720);
                    // progress is in milliseconds, because the bar's max is the duration.
                    // runOnUiThread runs the frame display at once on the main thread and posts it
                    // from any other thread.
                    GifActivity.this.frameExtractor.requestFrame(progress, scale, (bitmap, time) -> runOnUiThread(new ShowFrameRunnable(GifActivity.this, bitmap)));
                }
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is true, so a fresh install sees the guide and the picker waits for the
        // guide's buttons.
        if (preferences.getBoolean("isAppFirstGuide", true)) {
            ConfirmDialog guideDialog = new ConfirmDialog(this, getString(R.string.guide_text));
            // Not cancelable, so the back key or an outside tap cannot dismiss the guide; one of
            // its two buttons has to be pressed.
            guideDialog.setCancelable(false);
            guideDialog.cancelButton.setText(R.string.deny_text);
            guideDialog.confirmButton.setOnClickListener(new FirstGuideOkListener(this, preferences, guideDialog));
            guideDialog.cancelButton.setOnClickListener(new DenyExitListener(this, guideDialog));
            guideDialog.show();
        } else {
            continueAfterGuide();
        }
    }

    @Override
    protected void onDestroy() {
        // The field is null when no video was ever loaded, which is why it is checked first.
        if (this.frameExtractor != null) {
            this.frameExtractor.stopped = true;
            this.frameExtractor.quit();
        }
        super.onDestroy();
    }

    /** Opens the video picker. */
    public void continueAfterGuide() {
        // Any app that offers videos can answer this request; its result comes back to
        // onActivityResult under PICK_VIDEO_REQUEST.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, PICK_VIDEO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results with no URI all end here and change
        // nothing.
        if (requestCode != PICK_VIDEO_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // For a file URI, such as the one the test driver sends, getPath is already the file path.
        String path = uri.getPath();
        // A content URI's path is not a file path, so it is replaced by the MediaStore DATA
        // column. The path stays null when there is no cursor or no row, and then the pick is
        // dropped.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            path = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        Log.v("GifActivity", "picked " + path);
        if (path != null) {
            loadVideo(path);
        }
    }

    public void loadVideo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int duration;
        try {
            retriever.setDataSource(path);
            // Metadata comes back as strings, so a missing value makes parseInt throw and lands in
            // the catch, like an unreadable file. The duration is in milliseconds.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A quarter turn swaps the stored sides so the defaults match the picture as it is
            // shown; a 1920x1080 clip tagged 90 becomes 1080 wide and 1920 high.
            boolean quarterTurn = "90".equals(rotation) || "270".equals(rotation);
            MediaIO.defaultWidth = quarterTurn ? height : width;
            MediaIO.defaultHeight = quarterTurn ? width : height;
            retriever.release();
        } catch (Exception e) {
            Log.v("GifActivity", "cannot read " + path + ": " + e);
            this.statusText.setText(R.string.gif_activity_failed_text);
            return;
        }
        this.inputPath = path;
        // Each new video starts at its own full size until a size is chosen.
        MediaIO.outputWidth = MediaIO.defaultWidth;
        MediaIO.outputHeight = MediaIO.defaultHeight;
        File outputDir = new File(Environment.getExternalStorageDirectory(), "cn.mediaio/gifout");
        outputDir.mkdirs();
        // Only the input's base name is kept, so clip.mp4 becomes gifout/clip.
        this.outputBaseName = outputDir.getPath() + "/" + FileUtils.getBaseName(path);
        this.outputPath = this.outputBaseName + this.outputSuffix;
        this.nameText.setText(FileUtils.getFileName(path));
        this.statusText.setText("");
        applyOutputResolution(this);
        // The bar's units are milliseconds of video.
        this.seekBar.setMax(duration);
        this.seekBar.setProgress(0);
        this.videoLayout.setVisibility(View.VISIBLE);
        this.videoPlayer.setVideoPath(path);
        this.videoPlayer.setPlaying(true);
        // The old extractor is quit before the field is overwritten, because nothing else keeps a
        // reference that could quit it later.
        if (this.frameExtractor != null) {
            this.frameExtractor.quit();
        }
        this.frameExtractor = new VideoFrameExtractor();
        try {
            this.frameExtractor.setDataSource(path);
        } catch (IOException e) {
            Log.v("GifActivity", "no frame preview: " + e);
        }
    }

    public void showSizePopup(View anchor) {
        // There is nothing to size before a video loads, since setOutputResolution divides by the
        // video's sides.
        if (this.inputPath == null) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.size_popup, null);
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.size_360_button).setOnClickListener(new Resize360Listener(this, window));
        view.findViewById(R.id.size_480_button).setOnClickListener(new Resize480Listener(this, window));
        view.findViewById(R.id.size_576_button).setOnClickListener(new Resize576Listener(this, window));
        view.findViewById(R.id.size_720_button).setOnClickListener(new Resize720Listener(this, window));
        view.findViewById(R.id.size_960_button).setOnClickListener(new Resize960Listener(this, window));
        view.findViewById(R.id.size_1080_button).setOnClickListener(new Resize1080Listener(this, window));
        view.findViewById(R.id.size_reset_button).setOnClickListener(new ResetSizeListener(this, window));
        window.showAsDropDown(anchor);
    }

    /** Makes size the short side of the output, keeping the video's aspect, both sides even. */
    public static void setOutputResolution(GifActivity activity, int size) {
        // The long side keeps the video's ratio and is rounded to the nearest even number. For
        // 1920x1080 at size 480: 480*1920/1080 = 853.3, halved 426.7, rounded 427, doubled 854, so
        // the output is 854 x 480.
        int longSide = Math.round((float) size * Math.max(MediaIO.defaultWidth, MediaIO.defaultHeight) / Math.min(MediaIO.defaultWidth, MediaIO.defaultHeight) / 2) * 2;
        // Rounded down to even, so 361 gives 360.
        int shortSide = size / 2 * 2;
        // A square video counts as landscape.
        boolean landscape = MediaIO.defaultWidth >= MediaIO.defaultHeight;
        MediaIO.outputWidth = landscape ? longSide : shortSide;
        MediaIO.outputHeight = landscape ? shortSide : longSide;
    }

    public static void applyOutputResolution(GifActivity activity) {
        // Only displays the current output size, so callers must set the size before calling it.
        activity.sizeText.setText(MediaIO.outputWidth + " x " + MediaIO.outputHeight);
    }

    public void convert() {
        // Returns without doing anything before a video loads or while a transcode is running, so
        // repeated taps cannot start two workers.
        if (this.inputPath == null || this.transcodeState == 101) {
            return;
        }
        // An existing output is not replaced from here. The dialog's buttons are relabelled to
        // overwrite and auto-name, the choice is left to their two listeners, and this call
        // returns.
        if (new File(this.outputPath).exists()) {
            ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.output_exists_text, FileUtils.getFileName(this.outputPath)));
            dialog.confirmButton.setText(R.string.overwrite_text);
            dialog.cancelButton.setText(R.string.auto_name_text);
            dialog.confirmButton.setOnClickListener(new ClearCacheTranscodeListener(this, dialog));
            dialog.cancelButton.setOnClickListener(new AutoNameTranscodeListener(this, dialog));
            dialog.show();
            return;
        }
        this.statusText.setText(R.string.gif_activity_transcoding_text);
        // The state is set before the thread starts, so a tap during startup is already refused.
        this.transcodeState = 101;
        startTranscode(this.inputPath, this.outputPath);
    }

    /**
     * Writes a frame every 100 ms of the input, at MediaIO's output size, to a cache file in
     * cn.mediaio/gifcache, then moves it to output. Runs on its own thread.
     */
    public void startTranscode(final String input, final String output) {
        // The size is read once, before the thread starts, so a size chosen while the worker runs
        // does not change frames in the middle of the file.
        final int width = MediaIO.outputWidth;
        final int height = MediaIO.outputHeight;
        new Thread(() -> {
            // The GIF is written under cn.mediaio/gifcache and renamed to the output name only at
            // the end, so a half-written file never takes that name.
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "cn.mediaio/gifcache");
            cacheDir.mkdirs();
            // Named after the output's base name, so an output of clip.gif is built as clip.cache.
            File cacheFile = new File(cacheDir, FileUtils.getBaseName(output) + ".cache");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            boolean done = false;
            try (OutputStream stream = new FileOutputStream(cacheFile)) {
                retriever.setDataSource(input);
                long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // The last argument is the loop count, and 0 makes the GIF loop forever.
                GifEncoder encoder = new GifEncoder(stream, width, height, 0);
                ImageOptions options = new ImageOptions().setDelay(100, TimeUnit.MILLISECONDS);
                // One ARGB buffer, sized for the output, is reused for every frame.
                int[] pixels = new int[width * height];
                // One frame is taken every 100 ms to match the 100 ms delay. A 2350 ms video gives
                // frames at 0, 100 … 2300, 24 in all, playing for 2.4 s.
                for (long time = 0; time < duration; time += 100) {
                    // getFrameAtTime takes microseconds, hence the factor of 1000. OPTION_CLOSEST
                    // picks the frame nearest that time rather than the nearest sync frame.
                    Bitmap frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    // Every frame is scaled to the output size whatever its source size, then
                    // copied row by row with a stride of width.
                    Bitmap.createScaledBitmap(frame, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
                    encoder.addImage(pixels, width, options);
                }
                // Writes the trailer; without this call the file is not a complete GIF.
                encoder.finishEncoding();
                retriever.release();
                // done becomes true only after a full encode; any exception leaves it false.
                done = true;
            } catch (Exception e) {
                Log.v("GifActivity", "transcode failed: " + e);
            }
            // Thanks to the short circuit, the rename is tried only after a successful encode. A
            // failed rename also counts as failure and leaves the cache file where it is.
            done = done && cacheFile.renameTo(new File(output));
            if (done) {
                FileUtils.notifyMediaScanner(this, output);
            }
            // A final copy is needed for the lambda, because done is reassigned.
            final boolean written = done;
            runOnUiThread(() -> {
                // Cleared on the main thread whatever the result, so convert accepts the next tap.
                this.transcodeState = 0;
                this.statusText.setText(written ? getString(R.string.gif_activity_done_text, output) : getString(R.string.gif_activity_failed_text));
            });
        }).start();
    }
}
