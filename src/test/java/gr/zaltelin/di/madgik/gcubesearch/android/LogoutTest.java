/*
 * Signs alice in through the login screen, logs out from the VRE screen's menu, and checks three
 * things: both screens finish, the static session id is cleared, and the server then refuses the
 * old session.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;

import org.junit.Test;

public class LogoutTest extends AppTest {

	/**
	 * Returns true once the server answers the old sid with UnauthorizedException. Any other
	 * exception becomes an AssertionError, so a failure fails the test rather than counting as a
	 * refusal.
	 */
	private static boolean refused(String sid) {
		try {
			LoginHandler.getVres(conf(), "alice", sid);
			return false;
		} catch (UnauthorizedException e) {
			return true;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void logoutFromTheMenuClosesTheScreensAndEndsTheSession() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		type(main, R.id.username, "alice");
		type(main, R.id.password, "wonderland");
		click(main, R.id.loginButton);
		SelectVre vre = next(main, SelectVre.class);
		// The sid is kept before logging out so the old session can still be checked against the
		// server afterwards.
		String sid = SelectVre.sid;

		shadowOf(vre).clickMenuItem(R.id.menu_logout);
		assertTrue(vre.isFinishing());
		assertTrue(main.isFinishing());
		assertNull(MainActivity.sid);
		waitFor(() -> refused(sid));
	}
}
