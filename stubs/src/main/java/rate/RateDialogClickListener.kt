/*
 * The action follows which, not the pressed button; the web store page opens only when no
 * market-link handler exists.
 */
package rate

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/**
 * Part of the RateThisApp stand-in. which: 0 rate now (opens the store page, opts out), 1 later,
 * 2 no thanks (opts out).
 */
class RateDialogClickListener(private val context: Context, private val which: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, button: Int) {
        when (which) {
            0 -> {
                val appPackage = context.packageName
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage")))
                } catch (e: ActivityNotFoundException) {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackage"))
                    )
                }
                RateThisApp.setOptOut(context, true)
            }
            1 -> RateThisApp.askLater(context)
            else -> RateThisApp.setOptOut(context, true)
        }
    }
}
