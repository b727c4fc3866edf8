/*
 * Binds the alarm_main_empty_add_on_watch_phone layout, a FrameLayout root that must contain a
 * FrameLayout add_alarm_empty_layout and a text view add_alarm_empty_text. inflate creates it
 * detached, adds it to the parent when asked, and hands it to bind, which looks up the two
 * children in that order.
 */
package com.samsung.android.watch.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.android.watch.alarm.R;

public final class AlarmMainEmptyAddOnWatchPhoneBinding {
    public final FrameLayout addAlarmEmptyLayout;
    public final TextView addAlarmEmptyText;
    public final FrameLayout rootView;

    public AlarmMainEmptyAddOnWatchPhoneBinding(FrameLayout rootView, FrameLayout addAlarmEmptyLayout, TextView addAlarmEmptyText) {
        this.rootView = rootView;
        this.addAlarmEmptyLayout = addAlarmEmptyLayout;
        this.addAlarmEmptyText = addAlarmEmptyText;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static AlarmMainEmptyAddOnWatchPhoneBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by hand after inflating, so the returned view is this layout's
        // root and not the parent; it requires a non-null parent.
        View root = inflater.inflate(R.layout.alarm_main_empty_add_on_watch_phone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AlarmMainEmptyAddOnWatchPhoneBinding bind(View rootView) {
        // If add_alarm_empty_layout is missing, id still holds its value and the exception names
        // it; if only the text is missing, id has moved on to add_alarm_empty_text.
        int id = R.id.add_alarm_empty_layout;
        FrameLayout addAlarmEmptyLayout = (FrameLayout) rootView.findViewById(R.id.add_alarm_empty_layout);
        if (addAlarmEmptyLayout != null) {
            id = R.id.add_alarm_empty_text;
            TextView addAlarmEmptyText = (TextView) rootView.findViewById(R.id.add_alarm_empty_text);
            if (addAlarmEmptyText != null) {
                return new AlarmMainEmptyAddOnWatchPhoneBinding((FrameLayout) rootView, addAlarmEmptyLayout, addAlarmEmptyText);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
