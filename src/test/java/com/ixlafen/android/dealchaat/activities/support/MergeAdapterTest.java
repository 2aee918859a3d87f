/*
 * Builds a MergeAdapter from three ArrayAdapters, the middle one empty, and checks how it maps
 * positions to pieces. Rows follow the pieces in the order they were added. View types are offset
 * by the types of the earlier pieces. A change in a piece reaches observers that are registered on
 * the merge.
 */
package com.ixlafen.android.dealchaat.activities.support;

import static org.junit.Assert.assertEquals;

import android.R;
import android.content.Context;
import android.database.DataSetObserver;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The deals list's adapter: rows of the pieces in order, and their changes passed on. */
@RunWith(RobolectricTestRunner.class)
public class MergeAdapterTest {

	@Test
	public void rowsFollowThePiecesAndTheirChanges() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayAdapter<String> deals = new ArrayAdapter<String>(context, R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("deal 1", "deal 2")));
		ArrayAdapter<String> title = new ArrayAdapter<String>(context, R.layout.simple_list_item_1,
				new ArrayList<String>());
		ArrayAdapter<String> places = new ArrayAdapter<String>(context, R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("place 1")));
		MergeAdapter merge = new MergeAdapter();
		merge.addAdapter(deals);
		merge.addAdapter(title);
		merge.addAdapter(places);
		// A one-element array, so the anonymous observer can increment a counter that the test
		// reads.
		final int[] changes = { 0 };
		merge.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});

		// The count is 2 + 0 + 1. The empty title adds no row, so position 2 falls in the third
		// piece.
		assertEquals(3, merge.getCount());
		assertEquals("deal 2", merge.getItem(1));
		assertEquals("place 1", merge.getItem(2));
		assertEquals(3, merge.getViewTypeCount());
		// Each ArrayAdapter has one view type, offset by the pieces before it. Row 2 lies in the
		// third piece, so 1 + 1 + 0 = 2.
		assertEquals(2, merge.getItemViewType(2));

		// Adding to the middle piece must notify once and push "place 1" down from row 2 to row 3.
		title.add("All places around me");
		assertEquals(1, changes[0]);
		assertEquals("All places around me", merge.getItem(2));
		assertEquals("place 1", merge.getItem(3));
	}
}
