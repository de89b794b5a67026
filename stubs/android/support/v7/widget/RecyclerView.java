// Stand-in for the android.support library's RecyclerView (not served by Maven Central). It
// creates and binds every item of its adapter (view types honoured) and lays them out in one
// scrollable column or row, or in rows of its GridLayoutManager's spans.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class RecyclerView extends FrameLayout {
	private Adapter adapter;
	private LayoutManager layoutManager;
	private final ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>();

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LayoutManager layout) {
		layoutManager = layout;
		rebuild();
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		if (adapter != null)
			adapter.owner = this;
		rebuild();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void smoothScrollToPosition(int position) {
		if (position >= 0 && position < holders.size()) {
			View item = holders.get(position).itemView;
			item.requestRectangleOnScreen(new android.graphics.Rect(0, 0, item.getWidth(), item.getHeight()), false);
		}
	}

	@SuppressWarnings("unchecked")
	void rebuild() {
		removeAllViews();
		holders.clear();
		if (adapter == null || layoutManager == null)
			return;
		Context context = getContext();
		boolean vertical = layoutManager.orientation == LinearLayout.VERTICAL;
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		FrameLayout scroller = vertical ? new ScrollView(context) : new HorizontalScrollView(context);
		scroller.addView(list);
		addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int spans = layoutManager.getSpanCount();
		LinearLayout row = null;
		int used = spans;
		// This stub creates and binds every item up front and recycles none, unlike the library,
		// which creates views only for the items on screen and reuses them.
		for (int i = 0; i < adapter.getItemCount(); i++) {
			ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
			adapter.onBindViewHolder(holder, i);
			holders.add(holder);
			if (spans == 1) {
				list.addView(holder.itemView);
				continue;
			}
			int span = Math.min(spans, layoutManager.getSpanSize(i));
			if (used + span > spans) {
				row = new LinearLayout(context);
				row.setWeightSum(spans);
				list.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				used = 0;
			}
			FrameLayout cell = new FrameLayout(context);
			cell.addView(holder.itemView);
			row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, span));
			used += span;
		}
	}

	@SuppressWarnings("unchecked")
	void rebind(int position) {
		if (position >= 0 && position < holders.size())
			adapter.onBindViewHolder(holders.get(position), position);
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		RecyclerView owner;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return -1;
		}

		/** As in the library, the items are bound again on the next layout pass, not at once. */
		public final void notifyDataSetChanged() {
			if (owner != null)
				owner.post(owner::rebuild);
		}

		public final void notifyItemChanged(final int position) {
			if (owner != null)
				owner.post(() -> owner.rebind(position));
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class LayoutManager {
		int orientation = LinearLayout.VERTICAL;

		int getSpanCount() {
			return 1;
		}

		int getSpanSize(int position) {
			return 1;
		}
	}
}
