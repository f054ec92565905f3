/*
 * Cancel action for a ConfirmDialog shown by ManageVoutActivity: a click logs and dismisses the
 * dialog and does nothing else, so files and the activity's list stay as they were.
 */
package app.popup;

import android.util.Log;
import android.view.View;

import app.dialog.ConfirmDialog;
import cn.mediaio.gif.activity.ManageVoutActivity;

public class CancelDeleteListener implements View.OnClickListener {
    public final ManageVoutActivity activity;
    public final ConfirmDialog dialog;
    public CancelDeleteListener(ManageVoutActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        Log.v("ManageVoutActivity", "mDialogButtonCancel onClick");
        this.dialog.dismiss();
    }
}
