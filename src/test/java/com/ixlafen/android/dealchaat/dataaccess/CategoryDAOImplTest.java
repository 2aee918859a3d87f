/*
 * Reads categories through CategoryDAOImpl, using the application context, and checks their
 * counts, ids, order and names, plus a lookup that finds nothing.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixlafen.android.dealchaat.models.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The category lookups, read from the shipped "dealslocator" asset through DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDAOImplTest {

	@Test
	public void categoryLookupsReadTheShippedDatabase() {
		CategoryDAO dao = new CategoryDAOImpl(RuntimeEnvironment.getApplication());

		ArrayList<Category> top = dao.getAllCategory();
		assertEquals(8, top.size());
		// The top-level categories come back ordered by id, from 1 to 8.
		for (int i = 0; i < 8; i++)
			assertEquals(i + 1, top.get(i).getCategoryId());

		ArrayList<Category> subs = dao.getAllSubCategoryByCatID(1);
		assertEquals(3, subs.size());
		assertEquals("Bakeries", subs.get(0).getCategoryName());
		// Sub-categories of category 1 start with "Bakeries" and end with "Others".
		assertEquals("Others", subs.get(subs.size() - 1).getCategoryName());

		assertEquals("Shopping", dao.getCategoryById(3).getCategoryName());
		// An id with no row yields null rather than throwing.
		assertNull(dao.getCategoryById(99));
	}
}
