/*
 * Picks a numbered output path that does not exist yet and starts the transcode to it. A click
 * dismisses the dialog and tries "base(n).gif" for n from 1 upward. The first free path is stored
 * in activity.outputPath. Then the status text and transcodeState are set before startTranscode
 * runs.
 */
package app.popup;

import android.util.Log;
import android.view.View;

import app.dialog.ConfirmDialog;
import cn.mediaio.gif.R;
import cn.mediaio.gif.activity.GifActivity;

import java.io.File;

public class AutoNameTranscodeListener implements View.OnClickListener {

    public final ConfirmDialog confirmDialog;
    public final GifActivity activity;

    public AutoNameTranscodeListener(GifActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.confirmDialog = dialog;
    }

    public final void onClick(View view) {
        Log.v("GifActivity", "mDialogButtonCancel onClick");
        this.confirmDialog.dismiss();
        String baseName = activity.outputBaseName;
        String candidatePath;
        boolean found = false;
        // Look for a free "name(n).gif" for n from 1 to 99
        for (int i = 1; ; i++) {
            // If names 1 to 99 are all taken, the loop ends with found still false and nothing
            // starts, though the dialog is already closed.
            if (i >= 100) {
                break;
            }
            // For a base of "out", the tries are "out(1).gif", then "out(2).gif", and so on.
            String numberedName = baseName + "(" + i + ")";
            candidatePath = numberedName + ".gif";
            if (!new File(candidatePath).exists()) {
                activity.outputPath = candidatePath;
                found = true;
                break;
            }
            Log.d("GifActivity", "File : " + candidatePath + " exist, try another");
        }

        if (found) {
            this.activity.statusText.setText(R.string.gif_activity_transcoding_text);
            this.activity.transcodeState = 101;
            this.activity.startTranscode(this.activity.inputPath, this.activity.outputPath);
        }
    }
}
