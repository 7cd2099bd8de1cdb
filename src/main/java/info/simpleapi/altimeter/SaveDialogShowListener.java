/*
 * Attaches the save dialog's OK and Cancel handlers once the dialog is shown. It holds the click
 * listener, dialog and input field that those handlers read.
 */
package info.simpleapi.altimeter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class SaveDialogShowListener implements DialogInterface.OnShowListener {
    public final SaveDialogClickListener clickListener;
    public final AlertDialog dialog;
    public final EditText text;

    public SaveDialogShowListener(SaveDialogClickListener clickListener, AlertDialog dialog, EditText text) {
        this.clickListener = clickListener;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The buttons are looked up here, after show, which is when getButton can return them.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveConfirmClickListener(this));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new SaveCancelClickListener(this));
    }
}
