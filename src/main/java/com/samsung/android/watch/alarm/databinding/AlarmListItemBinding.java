/*
 * Binds the views of one alarm_list_item row, whose root must be a ConstraintLayout. inflate
 * builds the layout detached, optionally adds it to a parent, and then calls bind. bind looks up
 * thirteen required children by id in a fixed order, stops at the first one that is absent, and
 * throws an exception that names it. When all are found, bind passes them to the constructor,
 * which fills the public final fields for the caller to populate.
 */
package com.samsung.android.watch.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.samsung.android.watch.alarm.R;

public final class AlarmListItemBinding {
    public final TextView alarmName;
    public final TextView alarmTime;
    /**
     * Stubs stay uninflated until a caller inflates them; bind only checks that they are present
     * in the layout.
     */
    public final ViewStub checkboxStub;
    public final LinearLayout container1;
    public final View dividerVer;
    public final TextView holiday;
    public final ConstraintLayout rootView;
    public final android.widget.TextView ampm;
    /**
     * The layout must declare a SwitchCompat or a subclass at on_off_switch, or the cast in bind
     * fails with ClassCastException.
     */
    public final SwitchCompat onOffSwitch;
    public final TextView oneTimeAlarmDate;
    public final ViewStub selectModeBgStub;
    public final LinearLayout timeLayout;

    public AlarmListItemBinding(ConstraintLayout rootView, TextView alarmName, TextView alarmTime, TextView ampm, ViewStub checkboxStub, LinearLayout container1, View dividerVer, Guideline dividerVerGuideline, TextView holiday, SwitchCompat onOffSwitch, TextView oneTimeAlarmDate, ViewStub selectModeBgStub, Guideline startGuideline, LinearLayout timeLayout) {
        this.rootView = rootView;
        this.alarmName = alarmName;
        this.alarmTime = alarmTime;
        this.ampm = ampm;
        this.checkboxStub = checkboxStub;
        this.container1 = container1;
        this.dividerVer = dividerVer;
        this.holiday = holiday;
        this.onOffSwitch = onOffSwitch;
        this.oneTimeAlarmDate = oneTimeAlarmDate;
        this.selectModeBgStub = selectModeBgStub;
        this.timeLayout = timeLayout;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * The inflater is told not to attach, so it returns the inflated row itself rather than the
     * parent; the row is then added by hand. attachToParent true with a null parent fails with a
     * NullPointerException at addView.
     */
    public static AlarmListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.alarm_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AlarmListItemBinding bind(View rootView) {
        // id is updated before each lookup so that, when a lookup returns null, the exception
        // reports that view. For example, if on_off_switch is missing, the checks for the first
        // eight views pass, id is R.id.on_off_switch, and the message ends with that resource
        // name.
        int id = R.id.alarm_name;
        TextView alarmName = (TextView) rootView.findViewById(R.id.alarm_name);
        if (alarmName != null) {
            id = R.id.alarm_time;
            TextView alarmTime = (TextView) rootView.findViewById(R.id.alarm_time);
            if (alarmTime != null) {
                id = R.id.ampm;
                TextView ampm = (TextView) rootView.findViewById(R.id.ampm);
                if (ampm != null) {
                    id = R.id.checkbox_stub;
                    ViewStub checkboxStub = (ViewStub) rootView.findViewById(R.id.checkbox_stub);
                    if (checkboxStub != null) {
                        id = R.id.container_1;
                        LinearLayout container1 = (LinearLayout) rootView.findViewById(R.id.container_1);
                        if (container1 != null) {
                            id = R.id.divider_ver;
                            // divider_ver is looked up as a plain View, so any view type is
                            // accepted there.
                            View dividerVer = rootView.findViewById(R.id.divider_ver);
                            if (dividerVer != null) {
                                id = R.id.divider_ver_guideline;
                                Guideline dividerVerGuideline = (Guideline) rootView.findViewById(R.id.divider_ver_guideline);
                                if (dividerVerGuideline != null) {
                                    id = R.id.holiday;
                                    TextView holiday = (TextView) rootView.findViewById(R.id.holiday);
                                    if (holiday != null) {
                                        id = R.id.on_off_switch;
                                        SwitchCompat onOffSwitch = (SwitchCompat) rootView.findViewById(R.id.on_off_switch);
                                        if (onOffSwitch != null) {
                                            id = R.id.one_time_alarm_date;
                                            TextView oneTimeAlarmDate = (TextView) rootView.findViewById(R.id.one_time_alarm_date);
                                            if (oneTimeAlarmDate != null) {
                                                id = R.id.select_mode_bg_stub;
                                                ViewStub selectModeBgStub = (ViewStub) rootView.findViewById(R.id.select_mode_bg_stub);
                                                if (selectModeBgStub != null) {
                                                    id = R.id.start_guideline;
                                                    Guideline startGuideline = (Guideline) rootView.findViewById(R.id.start_guideline);
                                                    if (startGuideline != null) {
                                                        id = R.id.time_layout;
                                                        LinearLayout timeLayout = (LinearLayout) rootView.findViewById(R.id.time_layout);
                                                        if (timeLayout != null) {
                                                            // The cast requires the root passed in to be a
                                                            // ConstraintLayout; another root type throws
                                                            // ClassCastException even when every child is
                                                            // present.
                                                            return new AlarmListItemBinding((ConstraintLayout) rootView, alarmName, alarmTime, ampm, checkboxStub, container1, dividerVer, dividerVerGuideline, holiday, onOffSwitch, oneTimeAlarmDate, selectModeBgStub, startGuideline, timeLayout);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; it carries the id left from the failed step.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
