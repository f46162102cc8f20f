/*
 * Starts a mail-compose intent, limited to one mail app package, with the recipient and the
 * subject (report title plus app name) read from string resources. Any failure to launch shows a
 * short toast and is passed to ErrorLogger.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lanberia.app.wallpaper.newyear.R;
import logging.ErrorLogger;

public final class FeedbackListener implements View.OnClickListener {

    /**
     * Holds no state, so this one shared instance can be attached to any number of views.
     */
    public static final FeedbackListener INSTANCE = new FeedbackListener();

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intent.setType("message/rfc822");
        intent.setPackage("com.google.android.gm");
        String gmailAddress = context.getString(R.string.gmail);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { gmailAddress });
        String emailSubject = context.getString(R.string.report_title)
                + " " + context.getString(R.string.app_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        String emailContent = "";
        intent.putExtra(Intent.EXTRA_TEXT, emailContent);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.no_email), Toast.LENGTH_SHORT).show();
            String methodName = "feedbackApp";
            // Index 0 is onClick itself, so index 2 is the caller's caller; its simple name is
            // what follows the last dot, e.g. "a.b.Host" gives "Host".
            String className = new Throwable().getStackTrace()[2].getClassName();
            String msg = className == null
                    ? "null"
                    : className.substring(className.lastIndexOf(".") + 1);
            ErrorLogger.log("WALL_newyear#", msg, methodName, e);
        }
    }

}
