/*
 * Answers whether the device has a connected active network, and turns an integer error code into
 * a message shown in a modal alert. isOnline reads the ConnectivityManager. showError posts a
 * dialog builder to the activity's UI thread and gets its text from getMessage, so background
 * tasks can report failures directly. The codes are shared with the tasks that catch library
 * exceptions and pick the matching constant.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, and shows the message of an error code in a dialog.
 */
public class ConnectivityService {

	/**
	 * Codes passed to showError. The numbers are not contiguous, and getMessage also knows codes
	 * 6, 12, 13, 17 and 20, which have no named constant here.
	 */
	public static final int NO_NETWORK = 1;
	public static final int SERVLET_URL_RETRIEVAL = 3;
	public static final int UNAUTHORIZED = 4;
	public static final int BAD_REQUEST = 5;
	public static final int PROPERTIES_FILE_RETRIEVAL = 7;
	public static final int NOT_FOUND = 8;
	public static final int XML_PARSING_FAIL = 9;
	public static final int SEARCH_FAIL = 14;

	/**
	 * True only when an active network exists and is connected. A null NetworkInfo, as when no
	 * network is up, yields false rather than throwing.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Any code that is not listed, such as 2 or 99, falls to the default text, so every int maps
	 * to some message.
	 */
	private static String getMessage(int code) {
		switch (code) {
		case NO_NETWORK:
			return "No network connection. Please connect and try again.";
		case SERVLET_URL_RETRIEVAL:
			return "The search service could not be reached. Please check the settings.";
		case UNAUTHORIZED:
			return "Wrong username or password, or your session has expired.";
		case BAD_REQUEST:
			return "The search service could not understand the request.";
		case 6:
			return "The information of this content could not be retrieved.";
		case PROPERTIES_FILE_RETRIEVAL:
			return "The search service settings could not be read.";
		case NOT_FOUND:
			return "The requested item was not found.";
		case XML_PARSING_FAIL:
			return "The answer of the search service could not be read.";
		case 12:
			return "The collections could not be retrieved.";
		case 13:
			return "The search status of the selected collections could not be retrieved.";
		case SEARCH_FAIL:
			return "The search failed.";
		case 17:
			return "No collections are available.";
		case 20:
			return "No results were found.";
		default:
			return "An unknown error occurred.";
		}
	}

	/**
	 * May be called from any thread: the dialog is shown on act's UI thread. OK dismisses it and,
	 * when close is true, finishes act.
	 */
	public static void showError(final int code, final Activity act, final boolean close) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is not cancelable, so back cannot dismiss it. The only way out is the
				// positive button, which closes the dialog as AlertDialog does by default and then
				// runs the listener.
				new AlertDialog.Builder(act)
				.setTitle("Error")
				.setMessage(getMessage(code))
				.setCancelable(false)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// close is captured at call time. With false, the user stays on act after
						// OK.
						if (close)
							act.finish();
					}
				}).show();
			}
		});
	}
}
