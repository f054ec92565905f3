/*
 * Size-menu item: a click dismisses the popup, hands 960 to GifActivity.setOutputResolution and
 * then calls applyOutputResolution on the activity.
 */
package app.popup;

import android.view.View;
import android.widget.PopupWindow;

import cn.mediaio.gif.activity.GifActivity;

public class Resize960Listener implements View.OnClickListener {

    public final GifActivity activity;
    public final PopupWindow window;
    public Resize960Listener(GifActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    public final void onClick(View view) {
        this.window.dismiss();
        // Setting comes before applying; swapping the two calls would apply the previous value.
        GifActivity.setOutputResolution(this.activity, 960);
        GifActivity.applyOutputResolution(this.activity);
    }
}
