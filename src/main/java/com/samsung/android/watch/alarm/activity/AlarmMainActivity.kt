/*
 * Shows one scrollable list of watch alarms and C alarms, and handles taps, long presses and a
 * multi-select delete mode. Watch alarms arrive as LiveData from MainActivityViewModel. C alarms
 * are read from CAlarmProvider at creation and again when a local broadcast reports a data or
 * network change. Both lists go into AlarmListAdapter, which also holds the selection sets. A long
 * press sets mActionMode and adds a SelectAlarmModeFragment under a fixed tag, and that fragment
 * calls back into deleteAlarm and setCheckedUnChecked. Several methods cast the tagged fragment
 * directly, so they may run only while it is attached.
 */
package com.samsung.android.watch.alarm.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.wear.widget.SwipeDismissFrameLayout
import androidx.wear.widget.WearableRecyclerView

import com.google.android.gms.tasks.OnSuccessListener
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.callback.ActionModeChangeInterface
import com.samsung.android.watch.alarm.callback.CheckableInActionModeInterface
import com.samsung.android.watch.alarm.databinding.AlarmMainListBinding
import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.CAlarmDataHandler
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.sync.DataLayerUtil
import com.samsung.android.watch.alarm.util.AlarmUtils
import com.samsung.android.watch.alarm.util.CAlarmUtils
import com.samsung.android.watch.alarm.util.LayoutCache
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.util.Trace
import com.samsung.android.watch.alarm.view.CommonDividerItemDecorator
import com.samsung.android.watch.alarm.view.SelectAlarmModeFragment
import com.samsung.android.watch.alarm.viewmodel.AlarmListAdapter
import com.samsung.android.watch.alarm.viewmodel.MainActivityViewModel
import com.samsung.android.watch.alarm.viewmodel.MainActivityViewModelFactory

import java.util.ArrayList

/**
 * [AlarmMainActivity] for the list of watch and phone alarms
 */
class AlarmMainActivity : FragmentActivity(), SelectAlarmModeFragment.OnDeleteClickedListener {
    /**
     * Set to this in onCreate and used for intents, resources and LocalBroadcastManager, so it
     * must not be read before onCreate assigns it.
     */
    private lateinit var mContext: Context
    private lateinit var mRecyclerView: WearableRecyclerView

    private lateinit var mViewModel: MainActivityViewModel
    private lateinit var mAlarmAdapter: AlarmListAdapter
    /**
     * True from addActionMode until removeActionMode or deleteAlarm. While true, taps toggle
     * selection instead of opening editors. It is also saved under "selectMode".
     */
    private var mActionMode: Boolean = false

    // For launch from alarm widget
    private var mAlarmLaunchMode = 0
    /**
     * -1 means no alarm is waiting to be scrolled to. setOverScrollAndScrollToPos resets it to -1
     * once a scroll has been scheduled.
     */
    private var mWidgetLaunchId = -1
    /**
     * Chooses which list the widget id is looked up in: C alarms when true, watch alarms
     * otherwise.
     */
    private var mWidgetLaunchIsPhoneAlarm = false
    private lateinit var mSwipeDismissFrameLayout: SwipeDismissFrameLayout
    private lateinit var mBinding: AlarmMainListBinding
    /**
     * Nullable so that unregisterInternalReceiver does nothing if registration never happened.
     */
    private var mInternalReceiver: BroadcastReceiver? = null

    /**
     * The order matters here. The adapter is built before it is attached to the list, and the
     * widget extras are read before the first onCLoadFinish, so the first scroll attempt already
     * sees the launch mode. mAdapterCallback is a property initialised at construction, so it is
     * already set when passed to the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger.i("VerificationLog", "-- onCreate --")

        Trace.beginSection("AlarmMainActivity.onCreate")
        mBinding = AlarmMainListBinding.inflate(layoutInflater)

        Trace.beginSection("AlarmMainActivity.setContentView")
        setContentView(mBinding.root)
        Trace.endSection()


        // Paired with LayoutCache.close() in onDestroy.
        LayoutCache.init(applicationContext)

        val factory = MainActivityViewModelFactory(this)
        mViewModel = ViewModelProvider(this, factory).get(MainActivityViewModel::class.java)
        mContext = this

        // initialize ui
        val intent = getIntent()

        mAlarmAdapter = AlarmListAdapter().apply {
            init(this@AlarmMainActivity, mAdapterCallback)
        }
        mRecyclerView = mBinding.alarmList.apply {
            setAdapter(mAlarmAdapter)
            addItemDecoration(CommonDividerItemDecorator(mContext))
        }

        // check intent from widget launch
        when (intent?.type) {
            "alarm_widget_lunch_mode" -> {
                // Mode 1 is the only value ever set. The default 0 skips the widget scroll in
                // setOverScrollAndScrollToPos.
                mAlarmLaunchMode = 1
                mWidgetLaunchId = intent.getIntExtra("alarm_id", -1)
                mWidgetLaunchIsPhoneAlarm = intent.getBooleanExtra("is_phone_alarm", false)
            }
            else -> {
            }
        }

        Logger.i("AlarmMainActivity", "mAlarmLaunchMode=$mAlarmLaunchMode mWidgetLaunchId=$mWidgetLaunchId" +
                " mWidgetLaunchIsPhoneAlarm=$mWidgetLaunchIsPhoneAlarm")

        Trace.beginSection("loadphonealarm")
        // Loads the C list synchronously, before the watch-alarm observer is attached. Any scroll
        // at this point is still gated by the adapter's mIsLoadFinished.
        onCLoadFinish()
        Trace.endSection()

        mRecyclerView.apply {
            seslwSetGoToTopEnabled(true)
            seslwSetOnGoToTopClickListener(
                object : RecyclerView.SeslwOnGoToTopClickListener {
                    override fun onGoToTopClick(view: RecyclerView): Boolean {
                        SALogging.insertSaLog("001", "event1000")
                        return false
                    }
                })
            seslwSetFishEyeViewItemInterface(mAlarmAdapter)
            seslwSetFillBottomEnabled(true)
        }

        registerInternalReceiver()

        fetchWatchAlarm()

        mRecyclerView.requestFocus()

        mSwipeDismissFrameLayout = mBinding.swipeDismiss
        mSwipeDismissFrameLayout.apply {
            // Swipe-to-dismiss is off outside action mode. addActionMode turns it on, so a swipe
            // then behaves like back and only leaves action mode.
            isSwipeable = false
            seslwSetProgressAnimationEnabled(true)
            addCallback(object : SwipeDismissFrameLayout.Callback() {
                override fun onDismissed(layout: SwipeDismissFrameLayout?) {
                    // Goes through onBackPressed, so a swipe in action mode calls removeActionMode
                    // instead of finishing the activity.
                    onBackPressed()
                }
            })
        }

        // mActionMode is not restored from the bundle, so a recreated activity always starts
        // outside action mode. A SelectAlarmModeFragment that the fragment manager restored would
        // be left over, so it is removed here.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("selectMode", false)) {
                removeActionModeFragment()
            }
        }
        Trace.endSection()
    }

    /**
     * Every handler finds the adapter position from the clicked view. Selection ids are read
     * through the adapter rather than kept in this activity.
     */
    private val mAdapterCallback = object : AlarmListAdapter.AlarmListAdapterCallback {
        override fun onLongClickAlarm(view: View) {
            val viewPosition = mRecyclerView.getChildAdapterPosition(view)
            // A long press only enters action mode when not already in it. It clears earlier
            // selections and selects just this alarm, which matches the count "1" that
            // addActionMode passes to the fragment.
            if (!mActionMode) {
                mAlarmAdapter.clearAllSelectedAlarm()
                val wAlarmId = mAlarmAdapter.getWAlarmId(viewPosition)
                mAlarmAdapter.addSelectedWAlarm(wAlarmId)
                (mRecyclerView.findViewHolderForAdapterPosition(viewPosition)
                        as? CheckableInActionModeInterface)?.setCheckIconWithAnimation(true)

                addActionMode()
            }
        }

        override fun onClickAlarm(view: View) {
            val viewPosition = mRecyclerView.getChildAdapterPosition(view)
            if (mActionMode) {
                // While selecting, a watch-alarm tap at adapter position 0 is ignored.
                if (viewPosition == 0) {
                    return
                }
                val wAlarmId = mAlarmAdapter.getWAlarmId(viewPosition)
                // Toggles membership. The check icon is then set from the resulting membership, so
                // it always mirrors adapter state. If the row has no bound holder, the safe cast
                // yields null and only the data changes.
                if (!mAlarmAdapter.containSelectedWAlarm(wAlarmId)) {
                    mAlarmAdapter.addSelectedWAlarm(wAlarmId)
                } else {
                    mAlarmAdapter.removeSelectedWAlarm(wAlarmId)
                }

                (mRecyclerView.findViewHolderForAdapterPosition(viewPosition)
                        as? CheckableInActionModeInterface)?.setCheckIconWithAnimation(
                        mAlarmAdapter.containSelectedWAlarm(wAlarmId))

                // Refreshes the fragment's count and its all-checked flag after the toggle.
                updateSelectedAlarmCount()
            } else {
                SALogging.insertSaLog("001", "event0001")
                // Outside action mode a tap opens the editor with this row's watch-alarm id.
                startEditActivity("edit_alarm", viewPosition)
            }
        }

        // Same entry into action mode as a watch-alarm long press, but the row's id goes into the
        // C selection set.
        override fun onLongClickCAlarm(view: View) {
            val viewPosition = mRecyclerView.getChildAdapterPosition(view)
            if (!mActionMode) {
                mAlarmAdapter.clearAllSelectedAlarm()
                val cAlarmId = mAlarmAdapter.getCAlarmId(viewPosition)
                mAlarmAdapter.addSelectedCAlarm(cAlarmId)
                (mRecyclerView.findViewHolderForAdapterPosition(viewPosition)
                        as? CheckableInActionModeInterface)?.setCheckIconWithAnimation(true)

                addActionMode()
            }
        }

        override fun onClickCAlarm(view: View) {
            val viewPosition = mRecyclerView.getChildAdapterPosition(view)
            if (mActionMode) {
                // Unlike watch alarms, there is no position-0 guard here.
                val cAlarmId = mAlarmAdapter.getCAlarmId(viewPosition)
                if (!mAlarmAdapter.containSelectedCAlarm(cAlarmId)) {
                    mAlarmAdapter.addSelectedCAlarm(cAlarmId)
                } else {
                    mAlarmAdapter.removeSelectedCAlarm(cAlarmId)
                }

                (mRecyclerView.findViewHolderForAdapterPosition(viewPosition)
                        as? CheckableInActionModeInterface)?.setCheckIconWithAnimation(
                        mAlarmAdapter.containSelectedCAlarm(cAlarmId))

                updateSelectedAlarmCount()
            } else {
                SALogging.insertSaLog("001", "event0004")
                // Outside action mode a tap opens CAlarmEditActivity for the item at this
                // position.
                startCEditActivity(viewPosition)
            }
        }

        override fun onClickAddAlarm(view: View) {
            val viewPosition = mRecyclerView.getChildAdapterPosition(view)
            if (!mActionMode) {
                // The row at getAddCAlarmPos does not open an editor. It sends an "Add" message
                // through DataLayerUtil and shows a toast, and its success listener only logs. Any
                // other add row opens the create editor. Taps are ignored in action mode.
                if (viewPosition == mAlarmAdapter.getAddCAlarmPos()) {
                    SALogging.insertSaLog("001", "event0006")
                    DataLayerUtil.sendMessageAllShowAlarm(mContext,
                            "Add",
                            object : OnSuccessListener<Int> {
                                override fun onSuccess(integer: Int?) {
                                    Logger.i("AlarmMainActivity", "sendMessageAllShowAlarm " +
                                            "success")
                                }
                            })
                    CAlarmUtils.showCheckYourPhoneToast(mContext)
                } else {
                    SALogging.insertSaLog("001", "event0003")
                    startEditActivity("create_alarm", viewPosition)
                }
            }
        }

        override fun onClickUnsupportedWakeup() {
            if (!mActionMode) {
                val unsupportedWakeupIntent = Intent(mContext, UnsupportedWakeupActivity::class.java)
                // Always sends the item at getFirstCAlarmPos, whichever row raised the callback.
                unsupportedWakeupIntent.putExtra("com.samsung.android.watch.alarm.ALARM_DATA",
                        mAlarmAdapter.getCAlarmItem(mAlarmAdapter.getFirstCAlarmPos()).getAsByteArray())
                startActivity(unsupportedWakeupIntent)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            // Read back in onCreate only to decide whether to remove a restored action-mode
            // fragment.
            putBoolean("selectMode", mActionMode)
        }
    }

    fun fetchWatchAlarm() {
        // Observed with this activity as lifecycle owner. Each emission replaces the watch list
        // and reapplies overscroll and any pending widget scroll.
        mViewModel.getWatchAlarm().observe(this, object : Observer<ArrayList<AlarmItem>> {
            override fun onChanged(alarmItems: ArrayList<AlarmItem>) {
                Trace.beginSection("updatelist")
                mAlarmAdapter.updateWList(alarmItems)
                setOverScrollAndScrollToPos()
                Trace.endSection()
            }
        })
    }

    fun startCEditActivity(viewPosition: Int) {
        val cAlarmEditIntent = Intent(mContext, CAlarmEditActivity::class.java)
        // The item travels as a byte array. The edited copy comes back through onActivityResult
        // with request code 10007.
        cAlarmEditIntent.putExtra("com.samsung.android.watch.alarm.ALARM_DATA",
            mAlarmAdapter.getCAlarmItem(viewPosition).getAsByteArray())
        startActivityForResult(cAlarmEditIntent, 10007)
    }

    fun startEditActivity(action: String, viewPosition: Int) {
        // restricting for 20 alarms
        val totalAlarms = mAlarmAdapter.getWAlarmCount()
        // Only creation is capped. With 20 watch alarms, a create request shows the plural message
        // for 20 and returns, while edits are never blocked.
        if (action == "create_alarm"
                && totalAlarms >= 20) {
            val toastText = resources.getQuantityString(R.plurals.alarm_max_alarm_message, totalAlarms, totalAlarms)
            AlarmUtils.showAlarmModificationToast(this, toastText)
            return
        }

        val alarmEditIntent = Intent(mContext, AlarmEditActivity::class.java)
        // The action string is sent as the intent type. Create passes alarm id -1, and edit passes
        // the row's watch-alarm id.
        alarmEditIntent.setType(action)
        val alarmId = if (action == "create_alarm") {
            -1
        } else {
            mAlarmAdapter.getWAlarmId(viewPosition)
        }
        alarmEditIntent.putExtra("alarm_id", alarmId)
        startActivity(alarmEditIntent)
    }

    fun setOverScrollAndScrollToPos() {
        // support over scroll at first / last item
        if (mAlarmAdapter.needToShowPhoneAlarmHeader()) {
            mRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS)
        } else {
            mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        }

        if (mAlarmLaunchMode == 1) {
            // The widget target is looked up only after the adapter reports its load finished. If
            // the lookup returns -1, the id is kept, so a later list update can retry.
            if (mAlarmAdapter.mIsLoadFinished) {
                val position = if (mWidgetLaunchIsPhoneAlarm) {
                    mAlarmAdapter.getCAlarmPosFromId(mWidgetLaunchId)
                } else {
                    mAlarmAdapter.getWAlarmPosFromId(mWidgetLaunchId)
                }
                if (position != -1) {
                    // Example: a widget phone alarm with id 5, found at position 3, is scrolled to
                    // position 3 100 ms later, offset by recycler_view_focus_line_margin. The cast
                    // assumes the list uses a LinearLayoutManager.
                    mRecyclerView.postDelayed(object : Runnable {
                        override fun run() {
                            val offset =
                                    mContext.getResources().getDimensionPixelOffset(
                                            R.dimen.recycler_view_focus_line_margin)
                            val layoutManager = mRecyclerView.getLayoutManager()
                                    as LinearLayoutManager
                            layoutManager.scrollToPositionWithOffset(position, offset)
                        }
                    }, 100)
                    // Cleared at once, not inside the runnable, so updates that arrive during the
                    // 100 ms delay do not schedule a second scroll.
                    mWidgetLaunchId = -1
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        SALogging.insertSaLog("001")
        Logger.i("VerificationLog", "-- onResume --")
        Logger.i("VerificationLog", "-- Executed --")
    }

    override fun onDestroy() {
        // The receiver is unregistered first, so no broadcast reloads the C list during teardown.
        // insertSALog then reads the adapter's final list sizes.
        unregisterInternalReceiver()
        LayoutCache.close()
        insertSALog()
        super.onDestroy()
    }

    /**
     * Both listed actions reload the C list through onCLoadFinish, and any other action is
     * ignored. It receives only broadcasts sent through LocalBroadcastManager.
     */
    inner class InternalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.i("AlarmMainActivity", "onReceive action : ${intent?.action ?: "null"}")
            when (intent?.action) {
                "com.samsung.android.watch.alarm.CALARM_DATA_CHANGED",
                "com.samsung.android.watch.alarm.NETWORK_STATUS_CHANGED" ->
                    onCLoadFinish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results, and results without data, are dropped.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }

        Logger.i("AlarmMainActivity", "onActivityResult requestCode=$requestCode")

        when (requestCode) {
            // Rebuilds a CAlarmItemModel from the returned intent and replaces the matching item
            // in the adapter. Other request codes do nothing.
            10007 -> {
                val item = CAlarmItemModel()
                item.readFromIntent(data)
                mAlarmAdapter.updateCItem(item)
            }
            else -> {
            }
        }
    }

    fun insertSALog() {
        // Logs the watch-alarm count, the C-alarm count and the repeating watch-alarm count.
        SALogging.insertSaLog("001", "Status0035",
                mAlarmAdapter.mWAlarmList.size.toLong())
        SALogging.insertSaLog("001", "Status0036",
                mAlarmAdapter.mCAlarmList.size.toLong())
        SALogging.insertSaLog("001", "Status0037",
                mAlarmAdapter.getRepeatWAlarmCount().toLong())
    }

    /**
     * Replaces the C list with the provider's current list and reapplies the scroll logic. In
     * action mode, it leaves the mode when no editable alarms remain, and otherwise refreshes the
     * count, because the list may have changed under the selection.
     */
    fun onCLoadFinish() {
        val cAlarmList = CAlarmProvider.getAlarmList()
        mAlarmAdapter.updateCList(cAlarmList)

        setOverScrollAndScrollToPos()

        if (mActionMode) {
            if (mAlarmAdapter.getEditableTotalAlarmCount() == 0) {
                removeActionMode()
            } else {
                updateSelectedAlarmCount()
            }
        }
    }

    fun addActionMode() {
        // The flag is set first because setActionModeOnRecyclerViewItems passes mActionMode to
        // each holder.
        mActionMode = true
        val bundle = Bundle()
        // One alarm is always selected on entry, so "all checked" holds exactly when there is one
        // editable alarm.
        bundle.putBoolean("allCheck", mAlarmAdapter.getEditableTotalAlarmCount() == 1)
        bundle.putString("count", 1.toString())
        val fragment = SelectAlarmModeFragment().apply {
            arguments = bundle
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Added into the swipe_dismiss container under the tag that every later lookup uses.
        transaction.add(R.id.swipe_dismiss, fragment, "alarm_action_mode_fragment")
        transaction.commit()

        // Go-to-top stays off while selecting. startRemoveActionModeAnimation turns it back on.
        mRecyclerView.seslwSetGoToTopEnabled(false)
        setActionModeOnRecyclerViewItems()
        mSwipeDismissFrameLayout.isSwipeable = true
        mSwipeDismissFrameLayout.seslwSetProgressAnimationEnabled(false)
    }

    override fun deleteAlarm() {
        Logger.i("AlarmMainActivity", "deleteAlarm WIds=${mAlarmAdapter.selectedWAlarmIds }" +
                " CIds=${mAlarmAdapter.selectedCAlarmIds}")
        SALogging.insertSaLog("001", "event0047",
                mAlarmAdapter.getSelectedAllAlarmsCount().toLong())
        // Each data handler is called only when its selection set is non-empty. The sets are
        // cleared only after both calls return.
        if(mAlarmAdapter.selectedWAlarmIds.size != 0){
            AlarmDataHandler.deleteAlarms(mContext, mAlarmAdapter.selectedWAlarmIds)
        }
        if(mAlarmAdapter.selectedCAlarmIds.size != 0){
            CAlarmDataHandler.deleteAlarms(mContext, mAlarmAdapter.selectedCAlarmIds)
        }

        mActionMode = false
        // Stays true until the delayed runnable in startRemoveActionModeAnimation clears it 450 ms
        // later.
        mAlarmAdapter.mIsDeleting = true
        startRemoveActionModeAnimation()
        mAlarmAdapter.clearAllSelectedAlarm()
        mAlarmAdapter.finishSelectedMode()
    }

    /**
     * Sends the selected count as text plus whether every editable alarm is selected. For example,
     * 3 selected of 3 editable gives "3" and true. The unchecked cast requires the fragment to be
     * attached.
     */
    fun updateSelectedAlarmCount() {
        (supportFragmentManager.findFragmentByTag("alarm_action_mode_fragment")
                as SelectAlarmModeFragment).setCount(
                    mAlarmAdapter.getSelectedAllAlarmsCount().toString(),
                    mAlarmAdapter.getSelectedAllAlarmsCount() ==
                        mAlarmAdapter.getEditableTotalAlarmCount())
    }

    override fun setCheckedUnChecked(checked: Boolean) {
        // The selection is cleared first, so unchecking leaves it empty and checking selects every
        // alarm.
        mAlarmAdapter.clearAllSelectedAlarm()
        if (checked) {
            mAlarmAdapter.addAllSelectedAlarms()
        }

        // Visible holders animate their icon. Rows without a bound holder are notified instead, so
        // they show the new state when rebound.
        val alarmCount = mAlarmAdapter.itemCount
        for (i in 1..alarmCount) {
            val holder: RecyclerView.ViewHolder? =
                    mRecyclerView.findViewHolderForAdapterPosition(i)
            if (holder is CheckableInActionModeInterface) {
                holder.setCheckIconWithAnimation(checked)
            } else if (holder == null) {
                mAlarmAdapter.notifyItemChanged(i)
            }
        }

        updateSelectedAlarmCount()
    }

    override fun onBackPressed() {
        // In action mode, back only leaves the mode.
        if (mActionMode) {
            removeActionMode()
        } else {
            super.onBackPressed()
        }
    }

    fun removeActionMode() {
        mActionMode = false
        // The list is invalidated only when every editable alarm is selected.
        if (mAlarmAdapter.getSelectedAllAlarmsCount() ==
            mAlarmAdapter.getEditableTotalAlarmCount()) {
            mRecyclerView.invalidate()
        }

        startRemoveActionModeAnimation()

        // Holders are switched out of action mode before the selection is cleared. Unbound rows
        // are notified so that rebinding shows normal mode.
        val alarmCount = mAlarmAdapter.itemCount
        for (i in 1..alarmCount) {
            val holder: RecyclerView.ViewHolder? =
                    mRecyclerView.findViewHolderForAdapterPosition(i)
            (holder as? ActionModeChangeInterface)?.setActionModeWithAnimation(false)
            (holder as? CheckableInActionModeInterface)?.setCheckIconWithAnimation(false)

            if (holder == null) {
                mAlarmAdapter.notifyItemChanged(i)
            }
        }

        mAlarmAdapter.clearAllSelectedAlarm()
        mAlarmAdapter.finishSelectedMode()

        // Restores the non-action-mode swipe settings applied in onCreate.
        mSwipeDismissFrameLayout.isSwipeable = false
        mSwipeDismissFrameLayout.seslwSetProgressAnimationEnabled(true)
    }

    /**
     * Starts the fragment's endAnimation, then removes the fragment 450 ms later on the main
     * looper. It re-enables go-to-top at once.
     */
    fun startRemoveActionModeAnimation() {
        (supportFragmentManager.findFragmentByTag("alarm_action_mode_fragment")
                as SelectAlarmModeFragment).endAnimation()

        Handler(Looper.getMainLooper()).postDelayed(object: Runnable {
            override fun run() {
                removeActionModeFragment()
                mAlarmAdapter.mIsDeleting = false
            }
        }, 450)
        mRecyclerView.seslwSetGoToTopEnabled(true)
    }

    /**
     * Does nothing when no fragment carries the tag, so it can be called from onCreate and from
     * the delayed runnable.
     */
    fun removeActionModeFragment() {
        Logger.i("AlarmMainActivity", "removeActionModeFragment")
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentByTag("alarm_action_mode_fragment")?.let {
            transaction.remove(it)
            transaction.commit()
        }
    }

    /**
     * Passes the current mActionMode to each bound holder. Rows without a holder are notified so
     * they pick up the mode when bound.
     */
    fun setActionModeOnRecyclerViewItems() {
        val alarmCount = mAlarmAdapter.itemCount
        for (i in 1..alarmCount) {
            val holder: RecyclerView.ViewHolder? =
                    mRecyclerView.findViewHolderForAdapterPosition(i)
            if (holder is ActionModeChangeInterface) {
                holder.setActionModeWithAnimation(mActionMode)
            } else if (holder == null) {
                mAlarmAdapter.notifyItemChanged(i)
            }
        }
    }

    fun registerInternalReceiver() {
        mInternalReceiver = InternalReceiver()
        val intentFilter = IntentFilter()
        // These two actions are the ones InternalReceiver reacts to.
        intentFilter.addAction("com.samsung.android.watch.alarm.CALARM_DATA_CHANGED")
        intentFilter.addAction("com.samsung.android.watch.alarm.NETWORK_STATUS_CHANGED")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mInternalReceiver!!,
            intentFilter)
    }

    /**
     * Does nothing when no receiver was created.
     */
    fun unregisterInternalReceiver() {
        mInternalReceiver?.apply {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this)
        }
    }
}
