/*
 * Size-menu item: a click closes the popup, hands 360 to GifActivity.setOutputResolution, then
 * calls applyOutputResolution for this activity.
 */
package app.popup;

import android.view.View;
import android.widget.PopupWindow;

import cn.mediaio.gif.activity.GifActivity;

public class Resize360Listener implements View.OnClickListener {
  public final GifActivity activity;
  public final PopupWindow window;
  
  public Resize360Listener(GifActivity activity, PopupWindow window)
  {
    this.activity = activity;
    this.window = window;
  }
  
  public final void onClick(View view)
  {
    this.window.dismiss();
    // Setting comes before applying; swapping the two calls would apply the previous value.
    GifActivity.setOutputResolution(this.activity, 360);
    GifActivity.applyOutputResolution(this.activity);
  }
}
