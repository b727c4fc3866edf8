/*
 * Shows the alarm ringtones from RingtoneManager in a wearable list, plays a preview of the one
 * the user taps and reports the choice back through the activity result. The list rows are a
 * header, a mute row, one row per alarm ringtone in the cursor, and a footer. getListPosition and
 * getRingtoneManagerPosition convert between list rows and cursor positions using an offset of
 * two. A tap updates mCheckedPos and rebinds the list, then either stops playback or requests
 * transient audio focus and posts the activity itself as a Runnable that plays the ringtone after
 * a short delay. Each selection change and the back press write the result, and onDestroy stops
 * playback, closes the cursor and abandons audio focus.
 */
package com.samsung.android.watch.alarm.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.wear.widget.SeslwWearableRecyclerViewItemInterface
import androidx.wear.widget.WearableRecyclerView

import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.RoundedCornerRecyclerViewUtils
import com.samsung.android.watch.alarm.util.StateUtils
import com.samsung.android.watch.alarm.view.CommonDividerItemDecorator
import com.samsung.android.watch.alarm.viewmodel.EmptyRecyclerViewHolder
import com.samsung.android.watch.alarm.viewmodel.RoundedCornerRecyclerViewViewHolder

/**
 * [Activity] that lets the user pick the alarm sound or mute it.
 */
class AlarmSoundActivity : Activity(), Runnable {
    private lateinit var mContext: Context
    private lateinit var mRecyclerView: WearableRecyclerView
    private lateinit var mListAdapter: RingtoneListAdapter
    /**
     * List row of the checked entry; row 1 is mute and rows from 2 on are ringtones.
     */
    var mCheckedPos: Int = 1
    private var mCallToast: Toast? = null
    private lateinit var mRingtoneManager: RingtoneManager
    private var mRingtone: Ringtone? = null
    private val mHandler = Handler()
    private var mCursor: Cursor? = null
    /**
     * Cursor position that run() plays; it is set just before run() is posted.
     */
    private var mSampleRingtonePos = -1
    /**
     * Whether a ringtone rather than mute is selected; it is sent back as the ALARM_SOUND_ON
     * extra.
     */
    private var mIsSoundOn = true
    private var mAudioManager: AudioManager? = null
    private var mAudioFocusRequest: AudioFocusRequest? = null
    private val mAudioFocusListener: AudioManager.OnAudioFocusChangeListener =
        object : AudioManager.OnAudioFocusChangeListener {
            // Every kind of focus loss, including transient and duckable ones, stops the preview
            // and drops any pending delayed start rather than lowering the volume.
            override fun onAudioFocusChange(focusChange: Int) {
                Logger.i(TAG, "onAudioFocusChange - focusChange : $focusChange")
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                        stopAnyPlayingRingtone()
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_sound_vibration)
        // mContext must be set before initAudioFocusRequest, which reads it to get the
        // AudioManager.
        mContext = this
        initAudioFocusRequest()

        // The cursor has to exist before the adapter is built, because the adapter keeps this
        // cursor and sizes the list from its count.
        setSoundList()

        mRecyclerView = findViewById<WearableRecyclerView>(R.id.alarm_sound_list)

        mListAdapter = RingtoneListAdapter(this, mCursor)
        mRecyclerView.setAdapter(mListAdapter)
        mRecyclerView.addItemDecoration(CommonDividerItemDecorator(mContext))
        var orgUri: Uri? = null
        intent?.let {
            // Sound defaults to on when the caller passes no flag, and the existing URI may be
            // null.
            mIsSoundOn = it.getBooleanExtra(ALARM_SOUND_ON, true)
            orgUri =
                it.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI) as Uri?
        }

        // Example: an existing URI at cursor position 3 becomes list row 5, while a URI that is
        // not found gives -1, which stays negative.
        mCheckedPos = if (mIsSoundOn) {
            getListPosition(mRingtoneManager.getRingtonePosition(orgUri))
        } else {
            SOUND_MUTE
        }

        // A negative row, such as one from an unknown or missing URI, falls back to the mute row.
        if (mCheckedPos < SOUND_MUTE) {
            mCheckedPos = SOUND_MUTE
        }

        mRecyclerView.seslwSetGoToTopEnabled(true)
        mRecyclerView.seslwSetFishEyeViewItemInterface(mListAdapter)
        mRecyclerView.requestFocus()
        Logger.i(TAG, "Existing Uri = $orgUri mCheckedPos = $mCheckedPos")
    }

    fun setSoundList() {
        mRingtoneManager = RingtoneManager(this)
        mRingtoneManager.setType(RingtoneManager.TYPE_ALARM)
        mCursor = mRingtoneManager.cursor
    }

    override fun onDestroy() {
        // Stopping first also removes a pending delayed start, so it cannot fire after the
        // activity is gone.
        stopAnyPlayingRingtone()

        mCursor?.let {
            if(!it.isClosed){
                it.close()
            }
            mCursor = null
        }

        mAudioManager?.let {
            // The request is built in onCreate together with the AudioManager, so it is set
            // whenever the manager is.
            it.abandonAudioFocusRequest(mAudioFocusRequest!!)
            mAudioManager = null
        }

        super.onDestroy()
    }

    fun playRingtone() {
        if (requestAudioFocus()) {
            mSampleRingtonePos = getRingtoneManagerPosition(mCheckedPos)
            // Removing the earlier callback before posting means that rapid taps start only the
            // last selected ringtone, 300 ms after the final tap.
            mHandler.removeCallbacks(this)
            mHandler.postDelayed(this, 300)
        } else {
            Logger.i(TAG, "fail to request Audio Focus")
        }
    }

    val isRingtonePlaying: Boolean
        get() {
            // Returns false when no preview ringtone has been created yet.
            mRingtone?.let {
                return it.isPlaying
            } ?: return false
        }

    fun stopAnyPlayingRingtone() {
        Logger.i(TAG, "stopAnyPlayingRingtone")
        mHandler.removeCallbacks(this)
        if (isRingtonePlaying) {
            mRingtone?.stop()
        }
    }

    override fun run() {
        // Called from mHandler 300 ms after playRingtone; it plays through the alarm stream, keeps
        // the ringtone's other audio attributes and clears their flags.
        mRingtone = mRingtoneManager.getRingtone(mSampleRingtonePos)
        mRingtone?.let {
            it.setAudioAttributes(
                AudioAttributes.Builder(it.getAudioAttributes())
                    .setLegacyStreamType(AudioManager.STREAM_ALARM)
                    .setFlags(0)
                    .build()
            )

            Logger.i(TAG, "mRingtone Play!!!")
            it.play()
        }
    }

    fun initAudioFocusRequest(){
        if (mAudioManager == null) {
            mAudioManager =
                mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        if (mAudioFocusRequest == null) {
            // The listener stops the preview whenever this transient focus is lost.
            mAudioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_ALARM).build()
                )
                .setOnAudioFocusChangeListener(mAudioFocusListener)
                .build()
        }
    }

    fun requestAudioFocus(): Boolean {
        Logger.i(TAG, "requestAudioFocus()")
        var result = mAudioManager!!.requestAudioFocus(mAudioFocusRequest!!)
        // Any result other than a failure counts as success.
        if(result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            Logger.i(TAG, "requestAudioFocus is failed")
            return false
        }
        return true
    }

    fun playPauseSound(position: Int) {
        // Mute only stops the preview. A ringtone row plays unless StateUtils reports a call, in
        // which case a toast is shown and nothing plays, although the selection still counts as
        // sound on.
        if (position == SOUND_MUTE) {
            mIsSoundOn = false
            stopAnyPlayingRingtone()
        } else {
            mIsSoundOn = true
            if (StateUtils.isInCallState(this)) {
                showUnableToPlayToast()
            } else {
                playRingtone()
            }
        }
    }

    fun showUnableToPlayToast() {
        // One toast is created and reused, so repeated taps show it again instead of creating new
        // ones.
        if (mCallToast == null) {
            mCallToast =
                Toast.makeText(mContext, mContext.getString(R.string.unable_to_play_during_call), Toast.LENGTH_LONG)
        }
        mCallToast?.show()
    }

    /**
     * The result is set on every selection change and on back, so the caller gets the latest
     * choice however the activity ends.
     */
    fun sendOptionValue(){
        val intent = Intent()
        val selectedRingtoneUri = getSelectedRingtoneUri()
        Logger.i(TAG, "sendOptionValue : $selectedRingtoneUri")
        intent.putExtra(ALARM_SOUND_ON, mIsSoundOn)
        if (mIsSoundOn) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getRingToneTitle())
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, selectedRingtoneUri)
        }
        // The result is cancelled only when sound is off and the URI from getSelectedRingtoneUri
        // is null; otherwise it is OK, carrying just the sound flag when muted.
        if (!mIsSoundOn && selectedRingtoneUri == null) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(Activity.RESULT_OK, intent)
        }
    }

    fun getRingToneTitle(): String {
        var ringToneTitle = ""
        val realPos = getRingtoneManagerPosition(mCheckedPos)
        // Rejects rows past the end of the cursor. Example: with 10 ringtones the footer row 12
        // maps to 10, which fails the check and gives an empty title.
        if (realPos < mCursor!!.count && mCheckedPos >= 0) {
            mCursor?.moveToPosition(getRingtoneManagerPosition(mCheckedPos))
            mCursor?.let {
                val columnIndex = it.getColumnIndex("title")
                ringToneTitle = it.getString(columnIndex)
                Logger.i(TAG, "getRingtoneTitle : $ringToneTitle")
            }
        } else {
            Logger.i(TAG, "position value is invalid $mCheckedPos, $mCursor!!.count")
            ringToneTitle = ""
        }
        return ringToneTitle
    }

    fun getSelectedRingtoneUri(): Uri? {
        // The mute row maps to cursor position 0, so in that case this returns the URI of the
        // first ringtone rather than null.
        return mRingtoneManager.getRingtoneUri(getRingtoneManagerPosition(mCheckedPos))
    }

    override fun onBackPressed(){
        sendOptionValue()
        super.onBackPressed()
    }

    /**
     * [RoundedCornerRecyclerViewViewHolder] for items with text.
     */
    class ItemViewHolder(view: View) : RoundedCornerRecyclerViewViewHolder(view) {
        val mCheckedTextView: CheckedTextView = view.findViewById<CheckedTextView>(android.R.id.text1)
    }

    /**
     * [RecyclerView.Adapter] showing a header, the mute entry, the ringtones and a footer.
     */
    inner class RingtoneListAdapter(private val context: Activity, private val cursor: Cursor?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        SeslwWearableRecyclerViewItemInterface {
        /**
         * Cursor rows plus the header, mute and footer rows, so a null cursor still gives three
         * rows. Example: 10 ringtones give 13 rows, with the footer at row 12.
         */
        val cursorCnt = (cursor?.count ?: 0) + 3

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // viewType is the layout id from getItemViewType, so it is inflated directly; header
            // and footer get holders that onBindViewHolder leaves unbound.
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return if (viewType == R.layout.alarm_sound_list_header || viewType == R.layout.common_list_footer) {
                EmptyRecyclerViewHolder(view)
            } else {
                ItemViewHolder(view)
            }
        }

        override fun getItemCount(): Int {
            return cursorCnt
        }

        /**
         * Binds the mute entry or the ringtone title and its checked state.
         */
        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            if (holder is ItemViewHolder) {
                if (position == SOUND_MUTE) {
                    holder.mCheckedTextView.text = context.getString(R.string.mute_text)
                } else {
                    // Converts the list row to a cursor position, so row 4 reads cursor row 2.
                    cursor?.moveToPosition(getRingtoneManagerPosition(position))
                    val text = cursor?.getString(cursor!!.getColumnIndex("title"))
                    holder.mCheckedTextView.text = text
                }

                // Only the row equal to mCheckedPos is checked; a tap calls notifyDataSetChanged,
                // which rebinds every row to move the check.
                holder.mCheckedTextView.isChecked = position == mCheckedPos
                // Passes the range from the mute row (1) to the last ringtone row (cursorCnt - 2),
                // which leaves out the header and footer.
                RoundedCornerRecyclerViewUtils.setRoundedCornerBackground(
                    1,
                    cursorCnt - 2,
                    position,
                    holder)
                // The listener is set again on each bind and reads layoutPosition at click time,
                // so a recycled holder reports its current row.
                setOnClickListener(holder)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Row 0 is the header and the last row is the footer; every other row, including mute,
            // uses the item layout.
            return if (position == 0) {
                R.layout.alarm_sound_list_header
            } else if (position == itemCount - 1) {
                R.layout.common_list_footer
            } else {
                R.layout.alarm_sound_list_item
            }
        }

        fun setOnClickListener(
            holder: ItemViewHolder
        ) {
            holder.mCheckedTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val prevCheckedPos = mCheckedPos
                    val clickedPos = holder.layoutPosition

                    // Tapping the row that is already checked does nothing, so it neither replays
                    // the preview nor rewrites the result.
                    if (prevCheckedPos != clickedPos) {
                        mCheckedPos = clickedPos
                        notifyDataSetChanged()

                        // Excludes the header and footer rows from playback.
                        if ((mCheckedPos != 0) && (mCheckedPos != cursorCnt - 1)) {
                            playPauseSound(clickedPos)
                        }
                        sendOptionValue()
                    }
                }
            })
        }

        fun seslwGetStickyType(position: Int): Int {
            // Item rows return 2 and the header and footer return 0; seslwIsResizeEnabled depends
            // on that value.
            if (getItemViewType(position) == R.layout.alarm_sound_list_item) return 2
            return 0
        }

        override fun seslwIsResizeEnabled(position: Int): Boolean {
            return seslwGetStickyType(position) == 2
        }
    }

    fun getListPosition(position: Int): Int {
        // Converts a cursor position to a list row, so 0 becomes 2; negative values such as -1
        // pass through so onCreate can clamp them.
        return if (position >= 0) position + 2 else position
    }

    fun getRingtoneManagerPosition(position: Int): Int {
        // Reverses getListPosition, except that the mute row maps to cursor position 0 instead of
        // -1.
        return if (position == SOUND_MUTE) 0 else position - 2
    }

    companion object {
        private const val TAG = "AlarmSoundActivity"
        private const val ALARM_SOUND_ON = "alarm_sound_on"
        /**
         * List row of the mute entry, directly after the header.
         */
        private const val SOUND_MUTE = 1
    }
}
