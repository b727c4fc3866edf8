// Stands in for the Wear OS shared library's RotaryEncoderHelper (com.google.android.wearable, not served),
// on the platform's rotary-encoder source and scroll axis.
package com.google.android.wearable.input;

import android.view.InputDevice;
import android.view.MotionEvent;

public final class RotaryEncoderHelper {
    private RotaryEncoderHelper() {
    }

    public static boolean isFromRotaryEncoder(MotionEvent event) {
        return event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER);
    }

    public static float getRotaryAxisValue(MotionEvent event) {
        return event.getAxisValue(MotionEvent.AXIS_SCROLL);
    }
}
