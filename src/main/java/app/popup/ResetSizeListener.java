/*
 * Size-menu item that restores the default output size. It closes the popup and copies
 * MediaIO.defaultWidth and defaultHeight into the static outputWidth and outputHeight. GifActivity
 * then applies them.
 */
package app.popup;

import android.view.View;
import android.widget.PopupWindow;

import cn.mediaio.gif.activity.GifActivity;
import cn.mediaio.gif.activity.MediaIO;

public class ResetSizeListener implements View.OnClickListener {

    public final PopupWindow window;
    public final GifActivity activity;

    public ResetSizeListener(GifActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public final void onClick(View view) {
        this.window.dismiss();
        MediaIO.outputWidth = MediaIO.defaultWidth;
        MediaIO.outputHeight = MediaIO.defaultHeight;
        GifActivity.applyOutputResolution(this.activity);
    }
}
