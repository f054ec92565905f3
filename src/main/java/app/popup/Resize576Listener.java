/*
 * Size-menu item: a click dismisses the popup, gives 576 to GifActivity.setOutputResolution and
 * then runs applyOutputResolution on the activity.
 */
package app.popup;

import android.view.View;
import android.widget.PopupWindow;

import cn.mediaio.gif.activity.GifActivity;

public class Resize576Listener implements View.OnClickListener {

    public final PopupWindow window;
    public final GifActivity activity;

    public Resize576Listener(GifActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    public final void onClick(View view) {
        this.window.dismiss();
        // Setting comes before applying; swapping the two calls would apply the previous value.
        GifActivity.setOutputResolution(this.activity, 576);
        GifActivity.applyOutputResolution(this.activity);
    }
}
