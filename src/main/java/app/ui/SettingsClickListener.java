/*
 * Dispatches clicks on a settings screen by action code: 0 launches the auto wallpaper changer
 * activity, 1 builds a theme picker, 2 flips and stores the pagination switch, 3 builds an about
 * dialog, and any other value opens the privacy policy page. Dialog layouts are inflated by hand
 * and each required child is checked, throwing a NullPointerException that names the missing
 * resource. Steps that need the fragment's activity are skipped while getActivity returns null.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.DialogAboutUsBinding;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.ui.styles.ViewBindings;
import com.google.android.material.textview.MaterialTextView;
import com.lanberia.app.wallpaper.activity.AutoWallpaperChangerActivity;
import com.lanberia.app.wallpaper.api.NativeObject;
import com.lanberia.app.wallpaper.newyear.R;
import dialog.DialogBuilder;

public final class SettingsClickListener implements View.OnClickListener {

    public final int action;
    public final SettingsFragment owner;

    public SettingsClickListener(SettingsFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    /**
     * Builds the exception for a required child view that is absent, naming it by its full
     * resource name in the package:type/entry form.
     */
    private static NullPointerException missingView(View view, int id) {
        String resourceName = view.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 1: { // theme
                // Inflated without a parent, so the layout only becomes visible once it is set as
                // the dialog's content view.
                View themeView = owner.getLayoutInflater().inflate(R.layout.dialog_theme, null, false);
                // The two dividers are only checked for presence; they are not used afterwards.
                if (ViewBindings.findChildViewById(themeView, R.id.divider) == null) {
                    throw missingView(themeView, R.id.divider);
                }
                if (ViewBindings.findChildViewById(themeView, R.id.divider1) == null) {
                    throw missingView(themeView, R.id.divider1);
                }
                MaterialTextView textDark = (MaterialTextView) ViewBindings.findChildViewById(themeView, R.id.text_dark);
                if (textDark == null) {
                    throw missingView(themeView, R.id.text_dark);
                }
                MaterialTextView textLight = (MaterialTextView) ViewBindings.findChildViewById(themeView, R.id.text_light);
                if (textLight == null) {
                    throw missingView(themeView, R.id.text_light);
                }
                MaterialTextView textSystem = (MaterialTextView) ViewBindings.findChildViewById(themeView, R.id.text_system);
                if (textSystem == null) {
                    throw missingView(themeView, R.id.text_system);
                }
                LinearLayout themeDark = (LinearLayout) ViewBindings.findChildViewById(themeView, R.id.theme_dark);
                if (themeDark == null) {
                    throw missingView(themeView, R.id.theme_dark);
                }
                LinearLayout themeLight = (LinearLayout) ViewBindings.findChildViewById(themeView, R.id.theme_light);
                if (themeLight == null) {
                    throw missingView(themeView, R.id.theme_light);
                }
                LinearLayout themeSystem = (LinearLayout) ViewBindings.findChildViewById(themeView, R.id.theme_system);
                if (themeSystem == null) {
                    throw missingView(themeView, R.id.theme_system);
                }
                // The root of dialog_theme is expected to be a LinearLayoutCompat; another root
                // type would fail this cast.
                LinearLayoutCompat themeRoot = (LinearLayoutCompat) themeView;

                Activity activity = owner.getActivity();
                if (activity != null) {
                    // -1 is the default when nothing is stored; the values -1, 1 and 2 equal
                    // AppCompatDelegate's MODE_NIGHT_FOLLOW_SYSTEM, MODE_NIGHT_NO and
                    // MODE_NIGHT_YES. Any other stored value leaves every label in its normal
                    // weight.
                    int theme = owner.getViewModel().settingsStore.preferences.getInt("key_theme", -1);
                    switch (theme) {
                        case -1: { // system
                            // Bolding keeps the label's current typeface and only adds the bold
                            // style, marking the current choice.
                            textSystem.setTypeface(textSystem.getTypeface(), Typeface.BOLD);
                            break;
                        }
                        case 1: { // light
                            textLight.setTypeface(textLight.getTypeface(), Typeface.BOLD);
                            break;
                        }
                        case 2: { // dark
                            textDark.setTypeface(textDark.getTypeface(), Typeface.BOLD);
                            break;
                        }
                    }

                    DialogBuilder themeDialogBuilder = new DialogBuilder(activity, 0);
                    themeDialogBuilder.setTitle(R.string.set_theme);
                    // The dialog is created before the listeners so each option row can be given
                    // it to dismiss.
                    AlertDialog themeDialog = themeDialogBuilder.setView(themeRoot).create();

                    // These codes follow ThemeChoiceListener's switch: 0 light, 1 dark and 2, like
                    // any other value, system.
                    themeSystem.setOnClickListener(new ThemeChoiceListener(owner, themeDialog, 2));
                    themeLight.setOnClickListener(new ThemeChoiceListener(owner, themeDialog, 0));
                    themeDark.setOnClickListener(new ThemeChoiceListener(owner, themeDialog, 1));
                }
                break;
            }
            case 0: { // auto wallpaper changer

                Activity activity = owner.getActivity();
                if (activity != null) {

                    owner.startActivity(
                            new Intent(activity, AutoWallpaperChangerActivity.class)
                    );
                    // Called right after startActivity so the new activity slides up while this
                    // one fades out.
                    activity.overridePendingTransition(
                            R.anim.slide_in_up, R.anim.alpha_out
                    );
                }
                break;
            }
            case 2: { // pagination
                // toggle pagination switch
                owner.getBinding().paginationSwitch.toggle();
                SharedPreferences preferences = owner.getViewModel().settingsStore.preferences;
                boolean checked = owner.getBinding().paginationSwitch.isChecked();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("key_pagination", checked);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
                break;
            }
            case 3: { // about us
                Activity activity = owner.getActivity();
                if (activity != null) {
                    DialogBuilder aboutUsDialogBuilder = new DialogBuilder(activity, 0);
                    View aboutView = owner.getLayoutInflater().inflate(R.layout.dialog_about_us, null, false);
                    MaterialTextView version = (MaterialTextView) ViewBindings.findChildViewById(aboutView, R.id.version);
                    if (version == null) {
                        throw missingView(aboutView, R.id.version);
                    }
                    // The about layout root must be a LinearLayoutCompat; only the version view is
                    // bound.
                    DialogAboutUsBinding binding = new DialogAboutUsBinding((LinearLayoutCompat) aboutView, version);
                    // The version string resource is a format whose argument is filled with
                    // "1.0.0".
                    binding.version.setText(owner.getResources().getString(R.string.version, "1.0.0"));
                    aboutUsDialogBuilder.setView(binding.rootView);
                    aboutUsDialogBuilder.create();
                }
                break;
            }
            default: { // privacy policy
                try {
                    // The page address is the base URL from NativeObject followed by a fixed
                    // relative path.
                    String url = NativeObject.Companion.baseUrl() + "newyear/v1/privacy_policy.html";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    owner.startActivity(i);
                } catch (Exception e) {
                    String methodName = "showPrivacyPolicy";
                    String className = new Throwable().getStackTrace()[2].getClassName();
                    String msg = className == null
                            ? "null"
                            : className.substring(className.lastIndexOf(".") + 1);
                    Log.e("WALL_newyear#" + msg, methodName, e);
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
