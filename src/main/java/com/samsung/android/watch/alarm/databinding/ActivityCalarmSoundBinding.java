/*
 * Binds the views of the activity_calarm_sound layout, whose root must be a ScrollView. inflate
 * builds the layout and passes it to bind, which checks that the sound_mode_explain and
 * sound_mode_header text views exist and throws if either is absent; only the root view is kept.
 */
package com.samsung.android.watch.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.watch.alarm.R;

public final class ActivityCalarmSoundBinding {
    public final ScrollView rootView;

    public ActivityCalarmSoundBinding(ScrollView rootView, TextView soundModeExplain, TextView soundModeHeader) {
        this.rootView = rootView;
    }

    public ScrollView getRoot() {
        return this.rootView;
    }

    public static ActivityCalarmSoundBinding inflate(LayoutInflater inflater) {
        // With no parent, the view is left detached and gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    public static ActivityCalarmSoundBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_calarm_sound, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCalarmSoundBinding bind(View rootView) {
        // id tracks the view being looked up, so the exception names the first one that is
        // missing.
        int id = R.id.sound_mode_explain;
        TextView soundModeExplain = (TextView) rootView.findViewById(R.id.sound_mode_explain);
        if (soundModeExplain != null) {
            id = R.id.sound_mode_header;
            TextView soundModeHeader = (TextView) rootView.findViewById(R.id.sound_mode_header);
            if (soundModeHeader != null) {
                return new ActivityCalarmSoundBinding((ScrollView) rootView, soundModeExplain, soundModeHeader);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
