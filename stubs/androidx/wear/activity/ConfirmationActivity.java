// Stands in for androidx.wear's ConfirmationActivity: a screen that shows the message it was started with and
// finishes after a second. The animation type is accepted but this stand-in draws no animation.
package androidx.wear.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
    public static final String EXTRA_MESSAGE = "androidx.wear.activity.extra.MESSAGE";
    public static final String EXTRA_ANIMATION_TYPE = "androidx.wear.activity.extra.ANIMATION_TYPE";
    public static final int OPEN_ON_PHONE_ANIMATION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        setContentView(message);
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 1000);
    }
}
