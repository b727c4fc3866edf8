// Stands in for the watch maker's fork of androidx.recyclerview's RecyclerView: a vertical list that creates and
// binds a holder for every adapter position (no recycling; a new adapter's rows at the next measure), lays the rows
// out top to bottom, scrolls by drag or by position, draws its decorations and adds the fork's seslw* members.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends ViewGroup {
    public static final int TOUCH_SLOP_PAGING = 1;

    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<ItemDecoration> mDecorations = new ArrayList<>();
    private final State mState = new State();
    private Adapter mAdapter;
    private LayoutManager mLayout;
    private int mScrollOffset;
    private int mPendingPosition = -1;
    private int mPendingOffset;
    private int mTouchSlop;
    private float mLastY;
    private boolean mDragging;
    private boolean mBindPending;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Every list here starts with a LinearLayoutManager, while RecyclerView has no layout
        // manager until one is set and lays out nothing without it.
        setLayoutManager(new LinearLayoutManager());
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mViews.remove(this);
        }
        removeAllViews();
        mHolders.clear();
        mScrollOffset = 0;
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mViews.add(this);
        }
        mBindPending = true;
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        layout.mRecyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        mDecorations.add(decoration);
        invalidate();
    }

    public void setScrollingTouchSlop(int slopConstant) {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = slopConstant == TOUCH_SLOP_PAGING ? vc.getScaledPagingTouchSlop() : vc.getScaledTouchSlop();
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? -1 : holder.mPosition;
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // Any bound position gives a holder here, whether on screen or not; RecyclerView returns
        // null for positions that have no laid-out view.
        return position >= 0 && position < mHolders.size() ? mHolders.get(position) : null;
    }

    public void scrollToPosition(int position) {
        // This always puts the row at the top. LinearLayoutManager's scrollToPosition leaves an
        // already visible row where it is, and otherwise scrolls only far enough to show it.
        scrollToPositionWithOffset(position, 0);
    }

    /** Puts the top of the row at {@code position} {@code offset} pixels below the top padding now if laid out, else at the next layout. */
    void scrollToPositionWithOffset(int position, int offset) {
        mPendingPosition = position;
        mPendingOffset = offset;
        if (isLaidOut() && !isLayoutRequested()) {
            layoutRows();
        }
        requestLayout();
    }

    /** The fork's go-to-top button has no effect in this stand-in. */
    public void seslwSetGoToTopEnabled(boolean enabled) {
    }

    /** The fork's go-to-top button has no effect in this stand-in. */
    public void seslwSetOnGoToTopClickListener(SeslwOnGoToTopClickListener listener) {
    }

    /** The fork's bottom fill has no effect in this stand-in. */
    public void seslwSetFillBottomEnabled(boolean enabled) {
    }

    /** Called after every layout and scroll. */
    public void onScrolled(int dx, int dy) {
    }

    // Creates and binds a holder for every adapter position at once, with no recycling;
    // RecyclerView binds only the rows that fit on screen and reuses their holders.
    private void bindAll() {
        mBindPending = false;
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            bindAt(i);
        }
        while (mHolders.size() > count) {
            removeView(mHolders.remove(mHolders.size() - 1).itemView);
        }
        requestLayout();
    }

    private void bindAt(int position) {
        int type = mAdapter.getItemViewType(position);
        ViewHolder holder = position < mHolders.size() ? mHolders.get(position) : null;
        if (holder == null || holder.mItemViewType != type) {
            if (holder != null) {
                removeView(holder.itemView);
                mHolders.remove(position);
            }
            holder = mAdapter.onCreateViewHolder(this, type);
            holder.mItemViewType = type;
            mHolders.add(position, holder);
            addView(holder.itemView, position);
        }
        holder.mPosition = position;
        mAdapter.onBindViewHolder(holder, position);
    }

    private void onItemChanged(int position) {
        if (position >= 0 && position < mHolders.size() && position < mAdapter.getItemCount()) {
            bindAt(position);
            requestLayout();
        }
    }

    private int rowHeight(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getVisibility() == GONE ? 0 : child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    private int clampScroll(int offset) {
        int content = 0;
        for (int i = 0; i < getChildCount(); i++) {
            content += rowHeight(getChildAt(i));
        }
        int max = content - (getHeight() - getPaddingTop() - getPaddingBottom());
        return Math.max(0, Math.min(offset, max));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mBindPending) {
            bindAll();
        }
        int total = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
                total += rowHeight(child);
            }
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(total, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRows();
    }

    private void layoutRows() {
        if (mPendingPosition >= 0) {
            int top = 0;
            for (int i = 0; i < mPendingPosition && i < getChildCount(); i++) {
                top += rowHeight(getChildAt(i));
            }
            mScrollOffset = top - mPendingOffset;
            mPendingPosition = -1;
        }
        mScrollOffset = clampScroll(mScrollOffset);
        int y = getPaddingTop() - mScrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            y += rowHeight(child);
        }
        onScrolled(0, 0);
    }

    private void scrollListBy(int dy) {
        int old = mScrollOffset;
        mScrollOffset = clampScroll(old + dy);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(old - mScrollOffset);
        }
        onScrolled(0, mScrollOffset - old);
        invalidate();
    }

    // Scrolling stops when the finger lifts, with no fling, unlike RecyclerView, which keeps
    // scrolling at the release velocity.
    private boolean drag(MotionEvent e) {
        if (!mLayout.canScrollVertically()) {
            return false;
        }
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(y - mLastY) > mTouchSlop) {
                    mDragging = true;
                    mLastY = y;
                }
                if (mDragging) {
                    scrollListBy((int) (mLastY - y));
                    mLastY = y;
                }
                break;
            default:
                mDragging = false;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return drag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return drag(e) || (e.getActionMasked() == MotionEvent.ACTION_DOWN && mLayout.canScrollVertically());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : mDecorations) {
            decoration.seslwOnDispatchDraw(canvas, this, mState);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public interface SeslwOnGoToTopClickListener {
        boolean onGoToTopClick(RecyclerView view);
    }

    public static class State {
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public boolean canScrollVertically() {
            return false;
        }
    }

    public abstract static class ItemDecoration {
        /** Drawn over the rows at the end of the list's dispatchDraw. */
        public void seslwOnDispatchDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        int mItemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> mViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            // Rebinds at once in each attached list; RecyclerView only marks its data stale and
            // rebinds at its next layout.
            for (RecyclerView view : new ArrayList<>(mViews)) {
                view.bindAll();
            }
        }

        public final void notifyItemChanged(int position) {
            // Rebinds the row at once, where RecyclerView waits for its next layout.
            for (RecyclerView view : new ArrayList<>(mViews)) {
                view.onItemChanged(position);
            }
        }
    }
}
