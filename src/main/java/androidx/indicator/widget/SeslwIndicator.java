/*
 * A dot indicator that lays its dots either along an arc around a center view or in a horizontal
 * chain, chosen by mType when each dot is added. addItem creates the dots and sets their
 * constraints. animateItemSelected brings the chosen dot to full size and opacity and sends the
 * previously selected one back to its resting state, using two shared AnimatorSets that are
 * retargeted on each call. setBezelDrawable switches drawables depending on whether input came
 * from the bezel or from touch, tracked by mPreviousEventType and mCurrentEventType. The selection
 * code and the bezel code share mLastPosition and mPrevPosition. showAnimation and
 * showAndHideAnimation fade the whole group in and post mHideRunnable on mHandler to fade it out
 * later.
 */
package androidx.indicator.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.animation.SeslwAnimationUtils;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.ArrayList;

public class SeslwIndicator extends ConstraintLayout {
    /**
     * Center anchor that every circular dot is constrained around.
     */
    public View mCenterView;
    /**
     * Inner root from the inflated layout. Dots are added here, and rotation and show/hide
     * animations act on it rather than on this view.
     */
    public ConstraintLayout mConstraintLayout;
    public EventType mPreviousEventType;
    public EventType mCurrentEventType;
    /**
     * List order is dot order, and every position argument indexes this list.
     */
    public final ArrayList<Item> mItems = new ArrayList<>();
    /**
     * Reused for every addItem call, which first clones the current layout into it.
     */
    public final ConstraintSet mSet = new ConstraintSet();
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the view.
     */
    public final Handler mHandler = new Handler();
    /**
     * Fades out over 400ms while the scale grows by 1.25, so a group at scale 1.0 ends at 2.25.
     * The show animations reset the scale to 1.0.
     */
    public final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            SeslwIndicator.this.mConstraintLayout.animate().setDuration(400L).alpha(0.0f).scaleXBy(1.25f).scaleYBy(1.25f).setInterpolator(SeslwAnimationUtils.SINE_OUT_60).start();
        }
    };
    /**
     * Field initializers run after super(), so getContext is usable here. Every dot starts with
     * this one shared drawable instance.
     */
    public final Drawable DEFAULT_ITEM_DRAWABLE = getContext().getDrawable(R.drawable.seslw_indicator_dot);

    public final Drawable BEZEL_ITEM_DRAWABLE;
    /**
     * Half the screen width minus the dot size and the outer margin. For example, width 450, dot
     * 12 and margin 6 give a radius of 207 pixels.
     */
    public final int mRadius = ((getResources().getDisplayMetrics().widthPixels / 2) - getResources().getDimensionPixelSize(R.dimen.indicator_dot_size)) - getResources().getDimensionPixelSize(R.dimen.indicator_outside_margin);
    public AnimatorSet mSelectedAnimatorSet = new AnimatorSet();
    public AnimatorSet mUnselectedAnimatorSet = new AnimatorSet();
    /**
     * Dot that was selected before mLastPosition, or -1 if there is none. setBezelDrawable resets
     * it to the default drawable.
     */
    public int mPrevPosition = -1;
    /**
     * Currently selected dot, or -1 before the first selection.
     */
    public int mLastPosition = -1;
    public Type mType = Type.CIRCLE;

    public enum EventType {
        TOUCH,
        BEZEL
    }

    public enum Type {
        CIRCLE,
        LINEAR
    }

    public SeslwIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        BEZEL_ITEM_DRAWABLE = getContext().getDrawable(R.drawable.seslw_indicator_dot_bezel);
        this.mPreviousEventType = EventType.TOUCH;
        this.mCurrentEventType = EventType.TOUCH;
        init();
    }

    public final void init() {
        ViewGroup.inflate(getContext(), R.layout.seslw_indicator_layout, this);
        this.mCenterView = findViewById(R.id.seslwIndicatorCenter);
        this.mConstraintLayout = (ConstraintLayout) findViewById(R.id.seslwIndicatorRootConstraint);
        // The animators start with no target and get one through setTarget before each start. Only
        // end values are given, so each run animates from the dot's current values. The unselected
        // values 0.8 and 0.5 match the resting state that Item.init sets.
        this.mSelectedAnimatorSet.playTogether(ObjectAnimator.ofFloat(null, "scaleX", new float[]{1.0f}), ObjectAnimator.ofFloat(null, "scaleY", new float[]{1.0f}), ObjectAnimator.ofFloat(null, "alpha", new float[]{1.0f}));
        this.mUnselectedAnimatorSet.playTogether(ObjectAnimator.ofFloat(null, "scaleX", new float[]{0.8f}), ObjectAnimator.ofFloat(null, "scaleY", new float[]{0.8f}), ObjectAnimator.ofFloat(null, "alpha", new float[]{0.5f}));
    }

    public void setType(Type type) {
        this.mType = type;
    }

    public void animateItemSelected(int position) {
        Log.i("SeslwIndicator", "[animateItemSelected] position : " + position + ", mLastPosition : " + this.mLastPosition);
        // Positions beyond the last dot are ignored, and mLastPosition is then left unchanged.
        if (this.mItems.size() <= position) {
            return;
        }
        Item item = this.mItems.get(position);
        // end() snaps the previous target to full size before retargeting, so a dot interrupted
        // mid-animation still finishes fully selected.
        if (this.mSelectedAnimatorSet.isRunning()) {
            this.mSelectedAnimatorSet.end();
            this.mSelectedAnimatorSet.cancel();
        }
        this.mSelectedAnimatorSet.setTarget(item.mImageView);
        this.mSelectedAnimatorSet.setDuration(400L);
        this.mSelectedAnimatorSet.start();
        int lastPosition = this.mLastPosition;
        if (lastPosition != -1 && lastPosition < this.mItems.size()) {
            // When switching back from bezel to touch, the old dot gets its default drawable back
            // and jumps straight to its resting state without animating.
            if (this.mPreviousEventType == EventType.BEZEL && this.mCurrentEventType == EventType.TOUCH) {
                this.mItems.get(this.mLastPosition).setDrawable(this.DEFAULT_ITEM_DRAWABLE);
                this.mItems.get(this.mLastPosition).mImageView.setScaleX(0.8f);
                this.mItems.get(this.mLastPosition).mImageView.setScaleY(0.8f);
                this.mItems.get(this.mLastPosition).mImageView.setAlpha(0.5f);
            } else {
                animateItemUnselected(this.mLastPosition);
            }
            this.mPrevPosition = this.mLastPosition;
        }
        this.mLastPosition = position;
    }

    public void animateItemUnselected(int position) {
        Log.i("SeslwIndicator", "[animateItemUnselected] position : " + position);
        if (this.mItems.size() <= position) {
            return;
        }
        Item item = this.mItems.get(position);
        if (this.mUnselectedAnimatorSet.isRunning()) {
            this.mUnselectedAnimatorSet.end();
            this.mUnselectedAnimatorSet.cancel();
        }
        this.mUnselectedAnimatorSet.setTarget(item.mImageView);
        this.mUnselectedAnimatorSet.setDuration(100L);
        this.mUnselectedAnimatorSet.start();
    }

    public void doCenterAlign() {
        if (this.mType == Type.CIRCLE) {
            // Dots are 6 degrees apart, so rotating by minus half the span centers the arc. For
            // example, 5 dots span 24 degrees, which gives a rotation of -12.
            this.mConstraintLayout.setRotation(0.0f + (((this.mItems.size() - 1) * 6) / (-2.0f)));
        }
    }

    public void addItem() {
        // Extra dots beyond 20 on the circle or 7 in a row are silently dropped.
        if (this.mType == Type.CIRCLE && this.mItems.size() >= 20) {
            return;
        }
        if (this.mType == Type.LINEAR && this.mItems.size() >= 7) {
            return;
        }
        Item item = new Item(getContext());
        int id = item.mImageView.getId();
        item.setDrawable(this.DEFAULT_ITEM_DRAWABLE);
        this.mConstraintLayout.addView(item.mImageView);
        // Cloning after addView captures the existing constraints plus the new view, so applyTo
        // keeps the earlier dots' constraints.
        this.mSet.clone(this.mConstraintLayout);
        if (this.mType == Type.CIRCLE) {
            this.mSet.connect(id, ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, 0);
            this.mSet.connect(id, ConstraintSet.END, getId(), ConstraintSet.END, 0);
            // mItems.size() is still this dot's index, so dot n sits at 6n degrees. For example,
            // the third dot sits at 12 degrees.
            this.mSet.constrainCircle(id, this.mCenterView.getId(), this.mRadius, this.mItems.size() * 6);
            this.mConstraintLayout.setRotation(0.0f + (((this.mItems.size() - 1) * 6) / (-2.0f)));
        } else {
            this.mSet.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getResources().getDimensionPixelSize(R.dimen.indicator_linear_top_margin));
            // Only the first dot is tied to the parent's left edge.
            if (this.mItems.size() == 0) {
                // The first dot heads a packed chain.
                this.mSet.setHorizontalChainStyle(id, ConstraintSet.CHAIN_PACKED);
                this.mSet.connect(id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, getResources().getDimensionPixelSize(R.dimen.indicator_linear_leftmost_margin));
            } else {
                int lastId = this.mItems.get(this.mItems.size() - 1).mImageView.getId();
                this.mSet.connect(id, ConstraintSet.LEFT, lastId, ConstraintSet.RIGHT, getResources().getDimensionPixelSize(R.dimen.indicator_linear_dot_margin));
                // The link back from the previous dot replaces that dot's right-edge connection to
                // the parent. This leaves only the newest dot attached to the parent's right,
                // which closes the chain.
                this.mSet.connect(lastId, ConstraintSet.RIGHT, id, ConstraintSet.LEFT, getResources().getDimensionPixelSize(R.dimen.indicator_linear_dot_margin));
            }
            this.mSet.connect(id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, getResources().getDimensionPixelSize(R.dimen.indicator_linear_rightmost_margin));
        }
        this.mSet.applyTo(this.mConstraintLayout);
        // The item is added last so that size() during the constraint setup above equals this
        // dot's index.
        this.mItems.add(item);
    }

    /**
     * true cancels any pending hide and fades in over 100ms. false only schedules the fade-out
     * 800ms later.
     */
    public void showAnimation(boolean show) {
        if (show) {
            this.mHandler.removeCallbacks(this.mHideRunnable);
            this.mConstraintLayout.clearAnimation();
            this.mConstraintLayout.animate().setDuration(100L).alpha(1.0f).scaleY(1.0f).scaleX(1.0f).setInterpolator(SeslwAnimationUtils.SINE_OUT_60).start();
            return;
        }
        this.mHandler.postDelayed(this.mHideRunnable, 800L);
    }

    /**
     * Fades in and then always schedules the fade-out, cancelling an earlier pending hide so that
     * only this one runs.
     */
    public void showAndHideAnimation() {
        this.mHandler.removeCallbacks(this.mHideRunnable);
        this.mConstraintLayout.clearAnimation();
        this.mConstraintLayout.animate().setDuration(100L).alpha(1.0f).scaleY(1.0f).scaleX(1.0f).setInterpolator(SeslwAnimationUtils.SINE_OUT_60).start();
        this.mHandler.postDelayed(this.mHideRunnable, 800L);
    }

    /**
     * mLastPosition indexes mItems directly, so a dot must already be selected through
     * animateItemSelected before this is called.
     */
    public void setBezelDrawable(boolean bezel) {
        this.mPreviousEventType = this.mCurrentEventType;
        if (bezel) {
            this.mCurrentEventType = EventType.BEZEL;
            this.mItems.get(this.mLastPosition).setDrawable(this.BEZEL_ITEM_DRAWABLE);
            if (this.mUnselectedAnimatorSet.isRunning()) {
                this.mUnselectedAnimatorSet.end();
                this.mUnselectedAnimatorSet.cancel();
            }
            this.mSelectedAnimatorSet.setTarget(this.mItems.get(this.mLastPosition).mImageView);
            this.mSelectedAnimatorSet.setDuration(400L);
            this.mSelectedAnimatorSet.start();
        } else {
            this.mCurrentEventType = EventType.TOUCH;
            // On the switch from bezel to touch, the current dot keeps the bezel drawable. It gets
            // the default drawable back in the next animateItemSelected call.
            if (this.mPreviousEventType == EventType.BEZEL) {
                this.mItems.get(this.mLastPosition).setDrawable(this.BEZEL_ITEM_DRAWABLE);
                if (this.mUnselectedAnimatorSet.isRunning()) {
                    this.mUnselectedAnimatorSet.end();
                    this.mUnselectedAnimatorSet.cancel();
                }
            }
        }
        // The previously selected dot always gets the default drawable back, whichever branch ran.
        int prevPosition = this.mPrevPosition;
        if (prevPosition > -1 && prevPosition < this.mItems.size()) {
            this.mItems.get(this.mPrevPosition).setDrawable(this.DEFAULT_ITEM_DRAWABLE);
        }
    }

    /**
     * Wraps one dot ImageView that has its own generated id, because ConstraintSet refers to views
     * only by id.
     */
    public final class Item {
        public final ImageView mImageView;
        public Drawable mDrawable = null;

        public Item(Context context) {
            this.mImageView = new ImageView(context);
            init(SeslwIndicator.this.DEFAULT_ITEM_DRAWABLE);
        }

        public final void init(Drawable drawable) {
            this.mImageView.setImageDrawable(drawable);
            this.mImageView.setId(View.generateViewId());
            // Resting state of a dot that is not selected: scale 0.8 and alpha 0.5, the same
            // values the unselected animator uses.
            this.mImageView.setScaleX(0.8f);
            this.mImageView.setScaleY(0.8f);
            this.mImageView.setAlpha(0.5f);
        }

        public void setDrawable(Drawable drawable) {
            this.mDrawable = drawable;
            this.mImageView.setImageDrawable(drawable);
        }
    }
}
