/*
 * Builds the menu view once per instance and wraps it in a focusable, content-sized PopupWindow
 * that the caller shows. Each button listener is given the MenuPopup itself, so it can reach both
 * the context and the window.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.mediaio.gif.R;

/**
 * The main menu: Manage, Settings and QQ group.
 */
public class MenuPopup {
    public Context context;
    public PopupWindow popupWindow;

    public MenuPopup(Context context) {
        this.context = context;
        // The view is inflated with no parent, so the popup's size comes only from the
        // WRAP_CONTENT values passed to the PopupWindow.
        View view = LayoutInflater.from(context).inflate(R.layout.menu_popup, null);
        view.findViewById(R.id.manage_button).setOnClickListener(new OpenManageListener(this));
        view.findViewById(R.id.settings_button).setOnClickListener(new OpenSettingsListener(this));
        view.findViewById(R.id.qq_button).setOnClickListener(new QqServiceListener(this));
        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }
}
