/*
 * Closes the save dialog when its cancel button is tapped, reaching the dialog through the show
 * listener that installed this handler.
 */
package info.simpleapi.altimeter;

import android.view.View;

public class SaveCancelClickListener implements View.OnClickListener {
    public final SaveDialogShowListener showListener;

    public SaveCancelClickListener(SaveDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        showListener.dialog.dismiss();
    }
}
