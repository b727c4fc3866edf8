// Stands in for the watch maker's androidx.wear.widget.SeslwWearableRecyclerViewItemInterface: the adapter tells
// the WearableRecyclerView stand-in which rows its fish-eye effect may resize.
package androidx.wear.widget;

public interface SeslwWearableRecyclerViewItemInterface {
    boolean seslwIsResizeEnabled(int position);
}
