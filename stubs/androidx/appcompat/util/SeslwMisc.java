// Stands in for the watch maker's androidx.appcompat.util.SeslwMisc: reads whether the context's theme is light.
package androidx.appcompat.util;

import android.content.Context;
import android.util.TypedValue;

public class SeslwMisc {
    public static boolean isLightTheme(Context context) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true) && value.data != 0;
    }
}
