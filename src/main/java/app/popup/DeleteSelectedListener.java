/*
 * Deletes every checked file in ManageVoutActivity's list. A click dismisses the dialog and walks
 * fileItems. For each checked item it deletes the file, tells the media scanner and drops the
 * item. The adapter is refreshed once at the end.
 */
package app.popup;

import android.util.Log;
import android.view.View;

import app.dialog.ConfirmDialog;
import ad.config.FileUtils;
import cn.mediaio.gif.activity.ManageVoutActivity;

import java.util.Iterator;
import java.util.Map;

public class DeleteSelectedListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final ManageVoutActivity activity;

    public DeleteSelectedListener(ManageVoutActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        Log.v("ManageVoutActivity", "mDialogButtonConfirm onClick");
        this.dialog.dismiss();
        Iterator<Map<String, Object>> iterator = this.activity.fileItems.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> item = iterator.next();
            // Null items are skipped; every other item must hold a Boolean under
            // gridview_checkbox, since the value is unboxed here.
            if ((item != null) && ((Boolean) item.get("gridview_checkbox"))) {
                FileUtils.deleteFile((String) item.get("gridview_file_url"));
                FileUtils.notifyMediaScanner(this.activity, (String) item.get("gridview_file_url"));
                iterator.remove();
            }
        }
        this.activity.fileAdapter.notifyDataSetChanged();
    }
}
