/*
 * Exercises the start screen, which needs no sign-in: its launcher entry and credits toast, its
 * menu items, and quick searches whose results and detail screens show fields and mime-type icons.
 * The tests reach the results through launch and quickSearch, which type and click as a user would
 * and then take the activity that was started next.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QuickSearchTest extends AppTest {

	/**
	 * Checks first that QuickSearch is the activity the package's launcher intent resolves to,
	 * then starts it with that same intent.
	 */
	private static QuickSearch launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match; with no launcher activity the list is empty and get
		// throws, which fails the test.
		assertEquals(QuickSearch.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name);
		return start(QuickSearch.class, main);
	}

	/** The results of a quick search for terms, from the start screen. */
	private static QuickResults quickSearch(String terms) throws Exception {
		QuickSearch search = launch();
		type(search, R.id.search_terms, terms);
		click(search, R.id.searchButton);
		return next(search, QuickResults.class);
	}

	@Test
	public void startShowsCreditsLeadsToLoginAndOpensSettings() throws Exception {
		QuickSearch search = launch();
		assertEquals(search.getString(R.string.credits), ShadowToast.getTextOfLatestToast());

		click(search, R.id.loginButton);
		MainActivity main = next(search, MainActivity.class);
		click(main, R.id.backButton);
		assertTrue(main.isFinishing());

		shadowOf(search).clickMenuItem(R.id.menu_settings);
		next(search, ShowSettingsActivity.class);
	}

	@Test
	public void aboutShowsTheAboutText() throws Exception {
		QuickSearch search = launch();
		shadowOf(search).clickMenuItem(R.id.menu_about);
		assertTrue(alert().startsWith("Search\nSearches the collections"));
	}

	@Test
	public void quickSearchListsResultsWithTheirIcons() throws Exception {
		// The padded term must still yield the three tuna results checked below.
		QuickResults results = quickSearch("  tuna ");
		LinearLayout list = (LinearLayout) results.findViewById(R.id.ResultsView);
		// Both the row count and the last row's icon are waited on before the other two icons are
		// read.
		waitFor(() -> list.getChildCount() == 3 && icon(results.images[2]) == R.drawable.txt);
		assertEquals(Arrays.asList("Title : ", "Tuna stocks report", "Author : ", "Nikos Kallis"), texts(list.getChildAt(0)));
		assertEquals(R.drawable.pdf, icon(results.images[0]));
		assertEquals(R.drawable.zip, icon(results.images[1]));
	}

	@Test
	public void quickSearchWithoutTermsOrResultsSaysSo() throws Exception {
		QuickSearch search = launch();
		// With no terms the screen shows the noTerms alert and starts no activity.
		click(search, R.id.searchButton);
		assertEquals(search.getString(R.string.noTerms), alert());
		assertNull(shadowOf(search).getNextStartedActivity());

		QuickResults results = quickSearch("unicorn");
		// An unmatched term still opens the results screen, which shows this alert and finishes
		// once ok dismisses it.
		assertEquals("No results were found.", alert());
		ok();
		assertTrue(results.isFinishing());
	}

	@Test
	public void tappingAResultShowsAllItsFieldsAndIcon() throws Exception {
		QuickResults results = quickSearch("fishery");
		LinearLayout list = (LinearLayout) results.findViewById(R.id.ResultsView);
		waitFor(() -> list.getChildCount() == 1);

		// Tapping a row opens its details; the icon is read from a static field of DetailedResult,
		// so it is waited on separately before the fields are compared.
		list.getChildAt(0).performClick();
		DetailedResult details = next(results, DetailedResult.class);
		waitFor(() -> icon(DetailedResult.image) == R.drawable.txt);
		assertEquals(Arrays.asList("Title : ", "Fishery meeting minutes", "Author : ", "Maria Pappa", "Year : ", "2011"),
				texts(details.findViewById(R.id.DetailsView)));
	}
}
