/*
 * Menu item that closes the owning MenuPopup and starts SettingsActivity from the popup's context.
 */
package app.popup;

import android.content.Intent;
import android.view.View;

import cn.mediaio.gif.activity.SettingsActivity;

public class OpenSettingsListener implements View.OnClickListener {
    public final MenuPopup owner;
    public OpenSettingsListener(MenuPopup owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        this.owner.popupWindow.dismiss();
        MenuPopup menu = this.owner;
        Intent intent = new Intent(menu.context, SettingsActivity.class);
        intent.setAction("android.intent.action.MAIN");
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a SettingsActivity already in the task to the
        // front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        menu.context.startActivity(intent);
    }
}
