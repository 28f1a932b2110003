/*
 * Checks helper rules directly, without screens: how AdvanceSearchUiData numbers and filters rows,
 * how MimeTypeImage maps mime types to icons, and how DetailedResult names saved files in the
 * Downloads folder.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.AdvanceSearchUiData;
import gr.zaltelin.di.madgik.gcubesearch.android.helper.AdvancedSearchData;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTest {

	@Test
	public void advancedRowsTakeTheFirstFreeIdAndOnlyFilledRowsAreSearched() {
		Context context = RuntimeEnvironment.getApplication();
		Spinner fields = new Spinner(context);
		fields.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, List.of("Any", "Title", "Year")));
		fields.setSelection(2);
		EditText first = new EditText(context), second = new EditText(context), third = new EditText(context);
		AdvanceSearchUiData rows = new AdvanceSearchUiData();
		// Ids start at 0 and grow by one while no lower id is free.
		assertEquals(0, rows.add(first, fields));
		assertEquals(1, rows.add(second, fields));
		assertEquals(2, rows.add(third, fields));
		// Removing id 1 leaves ids 0 and 2; the next add reuses the freed 1 rather than taking 3.
		rows.remove(1);
		assertEquals(2, rows.size());
		assertEquals(1, rows.add(second, fields));
		// No row has text yet, so no row counts as valid.
		assertFalse(rows.checkifValid());

		second.setText(" tuna ");
		// One filled row is enough for the rows to be valid.
		assertTrue(rows.checkifValid());
		List<AdvancedSearchData> valid = rows.getValidSearchData();
		assertEquals(1, valid.size());
		// Valid data is trimmed, so " tuna " becomes "tuna". The raw data keeps the spaces and is
		// read by position 2, not id 1, because it stays in insertion order: first, third, second.
		assertEquals("tuna", valid.get(0).getSearchterms());
		// 2 is the spinner position chosen earlier, "Year".
		assertEquals(2, valid.get(0).getSpinerSelectedItem());
		assertEquals(" tuna ", rows.getAdvancedSearchData().get(2).getSearchterms());
	}

	@Test
	public void mimeTypesGetTheirIconsWhateverTheirCase() {
		// Matching ignores case, and related types share an icon: postscript with pdf, jpg with
		// jpeg, rar with zip.
		assertEquals(R.drawable.pdf, MimeTypeImage.getImageResourceId("Application/PDF"));
		assertEquals(R.drawable.pdf, MimeTypeImage.getImageResourceId("application/postscript"));
		assertEquals(R.drawable.jpeg, MimeTypeImage.getImageResourceId("image/jpg"));
		// An image type with no icon of its own falls back to the generic image icon.
		assertEquals(R.drawable.image_generic, MimeTypeImage.getImageResourceId("image/tiff"));
		assertEquals(R.drawable.html, MimeTypeImage.getImageResourceId("text/url"));
		assertEquals(R.drawable.url, MimeTypeImage.getImageResourceId("text/uri-list"));
		assertEquals(R.drawable.zip, MimeTypeImage.getImageResourceId("application/x-rar-compressed"));
		assertEquals(R.drawable.video, MimeTypeImage.getImageResourceId("video/x-ms-wmv"));
		// A parameter suffix is not stripped, so this type gets the unknown icon, as null does.
		assertEquals(R.drawable.unknown, MimeTypeImage.getImageResourceId("text/html; charset=utf-8"));
		assertEquals(R.drawable.unknown, MimeTypeImage.getImageResourceId(null));
	}

	@Test
	public void savedFilesAreNamedFromTheLinkOrTheServletAndStayInDownloads() {
		String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
		String servlet = "http://127.0.0.1:" + server.port();
		// MIME_FROM_LINK takes the name from the link's last path segment, and a ".." segment
		// gives "unknown".
		assertEquals(downloads + "minutes.txt", DetailedResult.getFilePath(DetailedResult.MIME_FROM_LINK, servlet + "/content/rep-1/minutes.txt"));
		assertEquals(downloads + "unknown", DetailedResult.getFilePath(DetailedResult.MIME_FROM_LINK, servlet + "/content/.."));
		// With a mime type, the base name comes from the servlet at that URL and the extension
		// from the type; when the servlet gives no name, "unknown.pdf" results.
		assertEquals(downloads + "stocks.pdf", DetailedResult.getFilePath("application/pdf", servlet + "/content/rep-2"));
		assertEquals(downloads + "unknown.pdf", DetailedResult.getFilePath("application/pdf", servlet + "/nothing"));
	}
}
