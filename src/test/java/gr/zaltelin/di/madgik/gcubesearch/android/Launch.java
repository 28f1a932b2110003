/*
 * Prints what the app's launcher screen shows at start-up, for inspection rather than assertion.
 * It resolves the LAUNCHER activity from the package manifest and builds it through its full
 * start-up with the current settings. It then walks the window's views, printing each visible text
 * with its hint, and finally prints the last toast text.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on its host, Robolectric: starts the manifest's LAUNCHER activity with the
 * settings as they are and prints what the screen shows. Run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first match. If the manifest declares no launcher activity, get(0) throws and
		// the test fails.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, main).setup().get();
		System.out.println("Screen: " + activity.getTitle() + " (" + screen.getSimpleName() + ")");
		print(activity.getWindow().getDecorView());
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree, so the walk stops there.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// The hint is appended in brackets only when set, so an empty field still shows its
			// prompt.
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
