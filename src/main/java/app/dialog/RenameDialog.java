/*
 * Reuses ConfirmDialog's layout and message, and makes visible the dialog_edit field that plain
 * ConfirmDialog leaves untouched.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.mediaio.gif.R;

/**
 * A confirm dialog with an EditText for the new name.
 */
public class RenameDialog extends ConfirmDialog {
    public final EditText editText;

    public RenameDialog(Context context) {
        super(context, context.getString(R.string.rename_text));
        this.editText = findViewById(R.id.dialog_edit);
        this.editText.setVisibility(View.VISIBLE);
    }
}
