/*
 * Closes the activity from a dialog button: a click dismisses the dialog first and then finishes
 * GifActivity, so the dialog is gone before the activity ends.
 */
package app.popup;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import cn.mediaio.gif.activity.GifActivity;

public class DenyExitListener implements View.OnClickListener {
    public final GifActivity activity;
    public final Dialog dialog;
    public DenyExitListener(GifActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        Log.v("GifActivity", "denyBtn onClick");
        this.dialog.dismiss();
        this.activity.finish();
    }
}
