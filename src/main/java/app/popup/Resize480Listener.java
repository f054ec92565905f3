/*
 * Size-menu item: a click dismisses the popup, passes 480 to GifActivity.setOutputResolution and
 * then runs applyOutputResolution on the activity.
 */
package app.popup;

import android.view.View;
import android.widget.PopupWindow;

import cn.mediaio.gif.activity.GifActivity;

public class Resize480Listener implements View.OnClickListener {

    public final PopupWindow window;
    public final GifActivity activity;

    public Resize480Listener(GifActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    public final void onClick(View view) {
        this.window.dismiss();
        // The value is stored first, so applyOutputResolution runs after the new setting is in
        // place.
        GifActivity.setOutputResolution(this.activity, 480);
        GifActivity.applyOutputResolution(this.activity);
    }
}
