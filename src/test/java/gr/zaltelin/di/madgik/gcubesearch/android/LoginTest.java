/*
 * Tests MainActivity's login. Blank and wrong credentials are refused and no session is created. A
 * login with remember-me and auto-login reaches SelectVre, logs in again by itself on the next
 * start, and after logout only prefills the username. Clearing MainActivity's statics together
 * with Prefs.resetSettings simulates a new start of the app.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTest {

	@Test
	public void blankOrWrongCredentialsAreRefused() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		// Empty fields are checked locally, before any request is made.
		click(main, R.id.loginButton);
		assertEquals(main.getString(R.string.blankCreds), alert());
		ok();

		type(main, R.id.username, "alice");
		type(main, R.id.password, "rabbit");
		click(main, R.id.loginButton);
		assertEquals("Wrong username or password, or your session has expired.", alert());
		// A refused login leaves no session and starts no next screen.
		assertNull(MainActivity.sid);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void loginIsRememberedLogsInAtTheNextStartAndLogsOut() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		type(main, R.id.username, "alice");
		type(main, R.id.password, "wonderland");
		((CheckBox) main.findViewById(R.id.rememberMe)).setChecked(true);
		((CheckBox) main.findViewById(R.id.autoLogin)).setChecked(true);
		// Both boxes are checked, so the credentials and the auto-login setting are kept on
		// success.
		click(main, R.id.loginButton);
		SelectVre vre = next(main, SelectVre.class);
		assertEquals("Welcome alice", ((TextView) vre.findViewById(R.id.welcomeView)).getText().toString());
		assertNotNull(SelectVre.sid);

		// the next start of the app logs in by itself
		MainActivity.sid = null;
		MainActivity.username = null;
		Prefs.resetSettings();
		// Kept as a controller so the same screen can be paused and resumed after it moves on.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		next(again.get(), SelectVre.class);

		// back on the login screen, logged in
		again.pause().resume();
		assertEquals(View.GONE, again.get().findViewById(R.id.loginButton).getVisibility());
		assertEquals("Logged in as alice", ((TextView) again.get().findViewById(R.id.loggedin)).getText().toString());
		click(again.get(), R.id.logoutButton);
		// Logout finishes the screen and clears the session id.
		assertTrue(again.get().isFinishing());
		assertNull(MainActivity.sid);

		// remembered, but no longer logged in by itself
		Prefs.resetSettings();
		// The username is remembered, but logout turned auto-login off, so no next screen starts.
		MainActivity last = start(MainActivity.class, new Intent());
		assertEquals("alice", ((TextView) last.findViewById(R.id.username)).getText().toString());
		assertFalse(((CheckBox) last.findViewById(R.id.autoLogin)).isChecked());
		assertNull(shadowOf(last).getNextStartedActivity());
	}
}
