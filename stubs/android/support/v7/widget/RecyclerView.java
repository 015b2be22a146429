// Stand-in for the support library's RecyclerView, which is served only as an AAR: a vertical or
// horizontal list that lays out one row per adapter item and follows the adapter's change notices.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private Adapter mAdapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        setOrientation(layout.mOrientation);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        adapter.mRecycler = this;
        removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            insert(position);
        }
    }

    void insert(int position) {
        // viewType is always 0 here; the library asks the adapter's getItemViewType for each
        // position.
        ViewHolder holder = mAdapter.onCreateViewHolder(this, 0);
        holder.itemView.setTag(holder);
        addView(holder.itemView, position);
        bind(position);
    }

    @SuppressWarnings("unchecked")
    void bind(int position) {
        mAdapter.onBindViewHolder((ViewHolder) getChildAt(position).getTag(), position);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecycler;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyItemInserted(int position) {
            // Inserts and binds the row at once, where the library only schedules a layout pass.
            mRecycler.insert(position);
        }

        public final void notifyItemChanged(int position) {
            mRecycler.bind(position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return ((ViewGroup) itemView.getParent()).indexOfChild(itemView);
        }
    }

    public abstract static class LayoutManager {
        int mOrientation;
    }
}
