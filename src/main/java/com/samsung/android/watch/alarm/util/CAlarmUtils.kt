/*
 * Shows the Wear confirmation screen with the open-on-phone animation and the localized
 * check_your_phone text.
 */
package com.samsung.android.watch.alarm.util

import android.content.Context
import android.content.Intent
import androidx.wear.activity.ConfirmationActivity
import com.samsung.android.watch.alarm.R

class CAlarmUtils {

    companion object {

        fun showCheckYourPhoneToast(context: Context) {
            Logger.i("CAlarmUtils", "showCheckYourPhoneToast");
            val intent = Intent(context, ConfirmationActivity::class.java)
            intent.putExtra(
                ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                ConfirmationActivity.OPEN_ON_PHONE_ANIMATION
            )
            // The message is resolved now from this context's resources, so it follows that
            // context's current locale.
            intent.putExtra(
                ConfirmationActivity.EXTRA_MESSAGE, context.resources.getString(
                    R.string.check_your_phone
                )
            )
            context.startActivity(intent)
        }

    }
}
