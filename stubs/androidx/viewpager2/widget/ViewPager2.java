// Stands in for the watch maker's fork of androidx.viewpager2's ViewPager2: its pages are the rows of an inner
// RecyclerView (the fork's seslwGetListView), one page high each, scrolled so the current page fills the pager.
// A horizontal drag past a quarter of the width, or setCurrentItem, changes the page and tells the callbacks.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public final class ViewPager2 extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private final RecyclerView mList;
    private final ArrayList<OnPageChangeCallback> mCallbacks = new ArrayList<>();
    private final int mTouchSlop;
    private int mCurrentItem;
    private int mOffscreenPageLimit = -1;
    private boolean mUserInputEnabled = true;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        mList = new RecyclerView(context, null);
        mList.setLayoutManager(new LinearLayoutManager() {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView seslwGetListView() {
        return mList;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mCurrentItem = 0;
        mList.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return mList.getAdapter();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int item) {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        item = Math.max(0, Math.min(item, count - 1));
        if (count > 0 && item != mCurrentItem) {
            selectPage(item);
        }
    }

    /** Recorded only: every page of the adapter is kept. */
    public void setOffscreenPageLimit(int limit) {
        // Any value is accepted here; ViewPager2 throws IllegalArgumentException for values that
        // are neither the default nor above zero.
        mOffscreenPageLimit = limit;
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public void setUserInputEnabled(boolean enabled) {
        mUserInputEnabled = enabled;
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterOnPageChangeCallback(OnPageChangeCallback callback) {
        mCallbacks.remove(callback);
    }

    private void dispatchState(int state) {
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageScrollStateChanged(state);
        }
    }

    /**
     * Jumps straight to the page, reporting SETTLING and then IDLE with no scroll progress in
     * between, where ViewPager2 smooth-scrolls to the page.
     */
    private void selectPage(int item) {
        dispatchState(SCROLL_STATE_SETTLING);
        mCurrentItem = item;
        mList.scrollToPosition(item);
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageSelected(item);
        }
        dispatchState(SCROLL_STATE_IDLE);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        return direction < 0 ? mCurrentItem > 0 : mCurrentItem < count - 1;
    }

    private boolean drag(MotionEvent e) {
        if (!mUserInputEnabled) {
            return false;
        }
        float dx = e.getX() - mDownX;
        int direction = dx < 0 ? 1 : -1;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(e.getY() - mDownY)
                        && canScrollHorizontally(direction)) {
                    // Nothing moves during the drag, and the page changes only on release;
                    // ViewPager2 moves the page with the finger.
                    mDragging = true;
                    dispatchState(SCROLL_STATE_DRAGGING);
                }
                break;
            default:
                if (mDragging) {
                    mDragging = false;
                    if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4f
                            && canScrollHorizontally(direction)) {
                        selectPage(mCurrentItem + direction);
                    } else {
                        dispatchState(SCROLL_STATE_IDLE);
                    }
                }
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return drag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return drag(e) || (mUserInputEnabled && e.getActionMasked() == MotionEvent.ACTION_DOWN);
    }

    public abstract static class OnPageChangeCallback {
        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }
}
