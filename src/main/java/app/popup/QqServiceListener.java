/*
 * Menu item that closes the owning MenuPopup and asks the system to open a fixed custom-scheme URI
 * from the popup's context.
 */
package app.popup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class QqServiceListener implements View.OnClickListener {
    public final MenuPopup owner;
    public QqServiceListener(MenuPopup owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        this.owner.popupWindow.dismiss();
        MenuPopup menu = this.owner;
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + "YOUR_QQ_GROUP_KEY"));
        // If no installed app handles the URI, startActivity throws and the exception is ignored,
        // so the click then has no visible effect.
        try {
            menu.context.startActivity(intent);
            return;
        } catch (Exception e) {
        }
    }
}
