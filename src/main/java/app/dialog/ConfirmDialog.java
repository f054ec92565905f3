/*
 * A plain Dialog built from confirm_dialog. The caller sets its message, button labels and
 * listeners through the public final fields, and RenameDialog reuses the same layout.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import cn.mediaio.gif.R;

/**
 * A dialog with a message and confirm and cancel buttons; the caller attaches their listeners.
 */
public class ConfirmDialog extends Dialog {
    public final TextView messageText;
    public final Button confirmButton;
    public final Button cancelButton;

    public ConfirmDialog(Context context, CharSequence message) {
        super(context);
        // setContentView has to come before the findViewById calls, or they would find nothing.
        setContentView(R.layout.confirm_dialog);
        this.messageText = findViewById(R.id.dialog_text);
        this.confirmButton = findViewById(R.id.dialog_confirm_button);
        this.cancelButton = findViewById(R.id.dialog_cancel_button);
        this.messageText.setText(message);
    }
}
