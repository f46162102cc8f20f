/*
 * Saves the clicked sort option, passes the same value to the dialog's listener if one is set,
 * then dismisses the dialog.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import app.wallpaper.db.SettingsStore;

public final class SortOptionListener implements View.OnClickListener {

    public final SortOptionDialog owner;
    public final int sortOption;

    public SortOptionListener(SortOptionDialog owner, int sortOption) {
        this.owner = owner;
        this.sortOption = sortOption;
    }

    @Override
    public void onClick(View v) {
        // submit new selection
        SharedPreferences.Editor editor =
                SettingsStore.Companion.getInstance(owner.requireContext()).preferences.edit();
        editor.putInt("key_sort_by", sortOption);
        editor.apply();

        // notify
        SortOptionDialog.OnSortOptionListener listener = owner.listener;
        if (listener != null) {
            listener.onSortOptionSelected(sortOption);
        }

        // dismiss
        owner.dismiss();
    }

}
