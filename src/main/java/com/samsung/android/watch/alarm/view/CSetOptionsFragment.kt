/*
 * Builds the alarm editor's options screen with a save button, a sound-mode entry and an
 * underlined link for continuing on the phone. The layout is inflated once in onCreateView, and
 * each view gets a click handler that first logs an SALogging event. Saving and the phone link
 * both read the base class's shared mItemViewModel. Save checks the bedtime rule before it stores
 * the alarm. The phone link sends the original alarm item when the network status is true, opens
 * NoNetworkActivity otherwise, and closes the activity either way.
 */
package com.samsung.android.watch.alarm.view

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.activity.CAlarmSoundActivity
import com.samsung.android.watch.alarm.activity.NoNetworkActivity
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.sync.DataLayerUtil
import com.samsung.android.watch.alarm.util.CAlarmUtils
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.util.StringProcessingUtils
import com.samsung.android.watch.alarm.viewmodel.AlarmEditFragmentListener

/**
 * Fragment view with set options.
 * User can set the alarm sound or continue editing on the phone.
 */
internal class CSetOptionsFragment(private val mListener: AlarmEditFragmentListener)
    : CAlarmEditFragment(mListener) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.cedit_fragment_set_options, container, false)

        val saveButton = root.findViewById<TextView>(R.id.set_options_save)
        saveButton.isSelected = true
        saveButton.setOnClickListener {
            SALogging.insertSaLog("005", "event0017")
            // An invalid bedtime shows a long toast and returns early, so neither saveAlarm nor
            // finishActivity runs and the user stays on this screen.
            if (!mItemViewModel.checkBedtimeValid()) {
                val toastMessage = mItemViewModel.getBedtimeInvalidToastString(saveButton.context)
                Toast.makeText(saveButton.context, toastMessage, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // The alarm is saved before the listener is asked to finish, so the edit is stored
            // before the screen closes.
            saveAlarm()
            mListener.finishActivity()
        }

        val soundMode = root.findViewById<TextView>(R.id.sound_mode)
        val text = resources.getString(R.string.sound_mode)
        // The label is decorated using the fragment's context, which is nullable at this call.
        soundMode.text = StringProcessingUtils.addArrowToString(context, text)
        soundMode.setOnClickListener() {
            SALogging.insertSaLog("005", "event0015")
            val soundIntent = Intent(context, CAlarmSoundActivity::class.java)
            // Unlike the phone link, opening the sound screen leaves this activity running, so the
            // user returns here afterwards.
            this.startActivity(soundIntent)
        }

        val fullText = resources.getString(R.string.more_options_available_on_phone)
        // Both indexes are taken in the unformatted resource string, before String.format removes
        // the placeholders.
        val startTag = fullText.indexOf("%1")
        // The first placeholder is removed by formatting, so the end shifts back by its length
        val endTag = fullText.indexOf("%2") - 4

        // Both placeholders become empty strings, so the span indexes above must line up with this
        // shorter text.
        val changedText = String.format(fullText, "", "")
        val spannableString = SpannableString(changedText)
        spannableString.setSpan(UnderlineSpan(), startTag, endTag, 0)

        val moreOptions = root.findViewById<TextView>(R.id.more_options)
        moreOptions.text = spannableString
        moreOptions.setOnClickListener {
            SALogging.insertSaLog("005", "event0019")
            Logger.i(TAG, "CAlarmProvider.getNetworkStatus: ${CAlarmProvider.getNetworkStatus()}")
            // The network status is read again here after being logged. With a connection, the
            // edit is handed to the phone and a check-your-phone toast is shown.
            if (CAlarmProvider.getNetworkStatus()) {
                // If the context is null, nothing is sent and no toast appears, yet the finish
                // call below still runs.
                context?.let {
                    // The item sent is originalAlarmItem rather than the item being edited, and
                    // the success listener only logs.
                    DataLayerUtil.sendMessageAllEditAlarm(it, mItemViewModel.originalAlarmItem,
                            OnSuccessListener<Int> {
                                Logger.i(TAG, "sendMessageAllEditAlarm success")
                            })
                    CAlarmUtils.showCheckYourPhoneToast(it)
                }
            }
            else {
                val networkIntent = Intent(context, NoNetworkActivity::class.java)
                this.startActivity(networkIntent)
            }
            // This runs after both branches, so the watch screen closes whether the message was
            // sent or NoNetworkActivity was started.
            activity?.finish()
        }

        return root
    }

    companion object {
        private const val TAG = "CSetOptionsFragment"
    }
}
