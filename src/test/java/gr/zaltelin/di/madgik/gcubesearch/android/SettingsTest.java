/*
 * Checks the settings screen's summaries and its reset, and that searches read the number of
 * results and the https switch from the default shared preferences. The second test binds a bare
 * socket as the servlet to see the first byte a request sends.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {
	/**
	 * The first byte of a TLS record is its content type, and 0x16 (22) marks a handshake record,
	 * which is how a client's hello opens a connection.
	 */
	private static final int TLS_HANDSHAKE = 0x16;

	@Test
	public void settingsShowTheirValuesAndResetRestoresTheDefaults() throws Exception {
		ShowSettingsActivity settings = start(ShowSettingsActivity.class, new Intent());
		assertEquals("127.0.0.1", settings.findPreference("host").getSummary());
		assertEquals(String.valueOf(server.port()), settings.findPreference("port").getSummary());
		assertEquals("10", settings.findPreference("numRes").getSummary());
		Preference numRes = settings.findPreference("numRes");
		// The change listener is called by hand, as the preference screen would call it; the
		// summary then shows the new value.
		numRes.getOnPreferenceChangeListener().onPreferenceChange(numRes, "25");
		assertEquals("25", numRes.getSummary());

		Preference reset = settings.findPreference("reset");
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		assertEquals("Do you really want to reset?", alert());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm button; the screen then
		// finishes and starts itself again.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		ShowSettingsActivity restarted = next(settings, ShowSettingsActivity.class);
		// After reset the stored host and port are back to their defaults, localhost and 8888.
		assertEquals("localhost", ((EditTextPreference) restarted.findPreference("host")).getText());
		assertEquals("8888", restarted.findPreference("port").getSummary());
	}

	@Test
	public void requestsUseTheNumberOfResultsAndTheProtocol() throws Exception {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With numRes at 1, the tuna search that gives three rows elsewhere shows only one.
		preferences.edit().putString("numRes", "1").commit();
		Intent tuna = new Intent().putExtra("gr.zaltelin.di.madgik.gcubesearch.android.quick.searchterms", "tuna");
		QuickResults results = start(QuickResults.class, tuna);
		waitFor(() -> ((LinearLayout) results.findViewById(R.id.ResultsView)).getChildCount() == 1);

		// with https the request opens with a TLS handshake
		QuickResults.allResults = null;
		// allResults was cleared just above, so the second screen must send a new request. The
		// socket binds a free loopback port with a backlog of 1, and 10-second timeouts on accept
		// and read keep a missing request from hanging the test.
		try (ServerSocket servlet = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			servlet.setSoTimeout(10000);
			preferences.edit().putBoolean("https_enable", true).putString("port", String.valueOf(servlet.getLocalPort())).commit();
			start(QuickResults.class, tuna);
			try (Socket request = servlet.accept()) {
				request.setSoTimeout(10000);
				// Only the first byte is read and no TLS reply comes back, so the request fails
				// and the screen shows the unreachable alert.
				assertEquals(TLS_HANDSHAKE, request.getInputStream().read());
			}
		}
		assertEquals("The search service could not be reached. Please check the settings.", alert());
	}
}
