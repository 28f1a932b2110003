/*
 * Shared base for the Robolectric tests. It starts one SearchServer per test class on a free port,
 * resets the app's static state before each test, and provides helpers that drive screens and read
 * their output. A test typically starts a screen, acts on it with type and click, then uses
 * waitFor, next or alert while AsyncTask background threads finish and the main looper is pumped.
 * The statics cleared in freshApp carry state across screens; without the reset, one test's
 * session, lists or screens would leak into the next.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import searchserver.SearchServer;

/** The servlet stand-in on a free port, the app's settings pointing at it, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Shared by all tests of a subclass. It is created once per class and stopped after the class.
	 */
	static SearchServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which is read later through server.port().
		server = new SearchServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The app's static state as a new process has it, and the settings naming the stand-in. */
	@Before
	public void freshApp() {
		MainActivity.sid = null;
		MainActivity.username = null;
		Prefs.resetSettings();
		QuickSearch.searchterms = null;
		QuickResults.allResults = null;
		QuickResults.setImagesThread = null;
		Results.allResults = null;
		Results.setImagesThread = null;
		SelectVre.list_vres = new ArrayList<String>();
		SelectCollections.collections = null;
		SimpleSearch.searchterms = null;
		DetailedResult.mimeType = null;
		Save.saveFileState = 0;
		MainActivity.setMainAct(null);
		SelectVre.setvreAct(null);
		SelectCollections.setCollectionsAct(null);
		SimpleSearch.setSearchAct(null);
		AdvancedSearch.setAdvancedAct(null);
		Results.setResultsAct(null);
		DetailedResult.setDetailedAct(null);
		Save.setSaveAct(null);
		// Written with commit, which is synchronous, so tasks started right after read the local
		// server's address. Other keys keep their defaults, for example plain http.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("host", "127.0.0.1").putString("port", String.valueOf(server.port())).commit();
	}

	/** A detail screen's icon task ends in the test that started it, not in the next one. */
	@After
	public void endIconTask() throws InterruptedException {
		// Null when no detail screen ran. Otherwise the method waits, within waitFor's limit, for
		// the task to finish.
		if (DetailedResult.mimetypeThread != null)
			waitFor(() -> DetailedResult.mimetypeThread.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * Same address the app builds from the preferences that freshApp writes, so direct library
	 * calls reach the same server.
	 */
	static ServletURLBean conf() {
		return new ServletURLBean("http", "127.0.0.1", String.valueOf(server.port()));
	}

	/**
	 * Signs in outside the UI and returns the session id, so tests can start later screens
	 * directly.
	 */
	static String signIn(String user, String password) throws Exception {
		return LoginHandler.signIn(conf(), user, password);
	}

	/** Runs the main looper until done holds, while the tasks' background threads work. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The ten-second limit counts from the first call. Each pass pumps the looper before
		// checking, so a condition made true by posted UI work is seen in that pass.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				fail("timed out");
			// The short sleep gives background threads time to post their results to the main
			// looper.
			Thread.sleep(10);
		}
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup runs the screen through create, start and resume, so its start-up tasks are
		// already launched when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that from starts, built with the intent it sent. */
	static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
		// Waits for the start request without consuming it, then takes it and checks its target
		// before building the screen.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** The message of the alert that shows now, once one shows. */
	static String alert() throws InterruptedException {
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Progress dialogs are AlertDialog subclasses, so they are excluded; only a showing
			// alert counts.
			return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		// Reads the latest dialog again, which is the one the wait just matched unless another has
		// appeared since.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * Presses the positive button of the latest dialog, then drains the main looper so that work
	 * posted by the listener runs.
	 */
	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		// Clicks and then drains the main looper. Background work started by the click may still
		// be running afterwards.
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts below root, in order. */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		// GONE views are skipped but INVISIBLE ones are kept. The walk is depth first, so the
		// texts follow layout order.
		if (root instanceof TextView && root.getVisibility() != View.GONE)
			texts.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return texts;
	}

	static int icon(ImageView image) {
		// Returns the resource id the drawable was loaded from, for comparison with R.drawable
		// values.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
