/*
 * Shares a plain-text recommendation, with the app name as subject and a store link appended to a
 * resource string, through a system chooser. Failures are logged through ErrorLogger and the user
 * gets no message.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.lanberia.app.wallpaper.newyear.R;
import logging.ErrorLogger;

public final class ShareAppListener implements View.OnClickListener {

    public static final ShareAppListener INSTANCE = new ShareAppListener();

    @Override
    public void onClick(View v) {
        shareApp(v.getContext());
    }

    private static void shareApp(@NonNull Context context) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            // The space keeps the resource text and the link apart when the text has no trailing
            // space.
            String extraText = context.getString(R.string.recommend_you)
                    + " https://play.google.com/store/apps/details?id=com.example.app.wallpaper.newyear";
            i.putExtra(Intent.EXTRA_TEXT, extraText);
            // The chooser makes the user pick a target app each time, titled with the choose_one
            // string.
            context.startActivity(Intent.createChooser(i, context.getString(R.string.choose_one)));
        } catch (Exception e) {
            String methodName = "shareApp";
            String className = new Throwable().getStackTrace()[2].getClassName();
            String msg = className == null
                    ? "null"
                    : className.substring(className.lastIndexOf(".") + 1);
            ErrorLogger.log("WALL_newyear#", msg, methodName, e);
        }
    }

}
