// Stands in for the watch maker's androidx.picker.widget.SeslwTimePicker: the framework TimePicker in spinner mode,
// with a title over each of its hour and minute columns and a button below, as the fork's picker has.
package androidx.picker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

public class SeslwTimePicker extends LinearLayout {
    private final Title[] mTitles;
    private final TimePicker mPicker;
    private final Button mButton;

    public SeslwTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout titles = new LinearLayout(context);
        mTitles = new Title[] {new Title(context), new Title(context)};
        for (Title title : mTitles) {
            titles.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(titles);
        mPicker = (TimePicker) LayoutInflater.from(context).inflate(R.layout.seslw_time_picker_spinner, this, false);
        addView(mPicker);
        mButton = new Button(context);
        addView(mButton);
    }

    /** Index 0 is the hour column, 1 the minute column. */
    public Title getNumberPicker(int index) {
        return mTitles[index];
    }

    public View getTimePickerButton() {
        return mButton;
    }

    public void setTimePickerButtonText(String text) {
        mButton.setText(text);
    }

    public void setIs24HourView(boolean is24HourView) {
        mPicker.setIs24HourView(is24HourView);
    }

    public int getHour() {
        return mPicker.getHour();
    }

    public void setHour(int hour) {
        mPicker.setHour(hour);
    }

    public int getMinute() {
        return mPicker.getMinute();
    }

    public void setMinute(int minute) {
        mPicker.setMinute(minute);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mPicker.setOnTimeChangedListener((view, hourOfDay, minute) -> listener.onTimeChanged(this, hourOfDay, minute));
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(SeslwTimePicker view, int hourOfDay, int minute);
    }

    /** The title shown over a column of the picker. */
    public static class Title extends TextView {
        Title(Context context) {
            super(context);
        }

        public void setTitleText(String text, boolean visible) {
            setText(text);
            setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
