/*
 * Builds spoken descriptions for screen readers and checks whether accessibility is on. Each
 * description joins a state label (a given string, or on/off) and a control-type word from string
 * resources with a comma. The result is either set as a view's contentDescription or returned. The
 * helpers are stateless companion functions.
 */
package com.samsung.android.watch.alarm.util

import android.content.Context
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout
import android.widget.TextView
import com.samsung.android.watch.alarm.R

class AccessibilityUtils {
    companion object {
        fun isTalkBackEnabled(context: Context?): Boolean {
            // True only when an AccessibilityManager is obtained and reports itself enabled; a
            // null context gives false instead of throwing.
            return (context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?)?.isEnabled == true
        }

        fun setButtonContentDescription(context: Context?, textView: TextView, resid: Int) {
            // With a null context the first lookup becomes the text "null" through toString(), and
            // the second joins as "null", so the result reads "null, null".
            textView.contentDescription = context?.getString(resid).toString() + ", " + context?.getString(R.string.btn_text)
        }

        fun setAddOnWatchPhoneContentDescription(context: Context?, textView: TextView, resid: Int) {
            textView.contentDescription = context?.getString(resid).toString() + ", " + context?.getString(R.string.btn_text)
        }

        fun setHolidayButtonContentDescription(context: Context?, isChecked: Boolean, view: LinearLayout) {
            // Example: a checked switch gives the on_text string, then ", ", then the Switch
            // string; the text is set on the whole LinearLayout.
            view.contentDescription = context?.getString(if (isChecked) R.string.on_text else R.string.off_text).toString() + ", " +
                    context?.getString(R.string.Switch)
        }

        /**
         * Builds the same text as the holiday variant but returns it instead of setting a view.
         */
        fun getSwitchContentDescription(context: Context, isChecked: Boolean): String {
            return context?.getString(if (isChecked) R.string.on_text else R.string.off_text).toString() + ", " +
                    context?.getString(R.string.Switch)
        }
    }
}
