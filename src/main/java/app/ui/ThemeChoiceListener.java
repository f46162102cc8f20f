/*
 * Applies the theme chosen in the settings theme dialog through the fragment's view model and then
 * dismisses that dialog.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

public final class ThemeChoiceListener implements View.OnClickListener {

    public final int choice;
    public final SettingsFragment fragment;
    public final AlertDialog dialog;

    public ThemeChoiceListener(SettingsFragment fragment, AlertDialog dialog, int choice) {
        this.choice = choice;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (choice) {
            case 0: //light
                fragment.getViewModel().setTheme(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 1: //dark
                fragment.getViewModel().setTheme(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            // Choice 2, and any other value besides 0 and 1, selects following the system setting.
            default: // system
                fragment.getViewModel().setTheme(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
        // Dismissal comes after setTheme, so it happens whichever theme was chosen.
        dialog.dismiss();
    }

}
