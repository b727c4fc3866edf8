/*
 * Binds the alarm_main_list layout, a SwipeDismissFrameLayout root containing a
 * WearableRecyclerView with the id alarm_list. inflate builds the layout detached and calls bind,
 * which throws a NullPointerException naming alarm_list when the list is absent.
 */
package com.samsung.android.watch.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.wear.widget.SwipeDismissFrameLayout;
import androidx.wear.widget.WearableRecyclerView;

import com.samsung.android.watch.alarm.R;

public final class AlarmMainListBinding {
    public final WearableRecyclerView alarmList;
    public final SwipeDismissFrameLayout rootView;
    /**
     * Holds the same object as rootView, since the swipe-dismiss layout is the root itself.
     */
    public final SwipeDismissFrameLayout swipeDismiss;

    public AlarmMainListBinding(SwipeDismissFrameLayout rootView, WearableRecyclerView alarmList, SwipeDismissFrameLayout swipeDismiss) {
        this.rootView = rootView;
        this.alarmList = alarmList;
        this.swipeDismiss = swipeDismiss;
    }

    public SwipeDismissFrameLayout getRoot() {
        return this.rootView;
    }

    public static AlarmMainListBinding inflate(LayoutInflater inflater) {
        // Leaves the view detached with no parent, so the caller must place getRoot in a view
        // hierarchy itself.
        return inflate(inflater, null, false);
    }

    public static AlarmMainListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.alarm_main_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AlarmMainListBinding bind(View rootView) {
        WearableRecyclerView alarmList = (WearableRecyclerView) rootView.findViewById(R.id.alarm_list);
        if (alarmList != null) {
            // The root is cast once for each of the two parameters; a root of another type throws
            // ClassCastException.
            return new AlarmMainListBinding((SwipeDismissFrameLayout) rootView, alarmList, (SwipeDismissFrameLayout) rootView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.alarm_list)));
    }
}
