/*
 * Binds the alarm_main_add_on_watch_phone layout: a FrameLayout root holding one text view,
 * add_on_watch_phone. inflate builds it detached, optionally adds it to the parent, and calls
 * bind, which throws a NullPointerException naming the text view if it is absent.
 */
package com.samsung.android.watch.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.android.watch.alarm.R;

public final class AlarmMainAddOnWatchPhoneBinding {
    public final TextView addOnWatchPhone;
    public final FrameLayout rootView;

    public AlarmMainAddOnWatchPhoneBinding(FrameLayout rootView, TextView addOnWatchPhone) {
        this.rootView = rootView;
        this.addOnWatchPhone = addOnWatchPhone;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static AlarmMainAddOnWatchPhoneBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the layout's own root, which bind needs;
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.alarm_main_add_on_watch_phone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AlarmMainAddOnWatchPhoneBinding bind(View rootView) {
        TextView addOnWatchPhone = (TextView) rootView.findViewById(R.id.add_on_watch_phone);
        if (addOnWatchPhone != null) {
            return new AlarmMainAddOnWatchPhoneBinding((FrameLayout) rootView, addOnWatchPhone);
        }
        // With a single required view, the id is written out directly rather than tracked.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.add_on_watch_phone)));
    }
}
