/*
 * Ends the first-run guide: a click stores isAppFirstGuide as false, dismisses the dialog and
 * hands control back through continueAfterGuide.
 */
package app.popup;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import cn.mediaio.gif.activity.GifActivity;

public class FirstGuideOkListener implements View.OnClickListener {
    public final GifActivity activity;
    public final SharedPreferences preferences;
    public final Dialog dialog;
    public FirstGuideOkListener(GifActivity activity, SharedPreferences preferences, Dialog dialog) {
        this.activity = activity;
        this.preferences = preferences;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        Log.v("GifActivity", "okBtn onClick");
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("isAppFirstGuide", false);
        // commit writes synchronously, so the false flag is stored before continueAfterGuide runs.
        editor.commit();
        this.dialog.dismiss();
        this.activity.continueAfterGuide();
    }
}
