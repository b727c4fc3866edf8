// Stands in for androidx.recyclerview's LinearLayoutManager: the vertical layout of the RecyclerView stand-in,
// which lays out its rows itself; this class lets it scroll and moves a row to a given offset.
package androidx.recyclerview.widget;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    @Override
    public boolean canScrollVertically() {
        return true;
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        mRecyclerView.scrollToPositionWithOffset(position, offset);
    }
}
