// Stands in for the watch maker's fork of androidx.wear's WearableRecyclerView: the RecyclerView stand-in with the
// fork's fish-eye effect, which shrinks the resizable rows the farther they are from the middle of the round screen.
package androidx.wear.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WearableRecyclerView extends RecyclerView {
    private SeslwWearableRecyclerViewItemInterface mFishEyeItems;

    public WearableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void seslwSetFishEyeViewItemInterface(SeslwWearableRecyclerViewItemInterface items) {
        mFishEyeItems = items;
        requestLayout();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        float half = getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float scale = 1f;
            if (mFishEyeItems != null && half > 0 && mFishEyeItems.seslwIsResizeEnabled(getChildAdapterPosition(child))) {
                float distance = Math.min(1f, Math.abs((child.getTop() + child.getBottom()) / 2f - half) / half);
                scale = 1f - 0.2f * distance * distance;
            }
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
