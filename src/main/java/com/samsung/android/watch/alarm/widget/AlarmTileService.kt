/*
 * Feeds a Wear OS tile with the next upcoming alarm and lets the user switch that alarm on or off
 * from the tile. Tile updates and focus events go through sendTile, which fetches the alarm and
 * hands it to sendFullTile, or to sendEmptyTile when there is none. A tap on the switch fires a
 * broadcast that refreshReceiver handles by toggling the alarm and calling changeSwitchState. That
 * method shows an interim switch state, then either restores the switch (animationFinished) or
 * flips to a new next alarm (flipToNextIfRequired), after a delay or, for CAlarmItemModel alarms,
 * after a local data-changed broadcast. These steps share mCurrentAlarmItem, mNextAlarmItem,
 * mRemoteViews and mCurrentTileId, so later steps edit the views built by earlier ones.
 */
package com.samsung.android.watch.alarm.widget

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RemoteViews

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.clockwork.tiles.TileData
import com.google.android.clockwork.tiles.TileProviderService
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.activity.AlarmEditActivity
import com.samsung.android.watch.alarm.activity.AlarmMainActivity
import com.samsung.android.watch.alarm.model.AlarmItemBase
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.util.AccessibilityUtils
import com.samsung.android.watch.alarm.util.AlarmUtils
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.util.StateUtils
import com.samsung.android.watch.alarm.util.StringProcessingUtils

import java.util.Calendar

/**
 * Tag passed to every Logger call in this file.
 */
private const val TAG = "AlarmTileService"
/**
 * Action of the switch-tap broadcast; buildRefreshIntent creates it and
 * registerRefreshBroadcastReceiver listens for it.
 */
private const val ACTION_REQUEST_TILE_UPDATE = "com.samsung.android.watch.alarm.REQUEST_TILE_UPDATE"
private const val TILE_ID_EXTRA = "com.samsung.android.watch.alarm.TILE_ID_EXTRA"
private const val ALARM_ACTIVE_EXTRA = "com.samsung.android.watch.alarm.ALARM_ACTIVE_EXTRA"
/**
 * This action and the next are received only through LocalBroadcastManager, in InternalReceiver.
 */
private const val ACTION_CALARM_DATA_CHANGED = "com.samsung.android.watch.alarm.CALARM_DATA_CHANGED"
private const val ACTION_NETWORK_STATUS_CHANGED = "com.samsung.android.watch.alarm.NETWORK_STATUS_CHANGED"

class AlarmTileService : TileProviderService() {
    private lateinit var mContext: Context
    /**
     * Alarm the tile currently shows; null means the empty tile is shown and switch taps are
     * ignored.
     */
    var mCurrentAlarmItem: AlarmItemBase? = null
    /**
     * Alarm that is next after a toggle; animationFinished and flipToNextIfRequired compare it
     * with mCurrentAlarmItem.
     */
    var mNextAlarmItem: AlarmItemBase? = null
    /**
     * Stays -1 until the first focus or update event; the delayed and receiver-driven refreshes
     * send to this id.
     */
    var mCurrentTileId = -1
    var refreshBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Last views sent; animationFinished and flipToNextIfRequired edit this object and send it
     * again instead of building a new one.
     */
    var mRemoteViews: RemoteViews? = null
    /**
     * Runs the delayed flip on the main thread.
     */
    val animHandler = Handler(Looper.getMainLooper())
    var mInternalReceiver: BroadcastReceiver? = null
    /**
     * True while a CAlarmItemModel toggle waits for ACTION_CALARM_DATA_CHANGED to finish its
     * switch animation.
     */
    var mIsCSwitchChanged = false

    override fun onCreate() {
        Logger.i(TAG, "onCreate")
        super.onCreate()
        // mContext must be set before the receivers are registered, because
        // registerInternalReceiver reads it and reading an unset lateinit throws.
        mContext = this
        registerRefreshBroadcastReceiver()
        registerInternalReceiver()
    }

    override fun onTileFocus(tileId: Int) {
        Logger.i(TAG, "onTileFocus")
        // Recorded so that later refreshes from the receivers and the delayed handlers target this
        // tile.
        mCurrentTileId = tileId
        sendTile(tileId)
        super.onTileFocus(tileId)
    }

    override fun onTileBlur(tileId: Int) {
        Logger.i(TAG, "onTileBlur")
        super.onTileBlur(tileId)
    }

    override fun onDestroy() {
        Logger.i(TAG, "onDestroy")
        // The field is cleared after unregistering, so the receiver is not unregistered twice.
        refreshBroadcastReceiver?.let {
            unregisterReceiver(it)
            refreshBroadcastReceiver = null
        }
        unregisterInternalReceiver()
        super.onDestroy()
    }

    override fun onTileUpdate(tileId: Int) {
        Logger.i(TAG, "onTileUpdate")
        mCurrentTileId = tileId
        sendTile(tileId)
    }

    fun sendTile(tileId: Int) {
        // Each refresh reloads the alarm from WidgetDataHandler, replacing any item cached by an
        // earlier toggle.
        mCurrentAlarmItem = WidgetDataHandler.getNextUpcomingAlarm(this)
        Logger.i(TAG, "item $mCurrentAlarmItem")

        mCurrentAlarmItem?.let {
            // Only an active alarm has its id passed to resetWidgetAlarmId; an inactive one is
            // shown without it.
            if (mCurrentAlarmItem == null || mCurrentAlarmItem!!.mActivate != 0) {
                WidgetDataHandler.resetWidgetAlarmId(this, it.alarmId)
            }
        }
        sendFullTile(tileId)
    }

    fun sendEmptyTile(tileId: Int) {
        Logger.i(TAG, "sendEmptyTile")
        // The add button opens AlarmEditActivity with alarm id -1.
        mRemoteViews = RemoteViews(packageName, R.layout.empty_tile_layout).apply {
            setOnClickPendingIntent(R.id.add_widget, buildAlarmEditActivityIntent(-1))
        }
        val tileData = TileData.Builder().apply {
            setRemoteViews(mRemoteViews)
        }.build()

        sendData(tileId, tileData)

        SALogging.insertSaLog("010", "event0029")
    }

    fun sendFullTile(tileId: Int) {
        // With no alarm the tile falls back to the empty layout, so the code below can use
        // mCurrentAlarmItem with !!.
        if (mCurrentAlarmItem == null) {
            sendEmptyTile(tileId)
            Logger.i(TAG, "sendData $tileId")
            return
        }

        mRemoteViews = RemoteViews(packageName, R.layout.tile_layout)

        mRemoteViews?.let {
            // The flipper gets one child here; flipToNextIfRequired later adds a second and flips
            // to it.
            it.addView(R.id.tile_flipper, buildViews(tileId, mCurrentAlarmItem!!, false))
        }
        mRemoteViews?.setTextViewText(
            R.id.upcoming_time, WidgetDataHandler.getUpcomingAlarmTimeFromNow(
                this@AlarmTileService, mCurrentAlarmItem!!.mAlertTime,
                mCurrentAlarmItem!!.mActivate
            )
        )

        val tileData = TileData.Builder().apply {
            setRemoteViews(mRemoteViews)
            setFullUpdate(true)
        }.build()

        sendData(tileId, tileData)
        Logger.i(TAG, "sendData $tileId")
    }

    fun buildViews(tileId: Int, item: AlarmItemBase, isSwitchChanging: Boolean): RemoteViews {
        // Inflates one alarm row for tile_flipper; isSwitchChanging selects the interim switch
        // display that changeSwitchState uses.
        return RemoteViews(packageName, R.layout.title_item_layout).also {
            setRemotedata(it, tileId, item, isSwitchChanging)
        }
    }

    fun setRemotedata(views: RemoteViews, tileId: Int, item: AlarmItemBase, isSwitchChanging: Boolean) {
        // CAlarmItemModel items are reported as phone alarms to AlarmMainActivity and take the
        // progress-bar path while their switch is changing.
        val isPhoneAlarm = (item is CAlarmItemModel)

        if (isPhoneAlarm && (item as CAlarmItemModel).isWakeUpAlarm) {
            // Wake-up alarms only get a switch action when editing them is supported
            if (CAlarmProvider.isWakeUpEditSupported()) {
                views.setOnClickPendingIntent(R.id.widget_switch, buildRefreshIntent(tileId, item.mActivate))
            }
        } else {
            // The tap sends the alarm's activate state from before the tap; the receiver inverts
            // it to get the new state.
            views.setOnClickPendingIntent(R.id.widget_switch, buildRefreshIntent(tileId, item.mActivate))
        }
        views.setOnClickPendingIntent(R.id.time_layout, buildAlarmMainActivityIntent(item.alarmId, isPhoneAlarm))
        views.setTextViewText(R.id.alarm_time, item.getAlarmTimetext(this))

        // In 24-hour format both AM/PM labels are hidden; otherwise exactly one is shown, on the
        // side that isLeftAmPm picks.
        if (StateUtils.is24HourFormat(this)) {
            views.apply {
                setViewVisibility(R.id.ampm_text_left, View.GONE)
                setViewVisibility(R.id.ampm_text_right, View.GONE)
            }
        } else {
            if (StateUtils.isLeftAmPm()) {
                views.apply {
                    setViewVisibility(R.id.ampm_text_left, View.VISIBLE)
                    setViewVisibility(R.id.ampm_text_right, View.GONE)
                    setTextViewText(R.id.ampm_text_left, item.alarmAmPmText)
                }
            } else {
                views.apply {
                    setViewVisibility(R.id.ampm_text_left, View.GONE)
                    setViewVisibility(R.id.ampm_text_right, View.VISIBLE)
                    setTextViewText(R.id.ampm_text_right, item.alarmAmPmText)
                }
            }
        }


        val soundResId = WidgetDataHandler.getWidgetSoundResourceId(item)
        views.setImageViewResource(R.id.sound_type_icon, soundResId)
        setSoundTypeIconContentDescription(views, soundResId)


        // A one-time alarm shows its date instead of the weekday row; a repeating alarm shows the
        // weekday row instead of the date.
        if (item.isOneTimeAlarm) {
            views.setViewVisibility(R.id.alarm_date, View.VISIBLE)
            views.setViewVisibility(R.id.widget_repeat_days, View.GONE)

            views.setTextViewText(
                R.id.alarm_date,
                AlarmUtils.getDateTime(this, item.mAlarmTime, item.mAlertTime, item.mActivate)
            )
        } else {
            views.setViewVisibility(R.id.alarm_date, View.GONE)
            views.setViewVisibility(R.id.widget_repeat_days, View.VISIBLE)


            setRepeatDay(views, item)
        }

        // While a switch change is in progress the tappable switch is hidden, so it cannot be
        // tapped again until animationFinished or a later rebuild shows it.
        if (isSwitchChanging) {
            views.setViewVisibility(R.id.widget_switch, View.GONE)

            if (isPhoneAlarm) {
                views.setViewVisibility(R.id.widget_switch_on, View.GONE)
                views.setViewVisibility(R.id.widget_switch_off, View.GONE)
                // Phone alarms show a progress bar rather than a static state until
                // ACTION_CALARM_DATA_CHANGED arrives.
                views.setViewVisibility(R.id.widget_progress_bar, View.VISIBLE)
            } else {
                // Local alarms show a static on or off image chosen from mActivate as it is when
                // this runs, which in changeSwitchState is after updateAlarm.
                if (item.mActivate == 0) {
                    views.setViewVisibility(R.id.widget_switch_on, View.GONE)
                    views.setViewVisibility(R.id.widget_switch_off, View.VISIBLE)
                    views.setContentDescription(
                        R.id.widget_switch_off,
                        AccessibilityUtils.getSwitchContentDescription(mContext,false)
                    )
                } else {
                    views.setViewVisibility(R.id.widget_switch_on, View.VISIBLE)
                    views.setViewVisibility(R.id.widget_switch_off, View.GONE)
                    views.setContentDescription(
                        R.id.widget_switch_on,
                        AccessibilityUtils.getSwitchContentDescription(mContext,true)
                    )
                }
            }
        } else {
            // Outside a switch change, the state is drawn by the widget_switch drawable alone and
            // both static images are hidden.
            if (item.mActivate == 0) {
                views.setImageViewResource(
                    R.id.widget_switch,
                    R.drawable.tile_avd_switch_on
                )
                views.setContentDescription(
                    R.id.widget_switch, AccessibilityUtils.getSwitchContentDescription(mContext, false)
                )
            } else {
                views.setImageViewResource(
                    R.id.widget_switch,
                    R.drawable.tile_avd_witch_off
                )
                views.setContentDescription(
                    R.id.widget_switch, AccessibilityUtils.getSwitchContentDescription(mContext, true)
                )
            }
            views.setViewVisibility(R.id.widget_switch_on, View.GONE)
            views.setViewVisibility(R.id.widget_switch_off, View.GONE)
        }
    }

    fun setSoundTypeIconContentDescription(views: RemoteViews, soundResId: Int) {
        // Maps the sound icon picked by getWidgetSoundResourceId to a spoken description; any
        // drawable not listed here is read as mute.
        when (soundResId) {
            R.drawable.ic_alertoption_vibrate -> {
                views.setContentDescription(R.id.sound_type_icon, mContext.getString(R.string.vibration_text))
            }
            R.drawable.ic_alertoption_sound -> {
                views.setContentDescription(R.id.sound_type_icon, mContext.getString(R.string.sound_text))
            }
            R.drawable.ic_alertoption_both -> {
                views.setContentDescription(R.id.sound_type_icon, mContext.getString(R.string.sound_vib_text))
            }
            else -> {
                views.setContentDescription(R.id.sound_type_icon, mContext.getString(R.string.mute_text))
            }
        }
    }

    /**
     * currentActive and alertTime are the values from before the toggle; the receiver captures
     * them before calling updateAlarm.
     */
    fun changeSwitchState(tileId: Int, currentActive: Int, alertTime: Long) {
        Logger.i(TAG, "changeSwitchState currentActive=$currentActive")

        mRemoteViews = RemoteViews(packageName, R.layout.tile_layout)

        mRemoteViews?.let {
            // Builds a new layout, so any flipper child added earlier is dropped and this row
            // becomes child 0 again.
            it.addView(R.id.tile_flipper, buildViews(tileId, mCurrentAlarmItem!!, true))
        }

        mRemoteViews?.setTextViewText(R.id.upcoming_time, WidgetDataHandler.getUpcomingAlarmTimeFromNow(this, alertTime, currentActive))

        // Phone alarms finish their toggle when ACTION_CALARM_DATA_CHANGED arrives, so here they
        // only set the flag.
        if (mCurrentAlarmItem is CAlarmItemModel) {
            mIsCSwitchChanged = true
        } else {
            mNextAlarmItem = WidgetDataHandler.getNextUpcomingAlarm(this)
            // If the toggled alarm is still next, the switch is restored after 300 ms; otherwise
            // the tile flips to the new next alarm after 1200 ms.
            if (WidgetDataHandler.isSameAlarm(mCurrentAlarmItem, mNextAlarmItem)) {
                Handler(Looper.getMainLooper()).postDelayed({
                    animationFinished()
                }, 300)
            } else {
                animHandler.postDelayed({
                    flipToNextIfRequired()
                }, 1200)
            }
        }

        val tileData = TileData.Builder().apply {
            setRemoteViews(mRemoteViews)
            setFullUpdate(true)
        }.build()

        sendData(tileId, tileData)
    }

    fun setUpcomingTimeFromNext() {
        // mNextAlarmItem must be non-null here; both callers set it before calling this.
        mRemoteViews?.setTextViewText(R.id.upcoming_time, WidgetDataHandler.getUpcomingAlarmTimeFromNow(mContext, mNextAlarmItem!!.mAlertTime, mNextAlarmItem!!.mActivate))
    }

    fun animationFinished() {
        // Acts only when the toggled alarm is still the next one; the flip path handles every
        // other case.
        if (WidgetDataHandler.isSameAlarm(mCurrentAlarmItem, mNextAlarmItem)) {
            Logger.i(TAG, "animationFinished")
            setUpcomingTimeFromNext()

            if (mCurrentAlarmItem!!.mActivate == 0) {
                mRemoteViews?.setImageViewResource(
                    R.id.widget_switch,
                    R.drawable.tile_avd_switch_on
                )
                mRemoteViews?.setContentDescription(
                    R.id.widget_switch, AccessibilityUtils.getSwitchContentDescription(mContext, false)
                )
            } else {
                mRemoteViews?.setImageViewResource(
                    R.id.widget_switch,
                    R.drawable.tile_avd_witch_off
                )
                mRemoteViews?.setContentDescription(
                    R.id.widget_switch, AccessibilityUtils.getSwitchContentDescription(mContext, true)
                )
            }
            mRemoteViews?.setViewVisibility(R.id.widget_switch, View.VISIBLE)
            mRemoteViews?.setViewVisibility(R.id.widget_switch_on, View.GONE)
            mRemoteViews?.setViewVisibility(R.id.widget_switch_off, View.GONE)

            // The click is bound again with the new activate state, so the next tap toggles the
            // opposite way.
            mRemoteViews?.setOnClickPendingIntent(
                R.id.widget_switch,
                buildRefreshIntent(mCurrentTileId, mCurrentAlarmItem!!.mActivate)
            )

            val tileData = TileData.Builder().apply {
                setRemoteViews(mRemoteViews)
                setFullUpdate(true)
            }.build()

            sendData(mCurrentTileId, tileData)
        }
    }

    fun flipToNextIfRequired() {
        mNextAlarmItem?.let {
            // Example: switching off the next alarm makes another alarm next, so that alarm's row
            // is added and shown, and it becomes mCurrentAlarmItem.
            if (!WidgetDataHandler.isSameAlarm(mCurrentAlarmItem, it)) {
                Logger.i(TAG, "flipToNextIfRequired")
                setUpcomingTimeFromNext()

                mRemoteViews?.addView(R.id.tile_flipper, buildViews(mCurrentTileId, it, false))
                WidgetDataHandler.resetWidgetAlarmId(this, it.alarmId)
                // Resetting to child 0 before showNext makes the flipper move from the old row to
                // the new row at index 1.
                mRemoteViews?.setDisplayedChild(R.id.tile_flipper, 0)
                mRemoteViews?.showNext(R.id.tile_flipper)
                mCurrentAlarmItem = it

                val tileData = TileData.Builder().apply {
                    setRemoteViews(mRemoteViews)
                    setFullUpdate(true)
                }.build()

                sendData(mCurrentTileId, tileData)
            }
        }
    }

    fun setRepeatDay(views: RemoteViews, item: AlarmItemBase) {
        // Slots are filled in screen order, so letter_monday holds whichever day comes first in
        // the locale, not always Monday.
        val dayID = arrayOf(
            R.id.letter_monday, R.id.letter_tuesday, R.id.letter_wednesday,
            R.id.letter_thursday, R.id.letter_friday, R.id.letter_saturday, R.id.letter_sunday
        )

        val calendar = Calendar.getInstance()

        // Calendar counts SUNDAY as 1, so this gives 0 for Sunday-first and 1 for Monday-first,
        // matching the Sunday-first dayString index.
        val firstDayOfWeek = calendar.firstDayOfWeek - 1
        val dayString = arrayOf<String?>(
            mContext.getString(R.string.sun),
            mContext.getString(R.string.mon),
            mContext.getString(R.string.tues),
            mContext.getString(R.string.wed),
            mContext.getString(R.string.thu),
            mContext.getString(R.string.fri),
            mContext.getString(R.string.sat)
        )
        val repeatDays = item.getRepeatDays()
        val contentDescription = StringBuilder()
        for (i in 0..6) {
            var day: Int
            if (StateUtils.isRtl()) {
                // RTL reverses the order: for Sunday-first, slot 0 gets (0+6-0)%7 = 6 (Saturday)
                // and slot 6 gets 0 (Sunday).
                day = ((firstDayOfWeek + 6 - i) % 7)
                views.setTextViewText(dayID[i], dayString[day])
            } else {
                // LTR example for Monday-first: slot 0 gets (0+1)%7 = 1 (Monday) and slot 6 gets
                // (6+1)%7 = 0 (Sunday).
                day = ((i + firstDayOfWeek) % 7)
                views.setTextViewText(dayID[i], dayString[day])
            }
            // repeatDays is indexed Sunday-first like dayString; the description helper is passed
            // day+1, which is 1 for Sunday.
            if (repeatDays.get(day) == 1) {
                contentDescription.append(StringProcessingUtils.getDayOfWeekString(mContext, day + 1)).append(", ")
                views.setTextColor(dayID[i], getResources().getColor(R.color.alarm_list_alarm_color))
            } else {
                views.setTextColor(dayID[i], getResources().getColor(R.color.widget_alarm_date))
            }
        }

        // The accumulated text lists only the repeating days, each followed by ", ".
        views.setContentDescription(R.id.widget_repeat_days, contentDescription)
    }


    fun registerRefreshBroadcastReceiver() {
        this.refreshBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Logger.i(TAG, "onReceive")
                // A missing tile id falls back to 0.
                val tileId = intent.getIntExtra(TILE_ID_EXTRA, 0)

                when (intent.action) {
                    ACTION_REQUEST_TILE_UPDATE -> {
                        // Taps that arrive while the empty tile is shown have no alarm to toggle
                        // and are ignored.
                        if (mCurrentAlarmItem == null) return
                        // The extra holds the state before the tap, so the alarm is set to its
                        // negation, e.g. true (active) becomes false.
                        val currentActive = intent.getBooleanExtra(ALARM_ACTIVE_EXTRA, false)
                        val alertTime = mCurrentAlarmItem!!.mAlertTime
                        // Read before updateAlarm so that changeSwitchState gets the pre-toggle
                        // time and state.
                        val curactive = mCurrentAlarmItem!!.mActivate
                        mCurrentAlarmItem!!.updateAlarm(mContext, !currentActive)
                        Logger.i(TAG, "onCheckedChanged setActive = ${!currentActive}")
                        if (currentActive) {
                            SALogging.insertSaLog("010", "event0030", 1L)
                        } else {
                            SALogging.insertSaLog("010", "event0030", 0L)
                        }
                        changeSwitchState(tileId, curactive, alertTime)
                    }
                }
            }
        }
        // Only this app's own tile intents may toggle an alarm.
        registerReceiver(this.refreshBroadcastReceiver, IntentFilter(ACTION_REQUEST_TILE_UPDATE),
            "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null, Context.RECEIVER_NOT_EXPORTED)
    }

    fun buildAlarmEditActivityIntent(alarmId: Int): PendingIntent {
        val intent = Intent(this, AlarmEditActivity::class.java).apply {
            putExtra("alarm_id", alarmId)
        }
        // Request code 0 is shared with the main-activity intent; the two PendingIntents stay
        // distinct because their target classes differ.
        return PendingIntent.getActivity(this.applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun buildAlarmMainActivityIntent(alarmId: Int, isPhoneAlarm: Boolean): PendingIntent {
        val intent = Intent(this, AlarmMainActivity::class.java)
        // Type and extras are read by AlarmMainActivity; FLAG_UPDATE_CURRENT makes a later call
        // replace these extras on the existing PendingIntent.
        intent.type = "alarm_widget_lunch_mode"
        intent.putExtra("alarm_id", alarmId)
        intent.putExtra("is_phone_alarm", isPhoneAlarm)
        return PendingIntent.getActivity(this.applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun buildRefreshIntent(tileId: Int, currentAlarmActivateState: Int): PendingIntent {
        val intent = Intent(ACTION_REQUEST_TILE_UPDATE).apply {
            putExtra(TILE_ID_EXTRA, tileId)
            putExtra(ALARM_ACTIVE_EXTRA, currentAlarmActivateState != 0)
        }
        // The tile id is the request code, so each tile gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its active-state extra on every rebuild.
        return PendingIntent.getBroadcast(applicationContext, tileId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun registerInternalReceiver() {
        mInternalReceiver = InternalReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_CALARM_DATA_CHANGED)
        intentFilter.addAction(ACTION_NETWORK_STATUS_CHANGED)
        // Local registration means only broadcasts sent inside this process reach
        // InternalReceiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mInternalReceiver!!, intentFilter)
    }

    fun unregisterInternalReceiver() {
        if (mInternalReceiver != null) {
            // The field is not cleared here; onDestroy is the only caller.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mInternalReceiver!!)
        }
    }

    inner class InternalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.i(TAG, "onReceive action : " + intent?.action)
            when (intent?.action) {
                ACTION_CALARM_DATA_CHANGED -> {
                    // A pending phone-alarm toggle is finished the same way changeSwitchState's
                    // delayed callbacks finish a local one; any other data change rebuilds the
                    // whole tile.
                    if (mIsCSwitchChanged) {
                        mIsCSwitchChanged = false
                        mNextAlarmItem = WidgetDataHandler.getNextUpcomingAlarm(mContext)
                        if (WidgetDataHandler.isSameAlarm(mCurrentAlarmItem, mNextAlarmItem)) {
                            animationFinished()
                        } else {
                            flipToNextIfRequired()
                        }
                    } else {
                        sendTile(mCurrentTileId)
                    }
                }
                ACTION_NETWORK_STATUS_CHANGED -> {
                    // Clears a pending phone-alarm toggle and rebuilds the tile, so the tile does
                    // not wait on a data-changed event that may not arrive.
                    mIsCSwitchChanged = false
                    sendTile(mCurrentTileId)
                }
            }
        }
    }
}
