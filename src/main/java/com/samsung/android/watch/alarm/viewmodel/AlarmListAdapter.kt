/*
 * Drives one scrolling wearable list that shows watch alarms and phone alarms together, with a
 * title, group headers, "add" rows, a phone error row and a footer around them. getItemCount and
 * getItemViewType work out the row layout from the two list sizes and the connection state
 * reported by CAlarmProvider. The position helpers turn adapter positions into list indices and
 * back, and every bind and lookup depends on them. init must run first, and updateWList and
 * updateCList then swap in new data. Selections are kept as alarm ids, and toggling a switch
 * writes the change back through AlarmDataHandler for a watch alarm or through the model for a
 * phone alarm.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.wear.widget.SeslwWearableRecyclerViewItemInterface

import com.google.android.gms.tasks.OnSuccessListener
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.callback.ActionModeChangeInterface
import com.samsung.android.watch.alarm.databinding.AlarmListItemBinding
import com.samsung.android.watch.alarm.databinding.AlarmMainAddOnWatchPhoneBinding
import com.samsung.android.watch.alarm.databinding.AlarmMainEmptyAddOnWatchPhoneBinding
import com.samsung.android.watch.alarm.databinding.AlarmMainGroupHeaderBinding
import com.samsung.android.watch.alarm.databinding.CalarmListItemBinding
import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.AlarmManagerUtil
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.sync.DataLayerUtil
import com.samsung.android.watch.alarm.util.AccessibilityUtils
import com.samsung.android.watch.alarm.util.BTUtils
import com.samsung.android.watch.alarm.util.CAlarmUtils
import com.samsung.android.watch.alarm.util.LayoutCache
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.RoundedCornerRecyclerViewUtils
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.util.Trace

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Also implements SeslwWearableRecyclerViewItemInterface, so the wearable list can ask for
 * per-position resize behaviour through seslwIsResizeEnabled.
 */
class AlarmListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SeslwWearableRecyclerViewItemInterface {

    /**
     * mContext, the two lists and the callback are lateinit and are set only by init and the
     * update methods, so reading them before init throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
        private set
    lateinit var mWAlarmList: ArrayList<AlarmItem>
        private set
    lateinit var mCAlarmList: ArrayList<CAlarmItemModel>
        private set

    lateinit var mAlarmListAdapterCallback: AlarmListAdapterCallback
        private set
    /**
     * Cached from CAlarmProvider.isWakeUpAlarmAdded() on each updateCList, so the later checks in
     * getItemCount, bind and selection code don't query the provider every time.
     */
    private var mWakeUpAlarmAdded = false
    /**
     * When true, setActionModeOnViewHolder switches rows into or out of select mode with animation
     * instead of instantly.
     */
    var mIsDeleting: Boolean = false

    /**
     * Set to true by a long click on either kind of alarm row and cleared only by
     * finishSelectedMode. While it is true, watch switch changes are ignored and
     * checkForDeletedCAlarms prunes the selection.
     */
    var mIsSelectMode = false

    /**
     * Stays false until the first updateWList, and while it is false getItemCount reports a single
     * row.
     */
    var mIsLoadFinished = false
        private set

    private var mWAlarmSelectedList = ArrayList<Int>() // 'alarm id' to select watch alarm
    private var mCAlarmSelectedList = ArrayList<Int>() // 'alarm id' to select phone alarm

    /**
     * Records the on/off value the user requested for a phone alarm and the
     * System.currentTimeMillis() time of that request.
     */
    data class RequestedChangeItem(val active: Boolean, val time: Long)

    /**
     * Keyed by phone alarm id. This class only ever adds entries, and it reads them in
     * onBindViewHolder to hold a phone switch at the user's state for 2000 ms after a toggle.
     */
    private val mRequestedChangeActive = HashMap<Int, RequestedChangeItem>()

    /**
     * Must run before the adapter is bound or any list helper is called. Calling it again replaces
     * both lists with new empty ones but leaves the selections and mIsLoadFinished as they were.
     */
    fun init(context: Context, alarmListAdapterCallback: AlarmListAdapterCallback) {
        mWAlarmList = ArrayList<AlarmItem>()
        mCAlarmList = ArrayList<CAlarmItemModel>()
        mContext = context
        mAlarmListAdapterCallback = alarmListAdapterCallback
    }

    /**
     * Worked example with the clock package installed, connected, notifications on, no progress
     * bar, 3 watch alarms and 2 phone alarms: 3+2=5, plus 1 gives 6, plus 2 for the phone section
     * gives 8, plus 2+1 gives 11. getItemViewType then maps those rows to title 0, header 1, watch
     * 2-4, add-on-watch 5, phone header 6, phone 7-8, add-on-phone 9 and footer 10.
     */
    override fun getItemCount(): Int {
        // watch alarm is loading
        if (!mIsLoadFinished) {
            // getItemViewType(0) returns the title layout in every branch, so the single loading
            // row is drawn as the title.
            return 1
        }

        var totalCount = if (needToShowWatchAlarmHeader()) {
            // watch group header + watch alarm count + ADD alarm
            mWAlarmList.size + 2
        } else {
            1 // ADD alarm
        }

        totalCount++ // floating footer(SeslwWearableRecyclerViewFooterLayout) for watch alarm

        if (needToShowPhoneAlarmHeader()) {
            // Without the clock package there are no phone rows. Example with 3 watch alarms:
            // 5+1+1=7 rows, which are title, header, three alarms, add-on-watch and footer. With
            // no watch alarms only the title and the empty add row remain.
            if (!CAlarmProvider.isClockPackageInstalled()) {
                totalCount += if (needToShowWatchAlarmHeader()) 1 else 0 // plus floating footer
            } else {
                totalCount += 2
            }
        }

        // clock package is used only phone supports alarm.
        if (CAlarmProvider.isClockPackageInstalled()) {
            // m list or error
            totalCount += if (needToShowCList()) {
                // An empty phone list still takes one row, the empty add-on-phone entry, and
                // getFirstCAlarmPos equals getAddCAlarmPos in that case.
                if (mCAlarmList.isNullOrEmpty()) {
                    1 // empty add on phone
                } else {
                    mCAlarmList.size + 1 // phone alarm + add on phone
                }
            } else {
                // When the phone list can't be shown, a single row holds the error layout. The
                // same count applies while the progress bar is needed, since needToShowCList is
                // false then.
                1 // error
            }
        }

        return totalCount
    }

    /**
     * Returns a layout resource id, which onCreateViewHolder uses both as the type key and, for
     * simple rows, as the layout to inflate. There are three top-level cases: no clock package
     * (watch rows only), connected with notifications on (the phone list), and otherwise the phone
     * error row. The checks are ordered, so the final else in each branch catches the rows the
     * earlier positions leave over, such as phone alarms after the first one.
     */
    override fun getItemViewType(position: Int): Int {
        if (!CAlarmProvider.isClockPackageInstalled()) {
            if (position == 0) {
                // Without the clock package, position 1 is the watch header when watch alarms
                // exist, and otherwise the empty add-on-watch row.
                return R.layout.alarm_main_alarm_title
            } else if (position == 1) {
                if (needToShowWatchAlarmHeader()) {
                    return R.layout.alarm_main_group_header
                } else {
                    return R.layout.alarm_main_empty_add_on_watch_phone
                }
            } else if (position in getFirstWAlarmPos()..<getAddWAlarmPos()) {
                return R.layout.alarm_list_item
            } else if (position == getAddWAlarmPos()) {
                return R.layout.alarm_main_add_on_watch_phone
            }

            return R.layout.common_list_footer
        } else {
            if (CAlarmProvider.isConnectedAndNotificationEnabled()) {
                if (needToShowWatchAlarmHeader()) {
                    if (position == 0) {
                        return R.layout.alarm_main_alarm_title
                    } else if (position == 1) {
                        return R.layout.alarm_main_group_header
                    } else if (position in getFirstWAlarmPos()..<getAddWAlarmPos()) {
                        return R.layout.alarm_list_item
                    } else if (position == getAddWAlarmPos()) {
                        return R.layout.alarm_main_add_on_watch_phone
                    } else if (position == getAddWAlarmPos() + 1) {
                        // The row right after add-on-watch is the phone group header.
                        return R.layout.alarm_main_group_header
                    } else if (position == getFirstCAlarmPos()) {
                        // When the phone list is empty, getFirstCAlarmPos and getAddCAlarmPos are
                        // the same position, so this earlier check is the one that yields the
                        // empty add row.
                        if (mCAlarmList.isNullOrEmpty()) {
                            return R.layout.alarm_main_empty_add_on_watch_phone
                        } else {
                            return R.layout.calarm_list_item
                        }
                    } else if (position == getAddCAlarmPos()) {
                        if (mCAlarmList.isNullOrEmpty()) {
                            return R.layout.alarm_main_empty_add_on_watch_phone
                        } else {
                            return R.layout.alarm_main_add_on_watch_phone
                        }
                    } else if (position == getItemCount() - 1) {
                        // This check comes after the add-on-phone check, so the last row is the
                        // footer only when it isn't the add row.
                        return R.layout.common_list_footer
                    } else {
                        return R.layout.calarm_list_item
                    }
                } else {
                    // With no watch alarms getAddWAlarmPos is 1. Example with an empty phone list:
                    // there are 3 rows, title at 0, empty add-on-watch at 1 and empty add-on-phone
                    // at 2, and no footer row.
                    if (position == 0) {
                        return R.layout.alarm_main_alarm_title
                    } else if (position == getAddWAlarmPos()) {
                        return R.layout.alarm_main_empty_add_on_watch_phone
                    } else if (position == getAddWAlarmPos() + 1) {
                        if (needToShowPhoneAlarmHeader()) {
                            return R.layout.alarm_main_group_header
                        } else {
                            return R.layout.alarm_main_empty_add_on_watch_phone
                        }
                    } else if (position == getAddCAlarmPos()) {
                        return R.layout.alarm_main_add_on_watch_phone
                    } else if (position == getItemCount() - 1) {
                        return R.layout.common_list_footer
                    } else {
                        return R.layout.calarm_list_item
                    }
                }
            } else {
                // Covers a disconnected phone, notifications off, or the progress bar state.
                // Whatever isn't title, header, watch row or footer here is drawn as the phone
                // error layout.
                if (!needToShowWatchAlarmHeader()) {
                    if (position == 0) {
                        return R.layout.alarm_main_alarm_title
                    } else if (position == getAddWAlarmPos()) {
                        return R.layout.alarm_main_empty_add_on_watch_phone
                    } else if (position == getAddWAlarmPos() + 1) {
                        return R.layout.alarm_main_group_header
                    } else if (position == getItemCount() - 1) {
                        return R.layout.common_list_footer
                    } else {
                        return R.layout.alarm_main_phone_alarm_error
                    }
                } else {
                    if (position == 0) {
                        return R.layout.alarm_main_alarm_title
                    } else if (position == 1) {
                        return R.layout.alarm_main_group_header
                    } else if (position in getFirstWAlarmPos()..<getAddWAlarmPos()) {
                        return R.layout.alarm_list_item
                    } else if (position == getAddWAlarmPos()) {
                        return R.layout.alarm_main_add_on_watch_phone
                    } else if (position == getAddWAlarmPos() + 1) {
                        return R.layout.alarm_main_group_header
                    } else if (position == getItemCount() - 1) {
                        return R.layout.common_list_footer
                    } else {
                        return R.layout.alarm_main_phone_alarm_error
                    }
                }
            }
        }
    }

    /**
     * True only when the last updateCList saw a wake-up alarm that CAlarmProvider can't edit. That
     * row is drawn disabled and left out of counts and select-all.
     */
    fun isUnsupportedWakeUpAdded(): Boolean {
        // mWakeUpAlarmAdded optimizes in order to avoid calling multiple of times isWakeUpAlarmAdded()
        return mWakeUpAlarmAdded && !CAlarmProvider.isWakeUpEditSupported()
    }

    /**
     * needToShowCList and needToShowPhoneAlarmError never both hold, and both are false while
     * CAlarmProvider needs the progress bar.
     */
    fun needToShowCList(): Boolean {
        return !CAlarmProvider.needToShowProgressBar() && CAlarmProvider.isConnectedAndNotificationEnabled()
    }

    fun needToShowPhoneAlarmError(): Boolean {
        return !CAlarmProvider.needToShowProgressBar() && !CAlarmProvider.isConnectedAndNotificationEnabled()
    }

    fun needToShowWatchAlarmHeader(): Boolean {
        return !mWAlarmList.isNullOrEmpty()
    }

    /**
     * The phone header appears whenever the watch header does, and also when there are phone
     * alarms to list or an error to show.
     */
    fun needToShowPhoneAlarmHeader(): Boolean {
        return needToShowWatchAlarmHeader() || (needToShowCList() && !mCAlarmList.isNullOrEmpty()) || needToShowPhoneAlarmError()
    }

    /**
     * The first watch alarm follows the title and the watch header. With no watch alarms this
     * returns 1, which is then also getAddWAlarmPos.
     */
    fun getFirstWAlarmPos(): Int {
        return if (needToShowWatchAlarmHeader()) {
            2 // title + watch header
        } else {
            1
        }
    }

    /**
     * The add-on-watch row comes directly after the last watch alarm. For example, 3 alarms give
     * 2+3=5.
     */
    fun getAddWAlarmPos(): Int {
        return getFirstWAlarmPos() + mWAlarmList.size
    }

    fun getFirstCAlarmPos(): Int {
        // Continuing the example, an add row at 5 with the phone header shown gives 5+1+1=7.
        return getAddWAlarmPos() + 1 + if (needToShowPhoneAlarmHeader()) 1 else 0 // 'ADD on watch' plus 'phone header'
    }

    fun getAddCAlarmPos(): Int {
        // The add-on-phone row follows the last phone alarm. With 2 phone alarms from position 7
        // this is 9.
        return getFirstCAlarmPos() + mCAlarmList.size
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Create a new view, which defines the UI of the list item
        when (viewType) {
            R.layout.alarm_main_group_header -> {
                // Each Trace.beginSection here is closed by endSection before the return, so
                // traced sections stay paired.
                Trace.beginSection("alarm_main_group_header") // inflate
                val binding = AlarmMainGroupHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                val alarmMainGroupHeaderViewHolder = AlarmMainGroupHeaderViewHolder(binding)
                Trace.endSection()
                return alarmMainGroupHeaderViewHolder
            }

            R.layout.alarm_list_item -> {
                Trace.beginSection("alarm_list_item") // inflate
                val binding = AlarmListItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                val alarmItemViewHolder = AlarmItemViewHolder(binding, mContext)
                alarmItemViewHolder.init()
                // Listeners are attached once per created holder, not per bind, so they pass the
                // clicked view and the callback works out which alarm it is.
                binding.root.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mAlarmListAdapterCallback.onClickAlarm(v)
                    }
                })

                binding.root.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View): Boolean {
                        // The callback is notified first and then select mode is turned on.
                        // Returning true consumes the long press, so the click listener doesn't
                        // fire as well.
                        mAlarmListAdapterCallback.onLongClickAlarm(v)

                        mIsSelectMode = true
                        return true
                    }
                })
                Trace.endSection()
                return alarmItemViewHolder
            }

            R.layout.alarm_main_add_on_watch_phone -> {
                Trace.beginSection("alarm_main_add_on_watch_phone") // inflate
                val addBinding = AlarmMainAddOnWatchPhoneBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                addBinding.root.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The root view is passed rather than v, so the callback receives the same
                        // view whichever child is hit.
                        mAlarmListAdapterCallback.onClickAddAlarm(addBinding.root)
                    }
                })
                Trace.endSection()
                return AddOnWatchPhoneViewHolder(addBinding)
            }

            R.layout.alarm_main_empty_add_on_watch_phone -> {
                Trace.beginSection("alarm_main_empty_add_on_watch_phone") // inflate
                val emptyAddBinding = AlarmMainEmptyAddOnWatchPhoneBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                // The click is taken on the inner addAlarmEmptyLayout, but the callback still
                // receives the row's root view.
                emptyAddBinding.addAlarmEmptyLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mAlarmListAdapterCallback.onClickAddAlarm(emptyAddBinding.root)
                    }
                })
                Trace.endSection()
                return EmptyAddOnWatchPhoneViewHolder(emptyAddBinding)
            }

            R.layout.calarm_list_item -> {
                Trace.beginSection("calarm_list_item") // inflate
                // LayoutCache may hand back a binding that was prepared ahead of time. When it has
                // none, one is inflated here as usual.
                var binding = LayoutCache.getCachedViewHolder()
                if (binding == null) {
                    Logger.i(TAG, "binding == null")
                    binding = CalarmListItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                } else {
                    // The cached binding was not inflated for this parent, so it gets a copy of
                    // the parent's layout params with wrap-content height here.
                    val layoutParams = ViewGroup.LayoutParams(parent.layoutParams)
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    binding.root.layoutParams = layoutParams
                }

                val cAlarmItemViewHolder = CAlarmItemViewHolder(binding, mContext);
                // The holder's init runs once at creation, and per-item data is applied later in
                // onBindViewHolder.
                cAlarmItemViewHolder.init()
                Trace.endSection()
                return cAlarmItemViewHolder
            }

            else -> {
                // Title, footer and phone error rows have no dedicated holder and are inflated
                // straight from the layout id. The error row's text and listener are filled in
                // during bind.
                val emptyView =
                    LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                return EmptyRecyclerViewHolder(emptyView)
            }
        }
    }

    /**
     * Replaces one phone alarm in place, found by its alarm id. A null model or an id of -1 is
     * ignored, and so is any id not already in mCAlarmList, so this call never adds rows.
     */
    fun updateCItem(model: CAlarmItemModel?) {
        model?.let {
            if (it.mAlarmId == -1) {
                // This return is inside the inline let, so it leaves updateCItem itself.
                return
            }

            Logger.i(TAG, "Update phone alarm item=$it")

            var posToUpdate = -1
            for (i in mCAlarmList.indices) {
                if (mCAlarmList[i].mAlarmId == it.mAlarmId) {
                    posToUpdate = i
                    break
                }
            }

            if (posToUpdate != -1) {
                mCAlarmList[posToUpdate] = model
                // The list index is turned back into an adapter position. For example, index 1
                // with getFirstCAlarmPos 7 notifies row 8.
                notifyItemChanged(getFirstCAlarmPos() + posToUpdate)
            }
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @SuppressLint("StringFormatInvalid")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AlarmMainGroupHeaderViewHolder) {
            Trace.beginSection("AlarmMainGroupHeaderViewHolder")
            // Position 1 holds a group header only when watch alarms exist, so true means the
            // watch header and false means the phone header.
            val isFirstHeader =
                (position == 1)
            holder.setHeaderText(mContext, isFirstHeader)
            holder.setPadding(mContext, isFirstHeader)
            Trace.endSection()
        } else if (holder is EmptyRecyclerViewHolder) {
            val itemType = holder.itemViewType
            if (itemType == R.layout.alarm_main_phone_alarm_error) {
                Trace.beginSection("alarm_main_phone_alarm_error")
                // set error message and listener
                val errorTextView = holder.itemView.findViewById<TextView>(R.id.phone_alarm_error_message)
                // With a network link the message tells the user to turn notifications on and
                // invites a tap. Without one it only reports the lost connection.
                if (CAlarmProvider.getNetworkStatus()) {
                    val notiText = mContext.resources.getString(R.string.noti_text)
                    val errorMessage =
                        mContext.resources.getString(R.string.gw_notifications_off_error, notiText)

                    val spannableString = SpannableString(errorMessage)
                    // The underline covers just the inserted noti_text part of the formatted
                    // message, located by searching for it in the final text.
                    val start = spannableString.indexOf(notiText)
                    spannableString.setSpan(
                        UnderlineSpan(),
                        start,
                        start + notiText.length,
                        0
                    )
                    errorTextView.text = spannableString
                    errorTextView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The tap asks the phone, over the data layer, to open its
                            // notification settings, and a toast tells the user to check the
                            // phone.
                            DataLayerUtil.sendMessageAllOpenNotificationSettings(
                                mContext,
                                BTUtils.getBTMacAddress(mContext),
                                object: OnSuccessListener<Int> {
                                    override fun onSuccess(p0: Int?) {
                                        Logger.i(TAG, "sendMessageAllOpenNotificationSettings success")
                                    }
                                })
                            CAlarmUtils.showCheckYourPhoneToast(mContext)
                        }
                    })
                } else {
                    errorTextView.text = mContext.resources.getString(R.string.phone_not_connected_error)
                    // Recycled error rows may still carry the earlier listener, so it is removed
                    // when the message can't be acted on.
                    errorTextView.setOnClickListener(null)
                }
                Trace.endSection()
            }
        } else if (holder is EmptyAddOnWatchPhoneViewHolder) {
            Trace.beginSection("EmptyAddOnWatchPhoneViewHolder")
            // The same empty add layout is used for the watch and phone sections. Text, icon and
            // content description are all set in both branches so a recycled view shows nothing
            // stale.
            if (position == getAddWAlarmPos()) {
                holder.mTextView.text = mContext.resources.getString(R.string.add_on_watch);
                holder.mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_alarm_main_gear_selected,0,0,0)
                AccessibilityUtils.setAddOnWatchPhoneContentDescription(mContext, holder.mTextView, R.string.add_on_watch)
            } else {
                holder.mTextView.text = mContext.resources.getString(R.string.add_on_phone);
                holder.mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_alarm_main_mobile_device,0,0,0)
                AccessibilityUtils.setAddOnWatchPhoneContentDescription(mContext, holder.mTextView, R.string.add_on_phone)
            }
            holder.setPadding(mContext, position == getAddWAlarmPos(), needToShowPhoneAlarmHeader())
            setActionModeOnViewHolder(holder)
            Trace.endSection()
        } else if (holder is AddOnWatchPhoneViewHolder) {
            Trace.beginSection("AddOnWatchPhoneViewHolder")
            // The add row belongs to the watch group only when watch alarms exist and it sits at
            // getAddWAlarmPos. Its rounded background is then computed over the watch range, and
            // otherwise over the phone range.
            if (!mWAlarmList.isNullOrEmpty() && position == getAddWAlarmPos()) {
                RoundedCornerRecyclerViewUtils.setRoundedCornerBackground(
                    getFirstWAlarmPos(), getAddWAlarmPos(), position, holder)

                holder.mTextView.text = mContext.resources.getString(R.string.add_on_watch)
                AccessibilityUtils.setAddOnWatchPhoneContentDescription(mContext, holder.mTextView, R.string.add_on_watch)
            } else {
                RoundedCornerRecyclerViewUtils.setRoundedCornerBackground(getFirstCAlarmPos(), getAddCAlarmPos(), position, holder)

                holder.mTextView.text = mContext.resources.getString(R.string.add_on_phone)
                AccessibilityUtils.setAddOnWatchPhoneContentDescription(mContext, holder.mTextView, R.string.add_on_phone)
            }
            setActionModeOnViewHolder(holder)
            Trace.endSection()
        } else if (holder is AlarmItemViewHolder) {  // watch
            Trace.beginSection("AlarmItemViewHolder")
            // The list index is the position minus the rows above it. For example, position 3 with
            // getFirstWAlarmPos 2 gives item 1.
            val alarmItem = mWAlarmList[position - getFirstWAlarmPos()];
            holder.initData(alarmItem)
            holder.setCheckIcon(mWAlarmSelectedList.contains(getWAlarmId(position)))
            // The listener is removed before isChecked is set from the data, so restoring the
            // state on bind doesn't write it back. A new listener bound to this alarmItem is
            // attached afterwards.
            holder.mOnOffSwitch.setOnCheckedChangeListener(null)
            holder.mOnOffSwitch.isChecked = alarmItem.mActivate > 0
            holder.mOnOffSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(
                    buttonView: CompoundButton,
                    isChecked: Boolean
                ) {
                    // In select mode a switch change is not saved.
                    if (mIsSelectMode) {
                        return
                    }

                    // Taken before the coroutine starts, so the background work uses the
                    // application context rather than mContext.
                    val appContext = mContext.applicationContext
                    // A new IO scope is created on each toggle, and the adapter never cancels it.
                    // The active flag is changed, the alarm is saved with
                    // AlarmDataHandler.updateAlarm, and enableNextAlert is then called with that
                    // change already saved.
                    CoroutineScope(Dispatchers.IO).launch {

                        if (isChecked) {
                            // The last argument records the new state, 1 for on and 0 for off.
                            SALogging.insertSaLog("001", "event0002", 1L)

                            alarmItem.setActive(appContext)
                        } else {
                            SALogging.insertSaLog("001", "event0002", 0L)

                            alarmItem.setInactive()
                        }
                        AlarmDataHandler.updateAlarm(appContext, alarmItem)
                        Logger.i(
                            TAG,
                            "onCheckedChanged setActive = $isChecked Updated item : $alarmItem"
                        )
                        AlarmManagerUtil.enableNextAlert(appContext)
                    }
                }
            })

            setActionModeOnViewHolder(holder)
            // Rounded corners are chosen from the position within the watch group, which runs from
            // the first alarm to the add row.
            RoundedCornerRecyclerViewUtils.setRoundedCornerBackground(getFirstWAlarmPos(), getAddWAlarmPos(), position, holder)
            Trace.endSection()
        } else if (holder is CAlarmItemViewHolder) { // phone
            Trace.beginSection("CAlarmItemViewHolder")
            // The phone list index comes from subtracting getFirstCAlarmPos. For example, position
            // 8 with first 7 gives item 1.
            val cAlarmItemModel = mCAlarmList[position - getFirstCAlarmPos()];
            holder.initData(cAlarmItemModel)

            holder.setCheckIcon(mCAlarmSelectedList.contains(getCAlarmId(position)))
            // should not call device sync on setChecked(). so, remove listener below
            holder.mOnOffSwitch.setOnCheckedChangeListener(null)

            // don't update checked changed because active is changing from GW to Phone.
            if (mRequestedChangeActive.get(cAlarmItemModel.mAlarmId) != null) {

                // Example: a toggle at time t and a rebind at t+1500 ms give diff 1500, which is
                // under 2000, so the switch is left as the user set it. A rebind at t+2500 takes
                // mActivate from the model again.
                val diff = System.currentTimeMillis()-mRequestedChangeActive.get(cAlarmItemModel.mAlarmId)!!.time
                if (diff < 2000) {
                    Logger.i(TAG, "cAlarmItemModel checked not updated, cAlarmItemModel=${cAlarmItemModel.toStringEssential()}, time=${System.currentTimeMillis()-mRequestedChangeActive.get(cAlarmItemModel.mAlarmId)!!.time}")
                } else {
                    holder.mOnOffSwitch.isChecked = cAlarmItemModel.mActivate > 0
                }
            } else {
                holder.mOnOffSwitch.isChecked = cAlarmItemModel.mActivate > 0
            }

            // Listeners on phone rows are set on every bind rather than at creation, because
            // whether a row is the unsupported wake-up alarm can change between binds.
            if (cAlarmItemModel.isWakeUpAlarm && isUnsupportedWakeUpAdded()) {
                holder.setSelectable(false)
                holder.mOnOffSwitch.setEnabled(false)
                holder.itemView.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        mAlarmListAdapterCallback.onClickUnsupportedWakeup()
                    }
                })

                // Removing the long-click listener keeps this row from starting select mode.
                holder.itemView.setOnLongClickListener(null)
            } else {
                holder.setSelectable(true)
                holder.mOnOffSwitch.setEnabled(true)

                holder.itemView.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View) {
                        mAlarmListAdapterCallback.onClickCAlarm(v)
                    }
                })

                holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View): Boolean {
                        mAlarmListAdapterCallback.onLongClickCAlarm(v)

                        mIsSelectMode = true
                        return true
                    }
                })
                // active talkback for switch. disable touch on onCheckedListener and disable touch again after device sync
                holder.mOnOffSwitch.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
                // here, ui changed.
                holder.mOnOffSwitch.setOnCheckedChangeListener(object: android.widget.CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: android.widget.CompoundButton?, isChecked: Boolean) {
                        // disable touch after device sync
                        holder.mOnOffSwitch.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
                        if (isChecked) {
                            SALogging.insertSaLog("001", "event0005", 1L)
                        } else {
                            SALogging.insertSaLog("001", "event0005", 0L)
                        }

                        // upper db update, make device sync
                        cAlarmItemModel!!.updateAlarm(mContext,isChecked)
                        // Records the requested state and time, which the bind code above uses to
                        // keep the switch steady for 2000 ms.
                        mRequestedChangeActive.put(cAlarmItemModel.mAlarmId, RequestedChangeItem(isChecked, System.currentTimeMillis()))
                        Logger.i(
                            TAG,
                            "onCheckedChanged setActive = $isChecked Updated item : ${cAlarmItemModel.toString()}"
                        )
                    }
                })
            }

            setActionModeOnViewHolder(holder)
            // Rounded corners are worked out within the phone group, which runs from
            // getFirstCAlarmPos to the add-on-phone row.
            RoundedCornerRecyclerViewUtils.setRoundedCornerBackground(getFirstCAlarmPos(), getAddCAlarmPos(), position, holder)
            Trace.endSection()
        }
    }

    /**
     * Every row holder passed in implements ActionModeChangeInterface. Whether the change animates
     * depends on mIsDeleting.
     */
    fun setActionModeOnViewHolder(viewHolder: ActionModeChangeInterface ) {
        if (mIsDeleting) {
            viewHolder.setActionModeWithAnimation(mIsSelectMode)
        } else {
            viewHolder.setActionMode(mIsSelectMode)
        }
    }

    /**
     * Marks loading as done, so getItemCount stops reporting one row. The caller's list object is
     * then kept by reference and not copied, and all rows are redrawn.
     */
    fun updateWList(updatedList: ArrayList<AlarmItem>) {
        Logger.i(TAG, "Update watch alarm " + updatedList.size)
        mIsLoadFinished = true
        mWAlarmList.clear()
        mWAlarmList = updatedList;
        notifyDataSetChanged()
    }

    /**
     * The phone list is kept by reference, like the watch list. The wake-up cache is refreshed
     * before checkForDeletedCAlarms, because getAllCAlarmIds reads isUnsupportedWakeUpAdded.
     */
    fun updateCList(updatedList: ArrayList<CAlarmItemModel>) {
        Logger.i(TAG, "Update phone alarm " + updatedList.size)
        mCAlarmList = updatedList;
        mWakeUpAlarmAdded = CAlarmProvider.isWakeUpAlarmAdded()

        checkForDeletedCAlarms()

        notifyDataSetChanged()
    }

    /**
     * Only in select mode, drops selected phone ids that no longer match a selectable alarm. The
     * ids are collected first and removed in a second loop, so the list isn't changed while it is
     * being iterated.
     */
    fun checkForDeletedCAlarms() {
        if (!mIsSelectMode) return
        val alarmIds = getAllCAlarmIds()
        val deletedIds = ArrayList<Int>()
        for (id in mCAlarmSelectedList) {
            if (!alarmIds.contains(id)) {
                deletedIds.add(id)
            }
        }

        for (id in deletedIds) {
            mCAlarmSelectedList?.remove(id)
        }
    }

    fun getWAlarmId(pos: Int): Int {
        // Expects a position inside the watch range, from getFirstWAlarmPos up to but not
        // including getAddWAlarmPos. Any other position indexes outside mWAlarmList.
        return mWAlarmList[pos - getFirstWAlarmPos()].mId
    }
    fun getCAlarmId(pos: Int): Int {
        return mCAlarmList[pos - getFirstCAlarmPos()].mAlarmId
    }

    /**
     * Linear search by id that returns the adapter position, not the list index, or -1 when the id
     * isn't present.
     */
    fun getWAlarmPosFromId(id: Int):Int {
        for (i in 0..<mWAlarmList.size) {
            if (mWAlarmList[i].mId == id) {
                return i + getFirstWAlarmPos()
            }
        }
        return -1
    }

    /**
     * Counts watch alarms whose isOneTimeAlarm is false.
     */
    fun getRepeatWAlarmCount(): Int {
        var count = 0
        for (i in 0..<mWAlarmList.size) {
            if (!mWAlarmList[i].isOneTimeAlarm) {
                count++
            }
        }
        return count
    }

    fun getCAlarmPosFromId(id: Int):Int {
        for (i in 0..<mCAlarmList.size) {
            if (mCAlarmList[i].mAlarmId == id) {
                return i + getFirstCAlarmPos()
            }
        }
        return -1
    }

    fun getCAlarmItem(pos:Int): CAlarmItemModel {
        return mCAlarmList[pos - getFirstCAlarmPos()]
    }

    fun getWAlarmCount():Int {
        return mWAlarmList?.size ?: 0
    }

    fun getEditableTotalAlarmCount():Int {
        // Leaves out the wake-up alarm that can't be edited. For example, 3 watch and 2 phone
        // alarms with isUnsupportedWakeUpAdded true give 3+2-1=4.
        return (mWAlarmList?.size ?: 0) + (mCAlarmList?.size ?: 0) + (if (isUnsupportedWakeUpAdded()) -1 else 0)
    }

    fun getAllWAlarmIds():ArrayList<Int> {
        val alarmList = ArrayList<Int>()
        // Walks the adapter positions of the watch range and maps each one back to its alarm id.
        for (i in getFirstWAlarmPos()..<getAddWAlarmPos()) {
            alarmList.add(getWAlarmId(i))
        }
        return alarmList
    }

    fun getAllCAlarmIds():ArrayList<Int> {
        val alarmList = ArrayList<Int>()
        var start = getFirstCAlarmPos()
        // When isUnsupportedWakeUpAdded is true, the first phone alarm row is skipped, so it never
        // shows up in select-all or in the id set used by checkForDeletedCAlarms.
        if (isUnsupportedWakeUpAdded()) start++
        for (i in start..<getAddCAlarmPos()) {
            alarmList.add(getCAlarmId(i))
        }
        return alarmList;
    }

    fun clearAllSelectedAlarm() {
        mWAlarmSelectedList.clear()
        mCAlarmSelectedList.clear()
    }

    /**
     * Select-all replaces both selections rather than merging, so they end up holding exactly the
     * selectable ids.
     */
    fun addAllSelectedAlarms() {
        mWAlarmSelectedList.clear()
        mWAlarmSelectedList.addAll(getAllWAlarmIds())
        mCAlarmSelectedList.clear()
        mCAlarmSelectedList.addAll(getAllCAlarmIds())
    }

    fun addSelectedWAlarm(alarmId: Int) {
        // ArrayList.add appends even when the id is already present, and remove takes out only the
        // first matching id.
        mWAlarmSelectedList.add(alarmId)
    }

    fun removeSelectedWAlarm(alarmId: Int) {
        mWAlarmSelectedList.remove(alarmId)
    }

    fun containSelectedWAlarm(alarmId: Int): Boolean {
        return mWAlarmSelectedList.contains(alarmId)
    }

    fun addSelectedCAlarm(alarmId: Int) {
        mCAlarmSelectedList.add(alarmId)
    }

    fun removeSelectedCAlarm(alarmId: Int) {
        mCAlarmSelectedList.remove(alarmId)
    }

    fun containSelectedCAlarm(alarmId: Int): Boolean {
        return mCAlarmSelectedList.contains(alarmId)
    }

    /**
     * Both getters return the live internal lists and not copies, so a caller that changes them
     * changes the selection.
     */
    val selectedWAlarmIds: ArrayList<Int> get() {
        return mWAlarmSelectedList
    }

    val selectedCAlarmIds: ArrayList<Int> get() {
        return mCAlarmSelectedList
    }

    fun getSelectedAllAlarmsCount(): Int {
        return mCAlarmSelectedList.size + mWAlarmSelectedList.size
    }

    fun finishSelectedMode() {
        mIsSelectMode = false
    }

    fun seslwGetStickyType(position: Int): Int {
        // Alarm rows and add rows report sticky type 2 and every other row reports 0.
        // seslwIsResizeEnabled returns true for exactly those same rows.
        val itemType = getItemViewType(position);
        if (itemType == R.layout.alarm_list_item ||
            itemType == R.layout.calarm_list_item ||
            itemType == R.layout.alarm_main_add_on_watch_phone) {
            return 2
        }
        return 0
    }

    override fun seslwIsResizeEnabled(position: Int): Boolean {
        return seslwGetStickyType(position) == 2;
    }

    /**
     * Implemented by the host of the list. Each click method gets the row's view, and
     * onClickUnsupportedWakeup is used only for the wake-up alarm that can't be edited.
     */
    interface AlarmListAdapterCallback {
        fun onClickAlarm(v:View)

        fun onLongClickAlarm(v:View)

        fun onClickAddAlarm(parent:View)

        fun onClickCAlarm(v:View)

        fun onLongClickCAlarm(v:View)

        fun onClickUnsupportedWakeup()
    }

    companion object {
        /**
         * Tag passed to Logger for every message from this adapter.
         */
        const val TAG = "AlarmListAdapter"
    }
}
