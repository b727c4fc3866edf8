// Stands in for the watch maker's fork of androidx.wear's SwipeDismissFrameLayout: a FrameLayout that follows a
// left-to-right swipe and, past a third of its width, reports a dismiss to its callbacks. Swipes that a child
// under the finger can scroll back (a pager away from its first page) are left to that child.
package androidx.wear.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SwipeDismissFrameLayout extends FrameLayout {
    private final ArrayList<Callback> mCallbacks = new ArrayList<>();
    private final int mTouchSlop;
    private boolean mSwipeable = true;
    private boolean mProgressAnimation = true;
    private boolean mSwiping;
    private float mDownX;
    private float mDownY;

    public SwipeDismissFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void setSwipeable(boolean swipeable) {
        mSwipeable = swipeable;
    }

    public boolean isSwipeable() {
        return mSwipeable;
    }

    /** With the progress animation on, the layout fades as it is swiped away. */
    public void seslwSetProgressAnimationEnabled(boolean enabled) {
        mProgressAnimation = enabled;
    }

    /** What a completed swipe does: reports the dismiss to the callbacks, unless swiping is off. */
    private void dismiss() {
        if (mSwipeable) {
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.onDismissed(this);
            }
        }
    }

    private boolean swipe(MotionEvent e) {
        if (!mSwipeable) {
            return false;
        }
        float dx = e.getRawX() - mDownX;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getRawX();
                mDownY = e.getRawY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && dx > mTouchSlop && dx > Math.abs(e.getRawY() - mDownY)
                        && !canScrollBack(this, e.getX(), e.getY())) {
                    mSwiping = true;
                }
                if (mSwiping) {
                    setTranslationX(Math.max(0, dx));
                    if (mProgressAnimation) {
                        setAlpha(1f - Math.min(1f, dx / Math.max(1, getWidth())));
                    }
                }
                break;
            default:
                if (mSwiping && e.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                    dismiss();
                }
                mSwiping = false;
                setTranslationX(0);
                setAlpha(1f);
        }
        return mSwiping;
    }

    private static boolean canScrollBack(View view, float x, float y) {
        if (view.canScrollHorizontally(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + view.getScrollX() - child.getLeft();
                float cy = y + view.getScrollY() - child.getTop();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight() && canScrollBack(child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return swipe(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return swipe(e) || (mSwipeable && e.getActionMasked() == MotionEvent.ACTION_DOWN);
    }

    public abstract static class Callback {
        public void onDismissed(SwipeDismissFrameLayout layout) {
        }
    }
}
