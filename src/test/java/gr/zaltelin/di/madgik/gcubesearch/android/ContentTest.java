/*
 * Tests how a result's content is shown or saved. DetailedResult's view button leads to Save,
 * which either loads the content URL in its web view or offers a download to external storage,
 * followed by an intent to open the file. detailsOf builds the extras a quick-search result
 * passes, with an empty details list, and view chains DetailedResult to Save through next. The
 * unmounted case runs before storage is mounted with ShadowEnvironment; the successful download
 * needs mounted storage.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ContentTest extends AppTest {

	/** The intent with which a quick search's result starts DetailedResult for the object. */
	static Intent detailsOf(String objectURI) {
		// The extra keys are the full names the app reads.
		return new Intent().putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.objectURI", objectURI)
				.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.selectedResultDetails", new ArrayList<String>());
	}

	static DetailedResult details(String objectURI) {
		return start(DetailedResult.class, detailsOf(objectURI));
	}

	/** Save as DetailedResult starts it for the object. */
	static Save view(String objectURI) throws Exception {
		DetailedResult details = details(objectURI);
		// The click starts the content lookup, and next waits until Save is requested.
		click(details, R.id.viewButton);
		return next(details, Save.class);
	}

	@Test
	public void textAndImagesAreShownAndAMetaRefreshIsFollowed() throws Exception {
		String servlet = "http://127.0.0.1:" + server.port();
		Save page = view("page-1");
		// page-1's content carries a meta refresh, so the last loaded URL is the refresh target,
		// not the object's own URL.
		assertEquals(servlet + "/content/rep-1/minutes.txt", shadowOf(page.webview).getLastLoadedUrl());

		Save image = view("img-1");
		// Images are loaded directly from the object's content URL.
		assertEquals(servlet + "/content/img-1", shadowOf(image.webview).getLastLoadedUrl());
	}

	@Test
	public void otherContentIsDownloadedThenOpened() throws Exception {
		Save unmounted = view("rep-2");
		// Without mounted storage, Save says so and hides the download button.
		assertEquals(unmounted.getString(R.string.cannotSaveFile), ((TextView) unmounted.findViewById(R.id.messageBox)).getText().toString());
		assertEquals(View.GONE, unmounted.findViewById(R.id.startBtn).getVisibility());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Save save = view("rep-2");
		assertEquals(save.getString(R.string.cannotOpen), ((TextView) save.findViewById(R.id.messageBox)).getText().toString());
		click(save, R.id.startBtn);
		Button button = (Button) save.findViewById(R.id.startBtn);
		// The button text changes to the open label only once the download has finished.
		waitFor(() -> button.getText().toString().equals(save.getString(R.string.openSavedFile)));

		// The expected location is the public Downloads folder, with the file name stocks.pdf.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "stocks.pdf");
		try (InputStream content = new URL("http://127.0.0.1:" + server.port() + "/content/rep-2").openStream()) {
			// Compares the saved bytes with a fresh fetch of the same URL.
			assertArrayEquals(content.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		assertEquals("File saved at location: " + file, ((TextView) save.findViewById(R.id.messageBox)).getText().toString());

		// The second press opens the saved file with a VIEW intent that carries the file URI and
		// the PDF type.
		click(save, R.id.startBtn);
		Intent open = shadowOf(save).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
		assertEquals("application/pdf", open.getType());
	}

	@Test
	public void aFailedDownloadSaysSoAndOffersNoFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Started directly with the extras DetailedResult would pass, pointing at an object the
		// server does not have.
		Save save = start(Save.class, new Intent()
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.filePath", DetailedResult.getFilePath("application/pdf", "lost"))
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.mime", "application/pdf")
				.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.contentUrl", "http://127.0.0.1:" + server.port() + "/content/no-such-object"));
		click(save, R.id.startBtn);
		assertEquals(save.getString(R.string.downloadError), alert());
		// The dialog shows before the task ends, so this wait makes sure the final state is what
		// gets read.
		waitFor(() -> Save.downloadFileThread.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(save.getString(R.string.cannotOpen), ((TextView) save.findViewById(R.id.messageBox)).getText().toString());
		assertEquals("Download", ((Button) save.findViewById(R.id.startBtn)).getText().toString());
		// 0 is the value freshApp resets saveFileState to.
		assertEquals(0, Save.saveFileState);
	}
}
