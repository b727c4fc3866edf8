/*
 * Shows and edits the sound, vibration and optional holiday-skip settings of one alarm, and copies
 * them into the shared item view model. onCreateView starts from defaults (sound and vibration on,
 * first vibration pattern, default ringtone), replaces them with the item's values when editing,
 * then passes them through setAlarmSoundOption, setAlarmVibrationOption and setAlarmData. Tapping
 * a row opens a picker activity with request code 10004, 10005 or 10006, and onActivityResult
 * feeds the result back through the same setters before calling setAlarmData again. The fields
 * mIsSoundOn, mIsVibrationOn, mVibrationPattern and mExistingUri carry the current choice between
 * these steps, and the Save button logs it, then calls saveAlarm and callFinishActivity.
 */
package com.samsung.android.watch.alarm.view

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.activity.AlarmHolidayActivity
import com.samsung.android.watch.alarm.activity.AlarmSoundActivity
import com.samsung.android.watch.alarm.activity.AlarmVibrationActivity
import com.samsung.android.watch.alarm.feature.Feature
import com.samsung.android.watch.alarm.model.AlarmRingtoneManager
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.model.ChinaHolidayManager
import com.samsung.android.watch.alarm.model.VibrationDataHandler
import com.samsung.android.watch.alarm.util.AccessibilityUtils
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.util.StringProcessingUtils
import com.samsung.android.watch.alarm.viewmodel.AlarmEditFragmentListener

class SetOptionsFragment : AlarmEditFragment {

    var mIsSoundOn = true
    var mIsVibrationOn = true
    /**
     * Holds a pattern value as the vibration handler stores it, not a list position;
     * startVibPickerActivity converts it to an index before sending it.
     */
    var mVibrationPattern = 0
    var mIsHolidayOn = false
    var mIsSubHolidayOn = false

    lateinit var mHeaderView: TextView
    lateinit var mSoundSubText: TextView
    lateinit var mVibSubText: TextView
    /**
     * String form of the chosen ringtone URI. onCreateView assigns it before any setter or click
     * handler reads it, and setAlarmData copies it into item.mSoundUri.
     */
    lateinit var mExistingUri: String

    /**
     * Nullable because onDestroy releases and clears it; after that getRingtoneTitle returns null
     * and setAlarmData leaves mAlarmSoundTone untouched.
     */
    var mAlarmRingtoneManager: AlarmRingtoneManager? = null
    lateinit var mVibrationDataHandler: VibrationDataHandler

    constructor(mListener: AlarmEditFragmentListener) : super(mListener)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.edit_fragment_set_options, container, false)

        mHeaderView = view.findViewById(R.id.set_options_header)

        val soundText = view.findViewById<TextView>(R.id.sound_text)
        soundText.text = StringProcessingUtils.addArrowToString(context, resources.getString(R.string.sound_text))

        val vibText = view.findViewById<TextView>(R.id.vib_text)
        vibText.text = StringProcessingUtils.addArrowToString(context, resources.getString(R.string.vibration_text))

        mSoundSubText = view.findViewById(R.id.sound_subtext)
        mVibSubText = view.findViewById(R.id.vib_subtext)

        view.findViewById<LinearLayout>(R.id.sound_box).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                SALogging.insertSaLog("004", "event0015")
                startSoundPickerActivity()
            }
        })

        view.findViewById<LinearLayout>(R.id.vib_box).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                SALogging.insertSaLog("004", "event0016")
                startVibPickerActivity()
            }
        })

        val saveView = view.findViewById<TextView>(R.id.set_options_save)
        saveView.isSelected = true
        saveView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                SALogging.setSaLogOnAlarmSave("004", "event0017", mIsSoundOn, mIsVibrationOn)
                saveAlarm()
                callFinishActivity()
            }
        })
        AccessibilityUtils.setButtonContentDescription(context, view.findViewById<TextView>(R.id.set_options_save), R.string.save_text)

        // Must run after mHeaderView is assigned above, since checkHolidayOption writes the header
        // text and its click listener.
        checkHolidayOption()
        checkforChinaHolidayUpdate()

        // Created before the edit branch and before any click can reach startVibPickerActivity,
        // both of which use this handler.
        mVibrationDataHandler = VibrationDataHandler(context!!)
        mVibrationPattern = mVibrationDataHandler.getVibrationAtIndex(0).mPatternIndex
        mExistingUri = AlarmRingtoneManager.AlarmRingtone.getDefaultRingtoneUri(context!!).toString()

        // Must exist before getRingtoneTitle is called below, otherwise the initial sound subtext
        // would be null.
        mAlarmRingtoneManager = AlarmRingtoneManager(context!!)

        // Only "edit_alarm" loads the stored values; any other edit type keeps the defaults set
        // above. The stored vibration pattern is passed through checkAndValidatePattern before
        // use.
        if(mItemViewModel.editType == "edit_alarm") {
            val item = mItemViewModel.item
            mExistingUri = item.mSoundUri
            mIsSoundOn = item.isSoundOn
            mIsVibrationOn = item.isVibrationOn
            mVibrationPattern = mVibrationDataHandler.checkAndValidatePattern(item.mVibrationPattern)

        }
        // Sends the starting values through the same setters that picker results use, so the
        // subtexts match the fields, and setAlarmData writes them to the item, so a new alarm
        // carries the defaults even if no row is tapped.
        setAlarmSoundOption(mIsSoundOn, mExistingUri, getRingtoneTitle(mExistingUri))
        setAlarmVibrationOption(mIsVibrationOn, mVibrationPattern, mVibrationDataHandler.getVibrationNameFromPattern(mVibrationPattern))
        setAlarmData()

        return view
    }

    fun startHolidayActivity() {
        val intent = Intent(context, AlarmHolidayActivity::class.java).apply {
            putExtra("alarm_holiday_on", mIsHolidayOn)
            putExtra("alarm_sub_holiday_on", mIsSubHolidayOn)
        }
        // Request code 10006 is matched in onActivityResult to read the holiday flags back.
        startActivityForResult(intent, 10006)
    }

    fun startVibPickerActivity() {
        val intent = Intent(context, AlarmVibrationActivity::class.java).apply {
            putExtra("alarm_vibration_on", mIsVibrationOn)
            putExtra("alarm_vibration_pattern",
                    mVibrationDataHandler.getVibrationIndexFromPattern(mVibrationPattern)
            )
        }

        // Request code 10005 is matched in onActivityResult; the result's pattern extra goes
        // straight to setAlarmVibrationOption.
        startActivityForResult(intent, 10005)
    }

    fun startSoundPickerActivity() {
        val intent = Intent(context, AlarmSoundActivity::class.java)

        // The stored string is decoded and then parsed, so the picker receives a Uri object as the
        // existing selection.
        val uri = Uri.parse(Uri.decode(mExistingUri))
        Logger.i(TAG, "startSoundPickerActivity sound uri = $uri")

        intent.apply {
            putExtra("alarm_sound_on", mIsSoundOn)
            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri)
        }
        startActivityForResult(intent, 10004)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or missing data leaves every field as it was and skips setAlarmData.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 10004) {
                val alarmSoundOn = data.getBooleanExtra("alarm_sound_on", true)
                val uri: Uri? = data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                val ringtoneTitle = data.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE)
                setAlarmSoundOption(alarmSoundOn, uri.toString(), ringtoneTitle)
            } else if (requestCode == 10005) {
                val vibrationOn = data.getBooleanExtra("alarm_vibration_on", true)
                val vibrationPattern = data.getIntExtra("alarm_vibration_pattern", 0)
                setAlarmVibrationOption(vibrationOn, vibrationPattern,
                        data.getStringExtra("alarm_vibration_name"))
            } else if (requestCode == 10006) {
                // Reads the result keys "alarm_holiday_active" and "alarm_substitute_holiday".
                // Holiday flags go straight to the item here, because setAlarmData only writes
                // sound and vibration.
                mIsHolidayOn = data.getBooleanExtra("alarm_holiday_active", false)
                mIsSubHolidayOn = data.getBooleanExtra("alarm_substitute_holiday", false)

                val item = mItemViewModel.item
                item.setHoliday(mIsHolidayOn)
                item.setSubstituteHoliday(mIsSubHolidayOn)
            }
            // Runs after any RESULT_OK with data, including request codes not listed above, in
            // which case it rewrites the unchanged values.
            setAlarmData()
        }
    }

    fun setAlarmSoundOption(alarmSoundOn: Boolean, uri: String, ringtoneTitle: String?) {
        Logger.i(TAG, "set alarm sound = $alarmSoundOn $uri  $ringtoneTitle")
        mIsSoundOn = alarmSoundOn
        // When sound is off, mExistingUri keeps its previous value, so the item still stores that
        // URI and the picker is opened with it next time; only the subtext changes to the mute
        // label.
        if (alarmSoundOn) {
            mExistingUri = uri
            mSoundSubText.text = ringtoneTitle
        } else
            mSoundSubText.text = resources.getString(R.string.mute_text)
    }

    fun setAlarmVibrationOption(vibrationOn: Boolean, pattern: Int, vibrationName: String?) {
        Logger.i(TAG, "set vibration = $vibrationOn $pattern")
        mIsVibrationOn = vibrationOn
        // As with sound, turning vibration off keeps the last pattern in mVibrationPattern and
        // only shows the mute label.
        if (vibrationOn) {
            mVibSubText.text = vibrationName
            mVibrationPattern = pattern
        } else
            mVibSubText.text = resources.getString(R.string.mute_text)
    }

    fun setAlarmData() {
        val item = mItemViewModel.item
        item.setSoundOn(mIsSoundOn)
        item.mSoundUri = mExistingUri

        // The ?. call yields null when the manager has been released, and the let block then
        // leaves the item's mAlarmSoundTone at its previous value.
        val alarmRingtoneIndex = mAlarmRingtoneManager?.getRingtoneIndex(mExistingUri)
        alarmRingtoneIndex?.let {
            item.mAlarmSoundTone = it
        }
        item.setVibrationOn(mIsVibrationOn)
        item.mVibrationPattern = mVibrationPattern
    }

    fun getRingtoneTitle(uri: String): String? {
        return mAlarmRingtoneManager?.getRingtoneTitle(uri)
    }

    override fun onDestroy() {
        super.onDestroy()
        // removeInstance runs before the reference is cleared, so later calls through ?. do
        // nothing.
        mAlarmRingtoneManager?.removeInstance()
        mAlarmRingtoneManager = null
    }

    // Holiday Alarm related
    fun checkHolidayOption() {
        // Without an initialized view model the header keeps its layout text and gets no click
        // listener.
        if(!viewModelInitialized()) return

        val item = mItemViewModel.item
        // A plain options header with no click action is shown when holiday alarms are
        // unsupported, when the alarm is one-time, or when the China holiday feature is on but the
        // clock package is missing; otherwise the header opens the holiday picker with the flags
        // loaded from the item.
        if(!Feature.isSupportHolidayAlarm() || item.isOneTimeAlarm || (Feature.isSupportChnHolidayAlarm() && !CAlarmProvider.isClockPackageInstalled())) {
            mHeaderView.text = resources.getString(R.string.options_text)
            mHeaderView.setOnClickListener(null)
        } else {
            mHeaderView.text = StringProcessingUtils.addArrowToString(context, resources.getString(R.string.skip_holidays))
            mIsHolidayOn = item.isHoliday()
            mIsSubHolidayOn = item.isSubstituteHoliday()

            mHeaderView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    startHolidayActivity()
                }
            })
        }
    }

    // update the cache for holiday if needed
    fun checkforChinaHolidayUpdate() {
        val chinaFeature = Feature.isSupportChnHolidayAlarm()
        // A refresh is requested only when a context is attached, the China holiday feature is on,
        // and isDateToUpdate reports that one is due.
        if (context != null && chinaFeature) {
            if (ChinaHolidayManager.isDateToUpdate(context!!)) {
                Logger.i(TAG, " requestForChinaHoliday")
                ChinaHolidayManager.requestForChinaHoliday(context!!)
            }
        }
    }

    companion object {
        private const val TAG = "SetOptionsFragment"
    }
}
