// Stands in for androidx.viewpager2's FragmentStateAdapter: each page is a FrameLayout row of the pager's list,
// and the fragment that createFragment gives for it is added into that row through the activity's FragmentManager.
package androidx.viewpager2.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final FragmentManager mFragmentManager;
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public FragmentStateAdapter(FragmentActivity activity) {
        mFragmentManager = activity.getSupportFragmentManager();
    }

    public abstract Fragment createFragment(int position);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setId(View.generateViewId());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(container) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each page's fragment is created once and kept as long as the adapter lives;
        // FragmentStateAdapter removes the fragments of recycled pages and restores their saved
        // state.
        if (mFragments.get(position) == null) {
            Fragment fragment = createFragment(position);
            mFragments.put(position, fragment);
            mFragmentManager.beginTransaction().add(holder.itemView.getId(), fragment, "f" + position).commitNowAllowingStateLoss();
        }
    }
}
