// Stand-in for the android.support library's GridLayoutManager (not served by Maven Central):
// rows of spanCount columns; an item may take several spans.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
	private final int spanCount;
	private SpanSizeLookup spanSizeLookup;

	public GridLayoutManager(Context context, int spanCount) {
		// A span count below 1 is kept; the library throws.
		this.spanCount = spanCount;
	}

	@Override
	public int getSpanCount() {
		return spanCount;
	}

	public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
		this.spanSizeLookup = spanSizeLookup;
	}

	@Override
	int getSpanSize(int position) {
		return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position);
	}

	public abstract static class SpanSizeLookup {
		public abstract int getSpanSize(int position);
	}
}
