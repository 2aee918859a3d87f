/*
 * Maps each flat list position to a piece and a position inside it by walking the pieces in order
 * and subtracting their sizes; every per-row call goes through locate. View types are shifted by
 * the type counts of earlier pieces so types from different pieces do not collide.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Shows several adapters one after another in one list, in the order they were added. A change
 * reported by any of them is reported by this adapter too.
 */
public class MergeAdapter extends BaseAdapter {
	private final ArrayList<ListAdapter> pieces = new ArrayList<ListAdapter>();

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		// The merged count and positions depend on every piece, so a change in one piece is passed
		// on as a change of the whole list.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** Returns {index of the piece holding position, position within that piece}. */
	private int[] locate(int position) {
		for (int i = 0; i < pieces.size(); i++) {
			int size = pieces.get(i).getCount();
			// With pieces of 3 and 5 rows, position 4 fails 4 < 3, drops to 1, and maps to {1, 1}.
			if (position < size)
				return new int[] { i, position };
			position -= size;
		}
		// Reached when position is at least getCount().
		throw new IndexOutOfBoundsException("no row " + position);
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter piece : pieces)
			total += piece.getCount();
		return total;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : pieces)
			total += piece.getViewTypeCount();
		// Returns at least 1, because ListView requires one view type even when no pieces are
		// added.
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		int type = pieces.get(at[0]).getItemViewType(at[1]);
		// Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted.
		if (type < 0)
			return type;
		for (int i = 0; i < at[0]; i++)
			type += pieces.get(i).getViewTypeCount();
		return type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).isEnabled(at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return pieces.get(at[0]).getView(at[1], convertView, parent);
	}
}
