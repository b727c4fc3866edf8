/*
 * Binds the alarm_main_group_header layout, whose root is itself the text view, so there are no
 * children to look up and bind only wraps the root.
 */
package com.samsung.android.watch.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.watch.alarm.R;

public final class AlarmMainGroupHeaderBinding {
    public final TextView rootView;

    public AlarmMainGroupHeaderBinding(TextView rootView) {
        this.rootView = rootView;
    }

    public TextView getRoot() {
        return this.rootView;
    }

    public static AlarmMainGroupHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.alarm_main_group_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AlarmMainGroupHeaderBinding bind(View rootView) {
        // Null input throws a NullPointerException with the message rootView; a root that is not a
        // TextView throws ClassCastException.
        if (rootView != null) {
            return new AlarmMainGroupHeaderBinding((TextView) rootView);
        }
        throw new NullPointerException("rootView");
    }
}
