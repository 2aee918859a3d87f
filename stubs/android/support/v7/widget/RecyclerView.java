// A small working replacement for the support library's RecyclerView, which can't be had here:
// a vertical ScrollView holding a LinearLayout with one row per adapter item. Every change of
// the data (setAdapter, notifyDataSetChanged) creates and binds all rows again, in order from
// position 0; item decorations become row margins. Rows are not recycled.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

	private final LinearLayout rows;
	private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
	private final State state = new State();
	private Adapter<?> adapter;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(Adapter<?> newAdapter) {
		if (adapter != null) {
			adapter.attached.remove(this);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.attached.add(this);
		}
		rebuild();
	}

	public void setLayoutManager(LayoutManager layoutManager) {
	}

	public void setHasFixedSize(boolean hasFixedSize) {
	}

	public void setItemAnimator(ItemAnimator animator) {
	}

	public void addItemDecoration(ItemDecoration decoration) {
		decorations.add(decoration);
		rebuild();
	}

	/** Scrolls vertically only; returns whether a fling started. */
	public boolean fling(int velocityX, int velocityY) {
		// Any velocity that is not zero flings here. The support library ignores velocities below
		// its minimum fling velocity and can also fling horizontally.
		if (velocityY != 0) {
			fling(velocityY);
		}
		return velocityY != 0;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	void rebuild() {
		rows.removeAllViews();
		if (adapter == null) {
			return;
		}
		Adapter raw = adapter;
		for (int i = 0; i < raw.getItemCount(); i++) {
			// Always view type 0; the support library asks the adapter's getItemViewType for each
			// position.
			ViewHolder holder = raw.onCreateViewHolder(this, 0);
			holder.position = i;
			raw.onBindViewHolder(holder, i);
			ViewGroup.LayoutParams given = holder.itemView.getLayoutParams();
			LinearLayout.LayoutParams params = given instanceof MarginLayoutParams
					? new LinearLayout.LayoutParams((MarginLayoutParams) given)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			for (ItemDecoration decoration : decorations) {
				Rect offsets = new Rect();
				decoration.getItemOffsets(offsets, holder.itemView, this, state);
				params.setMargins(params.leftMargin + offsets.left, params.topMargin + offsets.top,
						params.rightMargin + offsets.right, params.bottomMargin + offsets.bottom);
			}
			rows.addView(holder.itemView, params);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		final List<RecyclerView> attached = new ArrayList<RecyclerView>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		/** Creates and binds the rows of every RecyclerView showing this adapter again. */
		public final void notifyDataSetChanged() {
			for (RecyclerView view : new ArrayList<RecyclerView>(attached)) {
				view.rebuild();
			}
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;
		int position = -1;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		/** The adapter position this holder was last bound to. */
		public final int getPosition() {
			return position;
		}
	}

	public abstract static class LayoutManager {
	}

	public abstract static class ItemAnimator {
	}

	/** Passed to item decorations; holds nothing here. */
	public static class State {
	}

	public abstract static class ItemDecoration {
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
		}
	}
}
