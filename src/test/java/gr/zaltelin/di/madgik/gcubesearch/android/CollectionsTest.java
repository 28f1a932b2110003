/*
 * Tests SelectCollections. A tap toggles a collection, a search with no selection is refused, and
 * a search goes to SimpleSearch, AdvancedSearch or an error depending on the search status the
 * server returns for the chosen collections. collections() signs in and sets the VRE directly
 * through the library, then starts the screen with the extras SelectVre would send and waits for
 * the adapter. tap finds a collection by name across all groups.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CollectionsTest extends AppTest {

	/** SelectCollections as SelectVre starts it, for alice in devVRE, once the groups show. */
	static SelectCollections collections() throws Exception {
		// The session is created and its VRE set before the screen starts, because the screen
		// loads collections for that session at once.
		String sid = signIn("alice", "wonderland");
		LoginHandler.setVre(conf(), "alice", sid, "/gcube/devsec/devVRE");
		SelectCollections screen = start(SelectCollections.class, new Intent()
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.sid", sid)
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.username", "alice"));
		// The adapter appears only after the load task posts its result, so its presence shows
		// that the groups are loaded.
		waitFor(() -> ((ExpandableListView) screen.findViewById(R.id.list)).getExpandableListAdapter() != null);
		return screen;
	}

	/** Taps the collection: expands its group and clicks its row in the list. */
	static View tap(SelectCollections screen, String collection) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Searches every group. The first child equal to the name wins, and a missing name fails
		// the test.
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (adapter.getChild(g, c).equals(collection)) {
					list.expandGroup(g);
					// Builds the row view through the adapter so its background can be inspected
					// after the click.
					View row = adapter.getChildView(g, c, false, null, list);
					screen.onChildClick(list, row, g, c, 0);
					return row;
				}
		throw new AssertionError(collection);
	}

	@Test
	public void aTapSelectsOrClearsACollection() throws Exception {
		SelectCollections screen = collections();
		View row = tap(screen, "Reports");
		assertEquals(R.drawable.collectselected, shadowOf(row.getBackground()).getCreatedFromResId());
		// A second click on the same row clears the selection. It passes group 0, child 0 as
		// Reports' position.
		screen.onChildClick((ExpandableListView) screen.findViewById(R.id.list), row, 0, 0, 0);
		assertEquals(R.drawable.collect, shadowOf(row.getBackground()).getCreatedFromResId());

		click(screen, R.id.searchButton);
		assertEquals(screen.getString(R.string.no_collection_selected), alert());
		// No screen is started when the selection is empty.
		assertNull(shadowOf(screen).getNextStartedActivity());
		ok();

		// a search before the collections have loaded
		SelectCollections.collections = null;
		// The paused executor keeps the new screen's load task from running, so the click happens
		// while collections is still null.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		SelectCollections loading = start(SelectCollections.class, screen.getIntent());
		click(loading, R.id.searchButton);
		assertEquals(screen.getString(R.string.no_collection_selected), alert());
	}

	@Test
	public void searchGoesWhereTheSearchStatusLeads() throws Exception {
		SelectCollections screen = collections();
		tap(screen, "Reports");
		click(screen, R.id.searchButton);
		SimpleSearch simple = next(screen, SimpleSearch.class);
		// Only Reports is selected, so only its id is passed on. Its status supports full text,
		// which leads to SimpleSearch.
		assertEquals(Arrays.asList("reports"), SimpleSearch.collectionsid);
		assertTrue(SimpleSearch.searchStatus.isFullTextSupported());
		assertEquals("alice", SimpleSearch.username);

		tap(screen, "Reports");
		tap(screen, "Catalogue");
		click(screen, R.id.searchButton);
		// With Reports cleared and Catalogue selected, the status leads to AdvancedSearch, which
		// offers Catalogue's fields.
		AdvancedSearch advanced = next(screen, AdvancedSearch.class);
		assertEquals("Search is not available for the selected collections", alert());
		Spinner field = (Spinner) SearchTest.views(advanced.findViewById(R.id.searchView), Spinner.class).get(0);
		assertEquals(Arrays.asList("Any", "Title", "Year"), Arrays.asList(field.getAdapter().getItem(0),
				field.getAdapter().getItem(1), field.getAdapter().getItem(2)));

		tap(screen, "Catalogue");
		tap(screen, "Scans");
		click(screen, R.id.searchButton);
		// Scans alone gives no usable status. Waiting for a null searchStatus shows the status
		// task has run before the message is read.
		waitFor(() -> SelectCollections.searchStatus == null);
		assertEquals(screen.getString(R.string.SearchNotAvailable), alert());
	}
}
