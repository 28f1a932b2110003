/*
 * Puts each screen into a chosen state, recreates it as a rotation does, and checks that the new
 * instance shows the same state: the VRE choice, the chosen collection and expanded group,
 * advanced search rows, loaded results and a finished download. Intents are built by hand with the
 * extras keys each screen reads, so a screen can be opened without going through the ones before
 * it.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class RotationTest extends AppTest {

	@Test
	public void choiceScreensKeepTheirState() throws Exception {
		String sid = signIn("alice", "wonderland");
		// Each extras key is the sending activity's class name plus a field name, here
		// MainActivity's sid and username.
		ActivityController<SelectVre> vre = Robolectric.buildActivity(SelectVre.class, new Intent()
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.sid", sid)
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username", "alice")).setup();
		// The adapter is not there at once, so the test waits for it before selecting the second
		// VRE.
		waitFor(() -> ((Spinner) vre.get().findViewById(R.id.vres)).getAdapter() != null);
		((Spinner) vre.get().findViewById(R.id.vres)).setSelection(1);
		// recreate destroys the activity and builds a new one from its saved state, as a
		// configuration change does. The new instance must still list both VREs and keep the
		// second one chosen.
		vre.recreate();
		Spinner vres = (Spinner) vre.get().findViewById(R.id.vres);
		assertEquals(2, vres.getAdapter().getCount());
		assertEquals(1, vres.getSelectedItemPosition());

		// The collections screen lists the collections of the session's VRE, so devVRE is set on
		// the server before that screen opens.
		LoginHandler.setVre(conf(), "alice", sid, "/gcube/devsec/devVRE");
		ActivityController<SelectCollections> collections = Robolectric.buildActivity(SelectCollections.class, new Intent()
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.sid", sid)
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.username", "alice")).setup();
		waitFor(() -> collections.get().listAdapter != null);
		CollectionsTest.tap(collections.get(), "Catalogue");
		collections.recreate();
		SelectCollections.MyExpandableListAdapter adapter = (SelectCollections.MyExpandableListAdapter) collections.get().listAdapter;
		assertEquals(List.of("catalogue"), adapter.getSelectedCollectionId());
		// getCollections returns a HashMap, so the group order is not fixed and the Archives index
		// is looked up rather than assumed.
		int archives = adapter.getGroup(0).equals("Archives") ? 0 : 1;
		assertTrue(((ExpandableListView) collections.get().findViewById(R.id.list)).isGroupExpanded(archives));

		// recreated while the collections load
		SelectCollections.collections = null;
		// A paused executor queues the async tasks, so the recreate below happens before the load
		// runs. runAll then finishes the load, and the recreated screen must still end up with an
		// adapter.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivityController<SelectCollections> loading = Robolectric.buildActivity(SelectCollections.class, collections.get().getIntent()).setup();
		loading.recreate();
		tasks.runAll();
		waitFor(() -> loading.get().listAdapter != null);
	}

	@Test
	public void searchScreensKeepTheirState() throws Exception {
		// On the advanced screen, the second ImageButton adds a row. The test then fills both
		// rows' terms and sets the second row's field to position 2.
		ActivityController<AdvancedSearch> advanced = Robolectric.buildActivity(AdvancedSearch.class,
				SearchTest.chosen("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.", "catalogue")).setup();
		View rows = advanced.get().findViewById(R.id.searchView);
		SearchTest.views(rows, ImageButton.class).get(1).performClick();
		SearchTest.views(rows, EditText.class).get(0).setText("tuna");
		SearchTest.views(rows, EditText.class).get(1).setText("2010");
		SearchTest.views(rows, Spinner.class).get(1).setSelection(2);
		advanced.recreate();
		List<EditText> terms = SearchTest.views(advanced.get().findViewById(R.id.searchView), EditText.class);
		assertEquals("tuna", terms.get(0).getText().toString());
		assertEquals("2010", terms.get(1).getText().toString());
		assertEquals(2, SearchTest.views(advanced.get().findViewById(R.id.searchView), Spinner.class).get(1).getSelectedItemPosition());

		// Quick results are keyed by the search terms extra; after recreate the three rows must be
		// rebuilt with the same text.
		ActivityController<QuickResults> results = Robolectric.buildActivity(QuickResults.class, new Intent()
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.quick.searchterms", "tuna")).setup();
		waitFor(() -> ((LinearLayout) results.get().findViewById(R.id.ResultsView)).getChildCount() == 3);
		results.recreate();
		LinearLayout list = (LinearLayout) results.get().findViewById(R.id.ResultsView);
		assertEquals(3, list.getChildCount());
		assertEquals(List.of("Title : ", "Tuna stocks report", "Author : ", "Nikos Kallis"), texts(list.getChildAt(0)));
	}

	@Test
	public void aSavedFileStaysSavedOnRotation() throws Exception {
		// Saving to the Downloads folder needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DetailedResult details = ContentTest.details("cat-2");
		click(details, R.id.viewButton);
		waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		// The intent that the view button started is built into a controller, so that the Save
		// screen can be recreated later.
		ActivityController<Save> save = Robolectric.buildActivity(Save.class, shadowOf(details).getNextStartedActivity()).setup();
		click(save.get(), R.id.startBtn);
		// The button text changing to openSavedFile marks the save as done; only then is the
		// screen recreated.
		waitFor(() -> ((Button) save.get().findViewById(R.id.startBtn)).getText().toString().equals(save.get().getString(R.string.openSavedFile)));
		save.recreate();
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sardine-data.zip");
		assertEquals("File saved at location: " + file, ((TextView) save.get().findViewById(R.id.messageBox)).getText().toString());
		assertEquals(save.get().getString(R.string.openSavedFile), ((Button) save.get().findViewById(R.id.startBtn)).getText().toString());
		// A second click opens the saved file with ACTION_VIEW, its file URI and the zip mime
		// type.
		click(save.get(), R.id.startBtn);
		Intent open = shadowOf(save.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
		assertEquals("application/zip", open.getType());
	}
}
