/*
 * Turns a click on one of a ModeDialog's options into a mode value, reports it to the dialog's
 * listener if one is set, then closes the dialog.
 */
package app.ui;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {

    public final int mode;
    public final ModeDialog owner;

    public ModeClickListener(ModeDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // the selected index maps to modes 1, 2 and 3
        int selected;
        switch (mode) {
            case 0:
                selected = 1;
                break;
            case 1:
                selected = 2;
                break;
            // Any index other than 0 or 1, negatives included, falls through to mode 3.
            default:
                selected = 3;
                break;
        }
        ModeDialog.OnModeSelectedListener listener = owner.listener;
        if (listener != null) {
            listener.onModeSelected(selected);
        }
        owner.dismissDialog();
    }

}
