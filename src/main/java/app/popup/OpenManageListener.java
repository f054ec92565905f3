/*
 * Menu item that closes the owning MenuPopup and opens ManageVoutActivity from the popup's
 * context. The intent carries action MAIN and a "from" extra of "GifActivity" that the target can
 * read.
 */
package app.popup;

import android.content.Intent;
import android.view.View;

import cn.mediaio.gif.activity.ManageVoutActivity;

public class OpenManageListener implements View.OnClickListener {
    public final MenuPopup owner;
    public OpenManageListener(MenuPopup owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        this.owner.popupWindow.dismiss();
        MenuPopup menu = this.owner;
        Intent intent = new Intent(menu.context, ManageVoutActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.putExtra("from", "GifActivity");
        menu.context.startActivity(intent);
    }
}
