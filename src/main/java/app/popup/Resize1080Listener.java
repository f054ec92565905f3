/*
 * Size-menu item: a click closes the popup, passes 1080 to GifActivity.setOutputResolution and
 * then calls applyOutputResolution on the same activity.
 */
package app.popup;

import android.view.View;
import android.widget.PopupWindow;

import cn.mediaio.gif.activity.GifActivity;

public class Resize1080Listener implements View.OnClickListener {
    public final GifActivity activity;
    public final PopupWindow window;
    public Resize1080Listener(GifActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    public final void onClick(View view) {
        this.window.dismiss();
        // The value is stored first, so applyOutputResolution runs after the new setting is in
        // place.
        GifActivity.setOutputResolution(this.activity, 1080);
        GifActivity.applyOutputResolution(this.activity);
    }
}
