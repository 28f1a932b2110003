/*
 * Tests how failures reach the user. No network, refused or bad requests, missing objects and an
 * unreachable server each show ConnectivityService's message on the screen that made the request,
 * and only some of them close that screen. It also checks that every code the app uses maps to its
 * own message, distinct from the default text for unknown codes.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ErrorsTest extends AppTest {

	/**
	 * The extras SelectVre passes to SelectCollections, with the given session id and user alice.
	 */
	private static Intent collectionsFor(String sid) {
		return new Intent().putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.sid", sid)
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.username", "alice");
	}

	@Test
	public void offlineScreensSayNoNetworkAndAskNothing() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, isOnline is false, so the login stops before any request is
		// made.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = start(MainActivity.class, new Intent());
		type(main, R.id.username, "alice");
		type(main, R.id.password, "wonderland");
		click(main, R.id.loginButton);
		assertEquals("No network connection. Please connect and try again.", alert());
		ok();
		// The offline alert uses close false, so the login screen stays open and no session is
		// set.
		assertFalse(main.isFinishing());
		assertNull(MainActivity.sid);
	}

	@Test
	public void serverFailuresShowTheirMessageOnTheScreenThatAsked() throws Exception {
		int closedPort;
		// Binding and then closing a socket yields a local port that nothing listens on, so
		// connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		// The server does not know this session id. The unauthorized error closes the screen after
		// OK.
		SelectCollections refused = start(SelectCollections.class, collectionsFor("expired"));
		assertEquals("Wrong username or password, or your session has expired.", alert());
		ok();
		assertTrue(refused.isFinishing());

		SelectCollections.collections = null;
		// A valid session that has no VRE set. The server's answer surfaces as the bad request
		// message.
		start(SelectCollections.class, collectionsFor(signIn("alice", "wonderland")));
		assertEquals("The search service could not understand the request.", alert());
		ok();

		// The controller is kept so the screen can be paused and resumed afterwards.
		ActivityController<DetailedResult> failed = Robolectric.buildActivity(DetailedResult.class, ContentTest.detailsOf("no-such-object")).setup();
		DetailedResult details = failed.get();
		click(details, R.id.viewButton);
		assertEquals("The requested item was not found.", alert());
		ok();
		assertFalse(details.isFinishing());
		// After a pause and resume, the details view must still hold exactly one child.
		failed.pause().resume();
		assertEquals(1, ((LinearLayout) details.findViewById(R.id.DetailsView)).getChildCount());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("port", String.valueOf(closedPort)).commit();
		start(QuickResults.class, new Intent().putExtra("gr.zaltelin.di.madgik.gcubesearch.android.quick.searchterms", "tuna"));
		assertEquals("The search service could not be reached. Please check the settings.", alert());
	}

	@Test
	public void aRefusedSearchStatusShowsItsErrorAndNothingElse() throws Exception {
		SelectCollections screen = CollectionsTest.collections();
		CollectionsTest.tap(screen, "Reports");
		// Ends the session while the screen still holds it, so the status request is refused.
		LoginHandler.signOut(conf(), SelectCollections.sid);
		click(screen, R.id.searchButton);
		// Waits for the status task itself, because its alert may come after the click returns.
		waitFor(() -> screen.getSearchStatusThread.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("Wrong username or password, or your session has expired.", alert());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void everyCodeInUseHasItsOwnMessage() throws Exception {
		QuickSearch screen = start(QuickSearch.class, new Intent());
		Set<String> messages = new HashSet<String>();
		// Covers every code getMessage handles, named or literal. These 13 codes must give 13
		// different texts.
		for (int code : new int[] { 1, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 17, 20 }) {
			ConnectivityService.showError(code, screen, false);
			messages.add(alert());
			ok();
		}
		// 99 has no case and gets the default text, which must differ from all the others.
		ConnectivityService.showError(99, screen, false);
		String unknown = alert();
		assertEquals(13, messages.size());
		assertFalse(messages.contains(unknown));
	}
}
