/*
 * Drives the signed-in search screens: simple search with its results, icons and details, and the
 * advanced screen's rows, alerts and search. chosen builds the intent that the collections screen
 * would send, and views collects widgets by type in layout order, which the tests then index into.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.SearchHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SearchTest extends AppTest {

	/**
	 * Walks depth-first, parent before children, so indexes follow the layout order; the root
	 * itself is included when it has the type.
	 */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> views = new ArrayList<T>();
		if (type.isInstance(root))
			views.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return views;
	}

	/** The intent that SelectCollections sends for bob's chosen collections of devVRE. */
	static Intent chosen(String prefix, String... collections) throws Exception {
		String sid = signIn("bob", "builder");
		// The VRE is set on the server before getSearchStatus, so the status describes devVRE's
		// collections.
		LoginHandler.setVre(conf(), "bob", sid, "/gcube/devsec/devVRE");
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList(collections));
		// Every key is the prefix plus a name, so one helper fits whichever screen the prefix
		// names.
		return new Intent().putExtra(prefix + "sid", sid).putExtra(prefix + "username", "bob")
				.putStringArrayListExtra(prefix + "collectionsid", ids)
				.putExtra(prefix + "searchStatus", SearchHandler.getSearchStatus(conf(), ids, "bob", sid));
	}

	@Test
	public void simpleSearchListsResultsWithIconsAndLeadsToAdvanced() throws Exception {
		SimpleSearch search = start(SimpleSearch.class,
				chosen("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.", "reports", "images"));
		type(search, R.id.search_terms, "maria");
		click(search, R.id.searchButton);
		Results results = next(search, Results.class);
		LinearLayout list = (LinearLayout) results.findViewById(R.id.ResultsView);
		// The second icon is waited on together with the count before the first icon is read.
		waitFor(() -> list.getChildCount() == 2 && icon(results.images[1]) == R.drawable.png);
		assertEquals(R.drawable.txt, icon(results.images[0]));
		assertEquals(Arrays.asList("Title : ", "Coral reef photo", "Author : ", "Maria Pappa"), texts(list.getChildAt(1)));

		// Tapping the second result passes bob and its uri img-1 to the details screen, which
		// keeps them in static fields.
		list.getChildAt(1).performClick();
		next(results, DetailedResult.class);
		assertEquals("bob", DetailedResult.username);
		assertEquals("img-1", DetailedResult.objectURI);

		click(search, R.id.advancedButton);
		AdvancedSearch advanced = next(search, AdvancedSearch.class);
		assertEquals(3, ((Spinner) views(advanced.findViewById(R.id.searchView), Spinner.class).get(0)).getAdapter().getCount());
	}

	@Test
	public void advancedSearchRowsAddRemoveAndSearch() throws Exception {
		AdvancedSearch search = start(AdvancedSearch.class,
				chosen("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.", "catalogue"));
		View rows = search.findViewById(R.id.searchView);
		click(search, R.id.searchButton);
		assertEquals(search.getString(R.string.noTerms), alert());
		ok();

		// Each row holds two ImageButtons, remove then add, so with one row they sit at indexes 0
		// and 1; removing the only row gives an alert.
		List<ImageButton> buttons = views(rows, ImageButton.class);
		buttons.get(0).performClick();
		assertEquals("Cannot remove last criterion", alert());
		ok();
		buttons.get(1).performClick();
		buttons = views(rows, ImageButton.class);
		// After an add, the earlier row's add button is hidden and only the last row's add button
		// shows.
		assertEquals(View.INVISIBLE, buttons.get(1).getVisibility());
		assertEquals(View.VISIBLE, buttons.get(3).getVisibility());
		// Adds a third row, then removes the second; two rows remain and the last row's add button
		// is visible again.
		buttons.get(3).performClick();
		buttons.get(2).performClick();
		assertEquals(2, ((ViewGroup) rows).getChildCount());
		assertEquals(View.VISIBLE, views(rows, ImageButton.class).get(3).getVisibility());

		List<EditText> terms = views(rows, EditText.class);
		List<Spinner> fields = views(rows, Spinner.class);
		// The first row searches " tuna " with its default field; the second searches "2010" in
		// the field at position 2.
		terms.get(0).setText(" tuna ");
		terms.get(1).setText("2010");
		fields.get(1).setSelection(2);
		click(search, R.id.searchButton);
		Results results = next(search, Results.class);
		// An advanced search sends criteria rather than terms, so the static searchterms of
		// Results stays null.
		assertNull(Results.searchterms);
		LinearLayout list = (LinearLayout) results.findViewById(R.id.ResultsView);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(Arrays.asList("Title : ", "Tuna catch data", "Year : ", "2010"), texts(list.getChildAt(0)));
	}
}
