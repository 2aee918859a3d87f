package com.ixlafen.android.dealchaat.widgets;

import android.widget.TextView;

/**
* Use this interface to implement custom, scrollable tabs.
*/
public interface SwipeyTabsAdapter {

	/**
	 * Returns the number of tabs.
	 * @return The number of the created tabs.
	 */
	int getCount();

	/**
	 * Creates the header tab at the given position.
	 *
	 * @param position
	 *            The position of the tab. 0 indexed.
	 * @param parent
	 *            The tabs container.
	 * @return The tab view.
	 */
	TextView getTab(int position, SwipeyTabs parent);
}
