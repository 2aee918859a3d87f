/*
 * Opens the image viewer with three paths, one of them empty, and a start position and caption. It
 * checks that the pager has a page for every entry, starts on the chosen one, shows the caption,
 * and that the cancel button finishes the activity.
 */
package com.ixlafen.android.dealchaat;

import static com.ixlafen.android.dealchaat.HomeViewActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShowImageTest {

	@Test
	public void pagesThroughTheImagesFromTheChosenOneWithItsCaption() {
		// start() returns the server's base URL, which the image paths are built on.
		String server = BackendServer.start();
		Intent intent = new Intent().putExtra("pathArray", new String[] { server + "/images/food.png", "", server + "/images/bars.png" })
				.putExtra("position", 2).putExtra("caption", "Buy one pizza");
		ShowImage activity = Robolectric.buildActivity(ShowImage.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The empty middle path still counts as a page, so three entries give three pages.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Buy one pizza", text(activity.findViewById(R.id.txtCaption)));
		activity.findViewById(R.id.imageview_cancel_imageviewer).performClick();
		assertTrue(activity.isFinishing());
	}
}
