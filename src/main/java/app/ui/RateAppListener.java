/*
 * Opens the store's details page for a fixed package id through a market URI. When no app can
 * handle the URI the user sees a toast; any other failure is only logged through ErrorLogger.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanberia.app.wallpaper.newyear.R;
import logging.ErrorLogger;

public final class RateAppListener implements View.OnClickListener {

    public static final RateAppListener INSTANCE = new RateAppListener();

    @Override
    public void onClick(View v) {
        rateApp(v.getContext());
    }

    private static void rateApp(@NonNull Context context) {
        String url = "market://details?id=com.example.app.wallpaper.newyear";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(
                    context, context.getString(R.string.unable_to_find_market_app),
                    Toast.LENGTH_SHORT
            ).show();
        } catch (Exception e) {
            String methodName = "rateApp";
            // The class two frames above rateApp is reduced to its simple name for the log entry.
            String className = new Throwable().getStackTrace()[2].getClassName();
            String msg = className == null
                    ? "null"
                    : className.substring(className.lastIndexOf(".") + 1);
            ErrorLogger.log("WALL_newyear#", msg, methodName, e);
        }
    }

}
