/*
 * Confirm action of the rename dialog for one output file. It builds the new path in the output
 * folder for the popup's voutType, keeping the old extension. Empty or taken names are refused
 * with a toast. Otherwise it renames the file, tells the media scanner about both paths, closes
 * the dialog and reloads ManageVoutActivity's list. voutDir maps each voutType to its folder under
 * external storage.
 */
package app.popup;

import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.dialog.RenameDialog;
import ad.config.FileUtils;
import cn.mediaio.gif.R;
import cn.mediaio.gif.activity.ManageVoutActivity;

import java.io.File;

public class RenameVoutListener implements View.OnClickListener {
    public final VoutInfoPopup popup;
    public final EditText editText;
    public final RenameDialog dialog;
    public RenameVoutListener(VoutInfoPopup popup, EditText editText, RenameDialog dialog) {
        this.popup = popup;
        this.editText = editText;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        Log.v("VoutPopWindow", "mDialogButtonConfirm onClick");
        // The extension comes from the current path, so a rename cannot change it; the user types
        // only the base name.
        String extension = FileUtils.getExtension(this.popup.filePath);
        String newName = this.editText.getText().toString().trim();
        if (newName != null && newName.length() != 0) {
            File cacheDir = voutDir(this.popup.voutType);
            // With voutType 5, name "clip" and an old file "a.gif", this gives <external
            // storage>/cn.mediaio/gifout/clip.gif. File drops the folder's trailing slash, so the
            // join leaves a single separator.
            String newPath = cacheDir.getAbsolutePath() + "/" + newName + "." + extension;
            if (!(FileUtils.fileExists(newPath))) {
                String oldPath = this.popup.filePath;
                File oldFile = new File(oldPath);
                // A missing source file is not renamed, yet the scanner calls, the dismissal and
                // the reload still run.
                if (oldFile.exists()) {
                    oldFile.renameTo(new File(newPath));
                }
                FileUtils.notifyMediaScanner(this.popup.context, this.popup.filePath);
                FileUtils.notifyMediaScanner(this.popup.context, newPath);
                this.dialog.dismiss();
                ((ManageVoutActivity) this.popup.context).new LoadFilesTask().execute();
                return;
            }
        } else {
            Toast toast = Toast.makeText(this.popup.context, R.string.rename_no_file_name_toast_text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return;
        }
        // Reached only when newPath already exists; the dialog stays open so another name can be
        // typed.
        Toast toast = Toast.makeText(this.popup.context, R.string.rename_file_name_exist_toast_text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 100);
        toast.show();
    }

    /**
     * The output folder of a voutType: 5 is the GIF output, 0 and any unknown type plain video.
     */
    public static File voutDir(int voutType) {
        File dir = Environment.getExternalStorageDirectory();
        // The output folder depends on the kind of output being managed
        File cacheDir;
        if (1 == voutType) {
            cacheDir = new File(dir, "cn.mediaio/recv/");
        } else if (2 == voutType) {
            cacheDir = new File(dir, "cn.mediaio/rotatevout/");
        } else if (3 == voutType) {
            cacheDir = new File(dir, "cn.mediaio/cutout/");
        } else if (4 == voutType) {
            cacheDir = new File(dir, "cn.mediaio/cropvout/");
        } else if (5 == voutType) {
            cacheDir = new File(dir, "cn.mediaio/gifout/");
        } else if (6 == voutType) {
            cacheDir = new File(dir, "cn.mediaio/covervout/");
        } else {
            cacheDir = new File(dir, "cn.mediaio/vout/");
        }
        return cacheDir;
    }
}
