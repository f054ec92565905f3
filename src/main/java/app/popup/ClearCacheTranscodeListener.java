/*
 * Restarts a transcode after removing the cache file tied to the current output. A click dismisses
 * the dialog, sets the transcoding status text and transcodeState 101, and deletes the cache under
 * the external storage folder cn.mediaio/gifcache. It then transcodes inputPath to the unchanged
 * outputPath.
 */
package app.popup;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import app.dialog.ConfirmDialog;
import ad.config.FileUtils;
import cn.mediaio.gif.R;
import cn.mediaio.gif.activity.GifActivity;

import java.io.File;

public class ClearCacheTranscodeListener implements View.OnClickListener {

    public final GifActivity activity;
    public final ConfirmDialog confirmDialog;

    public ClearCacheTranscodeListener(GifActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.confirmDialog = dialog;
    }

    public final void onClick(View view) {
        Log.v("GifActivity", "mDialogButtonConfirm onClick");
        this.confirmDialog.dismiss();
        this.activity.statusText.setText(R.string.gif_activity_transcoding_text);
        this.activity.transcodeState = 101;
        String outputPath = activity.outputPath;
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "cn.mediaio/gifcache");
        // The cache name is the output's base name from FileUtils.getBaseName plus ".cache", so
        // only the cache for this output is removed.
        String cachePath = cacheDir.getPath() + "/" + FileUtils.getBaseName(outputPath) + ".cache";
        FileUtils.deleteFile(cachePath);
        this.activity.startTranscode(this.activity.inputPath, this.activity.outputPath);
    }
}
