/*
 * Opens the save dialog when the save button is tapped. It inflates the name input, builds a
 * non-cancelable dialog with OK and Cancel buttons, and hands the dialog and input to
 * SaveDialogShowListener.
 */
package info.simpleapi.altimeter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class SaveDialogClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public SaveDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View view = LayoutInflater.from(activity).inflate(R.layout.save_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final EditText text = view.findViewById(R.id.saveDialogInput);

        // The buttons get null listeners here and their real handlers in onShow. Handlers set
        // directly on the buttons replace the built-in dismiss, which lets OK keep the dialog open
        // on empty input.
        final AlertDialog dialog = builder
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create();

        dialog.setOnShowListener(new SaveDialogShowListener(this, dialog, text));

        dialog.show();
        text.requestFocus();

    }
}
