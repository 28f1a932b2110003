/*
 * Opens the VRE screen for alice and checks that her two VREs are listed by short name. Confirming
 * the second one must lead to its collections, a single Species group.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Test;

public class VreTest extends AppTest {

	@Test
	public void vresAreListedByShortNameAndTheConfirmedOneGivesTheCollections() throws Exception {
		Intent intent = new Intent()
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.sid", signIn("alice", "wonderland"))
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username", "alice");
		SelectVre vre = start(SelectVre.class, intent);
		Spinner vres = (Spinner) vre.findViewById(R.id.vres);
		waitFor(() -> vres.getAdapter() != null);
		assertEquals(2, vres.getAdapter().getCount());
		// Full paths such as /gcube/devsec/devVRE are listed without their first segment.
		assertEquals("devsec/devVRE", vres.getAdapter().getItem(0));
		assertEquals("devNext/NextVRE", vres.getAdapter().getItem(1));

		vres.setSelection(1);
		click(vre, R.id.confirmButton);
		SelectCollections collections = next(vre, SelectCollections.class);
		ExpandableListView list = (ExpandableListView) collections.findViewById(R.id.list);
		waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Species", list.getExpandableListAdapter().getGroup(0));
	}
}
