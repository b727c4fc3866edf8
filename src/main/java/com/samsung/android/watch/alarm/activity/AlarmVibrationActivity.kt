/*
 * Lets the user pick an alarm vibration pattern from a watch list, previewing each choice on the
 * device vibrator and handing the choice back as the activity result. onCreate reads the current
 * on/off flag and pattern from the launching intent and turns them into a list position held in
 * mCheckedPos, which the activity and the inner adapter share. The adapter lays out a header, a
 * mute row, one row per VibrationDataHandler entry and a footer. A click updates mCheckedPos,
 * redraws, previews through doVibrate and calls sendOptionValue. Both of those turn the position
 * back into a list index by subtracting two.
 */
package com.samsung.android.watch.alarm.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.wear.widget.SeslwWearableRecyclerViewItemInterface
import androidx.wear.widget.WearableRecyclerView

import com.samsung.android.stubs.SemVibrationEffect
import com.samsung.android.stubs.SemVibrationEffect.SemMagnitudeType
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.model.VibrationDataHandler
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.RoundedCornerRecyclerViewUtils
import com.samsung.android.watch.alarm.view.CommonDividerItemDecorator
import com.samsung.android.watch.alarm.viewmodel.EmptyRecyclerViewHolder
import com.samsung.android.watch.alarm.viewmodel.RoundedCornerRecyclerViewViewHolder

import java.util.ArrayList

class AlarmVibrationActivity : Activity() {

    /**
     * Selected adapter position: 1 is the mute row, and 2 or more maps to vibration list index
     * position - 2.
     */
    var mCheckedPos = 1
    /**
     * Reported as alarm_vibration_on; doVibrate sets it from whether the mute row is selected.
     */
    private var mIsVibrationOn = true
    private lateinit var mVibrationDataHandler: VibrationDataHandler
    private lateinit var mRecyclerView : WearableRecyclerView
    private lateinit var mVibrator : Vibrator

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_sound_vibration)

        mVibrationDataHandler = VibrationDataHandler(this)

        mRecyclerView = findViewById(R.id.alarm_sound_list)

        val vibListData = mVibrationDataHandler.getVibrationList()
        val vibAdapter = VibrationListAdapter(this, vibListData)
        mVibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        mRecyclerView.adapter = vibAdapter
        mRecyclerView.addItemDecoration(CommonDividerItemDecorator(this))

        // A missing pattern extra falls back to 0 and a missing on flag falls back to true, so the
        // first pattern row is checked.
        var existingVibrationPattern = 0
        if (intent != null) {
            mIsVibrationOn = intent.getBooleanExtra("alarm_vibration_on", true)
            existingVibrationPattern = intent.getIntExtra("alarm_vibration_pattern", 0)
        }
        // Position 0 is the header, 1 is "mute", patterns start at 2
        mCheckedPos = if (mIsVibrationOn) existingVibrationPattern + 2 else 1
        // Example: vibration on with a pattern extra of -5 gives -3, which is clamped to 1, so the
        // mute row is checked.
        if (mCheckedPos < 1) mCheckedPos = 1

        Logger.i("AlarmVibrationActivity", "Existing Pattern = $existingVibrationPattern mCheckedPos = $mCheckedPos")

        mRecyclerView.seslwSetGoToTopEnabled(true)

        // The adapter decides per position whether a row may resize, so only selectable item rows
        // do.
        mRecyclerView.seslwSetFishEyeViewItemInterface(vibAdapter)
        mRecyclerView.requestFocus()
    }

    /**
     * setResult in sendOptionValue runs before super finishes the activity, so the caller receives
     * the latest choice.
     */
    override fun onBackPressed() {
        stopVibration()
        sendOptionValue()
        super.onBackPressed()
    }

    fun stopVibration(){
        mVibrator.cancel()
    }

    /**
     * Cancels any running preview before starting the next, so patterns never overlap. Example:
     * mCheckedPos 4 gives list index 2, and that entry's mPatternIndex is passed to the waveform.
     */
    fun doVibrate() {
        if (mCheckedPos == 1) {
            mIsVibrationOn = false
            stopVibration()
            return
        }

        mIsVibrationOn = true
        val patternIdx = getVibrationPatternTypePosition(mCheckedPos)
        Logger.i("AlarmVibrationActivity", "doVibrate() / position = $patternIdx")
        stopVibration()
        mVibrator.vibrate(SemVibrationEffect.semCreateWaveform(mVibrationDataHandler.getVibrationAtIndex(patternIdx).mPatternIndex, -1,
                SemMagnitudeType.TYPE_NOTIFICATION))
    }

    /**
     * The pattern and name extras are added only while vibration is on. onCreate adds 2 to an
     * incoming pattern value, so a returned mPatternIndex reopens on the same row only when it
     * equals the entry's list index.
     */
    fun sendOptionValue() {
        val intent = Intent()
        intent.putExtra("alarm_vibration_on", mIsVibrationOn)
        if (mIsVibrationOn) {
            intent.putExtra("alarm_vibration_pattern", mVibrationDataHandler.getVibrationAtIndex(
                    getVibrationPatternTypePosition(mCheckedPos)).mPatternIndex)
            intent.putExtra("alarm_vibration_name", mVibrationDataHandler.getVibrationAtIndex(
                    getVibrationPatternTypePosition(mCheckedPos)).mPatternName)
        }

        setResult(Activity.RESULT_OK, intent)
    }

    override fun onDestroy() {
        stopVibration()
        super.onDestroy()
    }

    /**
     * Example: position 2, the first pattern row, maps to list index 0.
     */
    fun getVibrationPatternTypePosition(position: Int): Int{
        return position -2
    }

    /**
     * Adapter for the vibration pattern list
     *
     * Shows a header, the "mute" item, one item per vibration pattern and a footer.
     */
    @SuppressLint("RestrictedApi")
    inner class VibrationListAdapter(private val context: Activity, private val vibList: ArrayList<VibrationDataHandler.AlarmVibration>)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SeslwWearableRecyclerViewItemInterface {

        /**
         * Three extra rows: header at 0, mute at 1 and footer at the end. With 5 patterns this
         * gives 8 rows, and the footer sits at 7.
         */
        val listItemCnt : Int = vibList.size + 3

        /**
         * viewType is a layout resource id from getItemViewType, so it is inflated directly and
         * then matched to a holder class.
         */
        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return if (viewType == R.layout.alarm_sound_list_header) {
                HeaderViewHolder(view)
            } else if (viewType == R.layout.common_list_footer) {
                EmptyRecyclerViewHolder(view)
            } else {
                ItemViewHolder(view)
            }
        }

        override fun getItemCount(): Int {
            return listItemCnt
        }

        public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ItemViewHolder) {
                if (position == 1) {
                    holder.mCheckedTextView.text  = context.getString(R.string.mute_text)
                } else {
                    // Item rows start at position 2, so subtracting 2 indexes the pattern list
                    // from 0.
                    val vibItem = vibList[position - 2]
                    holder.mCheckedTextView.text = vibItem.mPatternName
                }
                holder.mCheckedTextView.isChecked = (position == mCheckedPos)
                // Passes the first and last selectable positions, mute at 1 and the last pattern
                // at listItemCnt - 2, together with this row's position.
                RoundedCornerRecyclerViewUtils.setRoundedCornerBackground(1, listItemCnt -2, position, holder)

                // The listener is set again on every bind because holders are reused for other
                // rows.
                setOnClickListener(holder)
            } else if (holder is HeaderViewHolder) {
                holder.titleTextView.text = context.resources.getString(R.string.vibration_text)
            }
        }

        public override fun getItemViewType(position: Int): Int {
            return when (position) {
            0 -> R.layout.alarm_sound_list_header
            listItemCnt - 1 -> R.layout.common_list_footer
            else -> R.layout.alarm_sound_list_item
            }
        }

        /**
         * Set on click listener for vibration selection item
         *
         * Clicking an item selects it, plays its vibration and sends the result.
         */
        fun setOnClickListener(holder: ItemViewHolder) {
            holder.mCheckedTextView.setOnClickListener {
                // The position is read at click time, not at bind time, so a recycled holder
                // reports the row it now shows.
                val position = holder.layoutPosition
                if (mCheckedPos != position) {
                    mCheckedPos = position
                    notifyDataSetChanged()
                    // Mute also goes through doVibrate, which cancels vibration and marks it off.
                    if (mCheckedPos != 0 && mCheckedPos != listItemCnt - 1) {
                        doVibrate()
                    }
                }
                // The result is refreshed on every click, even a repeat click on the row already
                // selected.
                sendOptionValue()
            }
        }

        /**
         * Returns 2 for pattern and mute rows and 0 for header and footer; seslwIsResizeEnabled
         * relies on this value.
         */
        fun seslwGetStickyType(position: Int): Int {
            return if(getItemViewType(position) == R.layout.alarm_sound_list_item) 2 else 0
        }

        override fun seslwIsResizeEnabled(position: Int): Boolean {
            return (seslwGetStickyType(position) == 2)
        }
    }

    /**
     * Vibration list item ViewHolder
     *
     * A ViewHolder in charge of displaying a vibration item on the Recycler View
     */
    class ItemViewHolder(view: View) : RoundedCornerRecyclerViewViewHolder(view) {
        val mCheckedTextView: CheckedTextView = view.findViewById(android.R.id.text1)
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.soundTitle)
    }

}
