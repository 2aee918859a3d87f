// A small working replacement for the support library's LinearLayoutManager, which can't be had
// here: the stand-in RecyclerView always lays its rows out in a vertical list, as this asks.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public LinearLayoutManager(Context context) {
	}
}
