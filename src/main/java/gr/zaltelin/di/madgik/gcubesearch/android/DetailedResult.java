package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Holds all screen state in static fields so the AsyncTasks and static helpers can read and write
 * it through getDetailedAct(); only the most recently registered instance is reachable.
 */
public class DetailedResult extends Activity {
	public static String sid=null;
	public static String username=null;
	public static ArrayList<String> collectionsid=new ArrayList<String>();
	public static String objectURI=null;
	public static ArrayList<String> details=new ArrayList<String>();
	public static String mimeType = null;
	public static String mimeTypeUrl = null;
	public static DetailedResult detailedResultAct = null;
	public static ImageView image;
	public static String filePath=null;
	public static String contentUrl=null;
	public static SharedPreferences preferences = null;
	public static GetMimeType mimetypeThread;
	public static final String FILENAME_HEADER = "content_name";
	public static final String MIME_FROM_LINK = "FROMLINK";


	/**
	 * Create the Detailed Result screen according to a specific result from a collection
	 * @param  savedInstanceState 	a Bundle mapping from String values to various Parcelable types.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailed_result);
		Intent myIntent = getIntent();
		username=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.username");
		sid=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.sid");
		collectionsid=myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.collectionsid");
		objectURI=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.objectURI");
		details=myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.selectedResultDetails");
		
	}
	/**
	 * Registers every new instance as the current one, so tasks and static helpers always act on
	 * the latest created activity.
	 */
	public DetailedResult(){
		DetailedResult.setDetailedAct(this);
	}

	/**
	 * Returns a DetailedResult object
	 * @return detailedResultAct
	 */
	public static DetailedResult getDetailedAct() {
		return detailedResultAct;
	}
	
	
	/**
	 * Sets DetailedResult object
	 * @param  act a DetailedResult object
	 */
	public static void setDetailedAct(DetailedResult act) {
		DetailedResult.detailedResultAct = act;
	}


	/**
	 * When the Activity resumes and the mime type is not yet known, refresh DetailedResults screen and start the AsyncTask GetMimeType
	 */
	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		// A null mimeType means the type is not known yet. onBackPressed and a failed GetMimeType
		// both leave it null, so the next resume fetches it again.
		if(mimeType==null){
			if(ConnectivityService.isOnline(this)==false)
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			else{
				mimetypeThread=new GetMimeType(this,username,objectURI,sid);
				mimetypeThread.execute();
			}
			// Builds the details box with the "unknown" icon. GetMimeType.onPostExecute runs later
			// on the UI thread and swaps the icon through changeImage.
			refresh();
		}
	}



	/**
	 * Refresh DetailedResult screen's layout
	 */
	protected static void refresh(){
		// Replaces the box in DetailsView, so a resume or restore that calls it again still shows
		// one. Requires a registered activity whose layout is already set.
		LinearLayout tableLayout = (LinearLayout) DetailedResult.getDetailedAct().findViewById(R.id.DetailsView);
		tableLayout.removeAllViews();

		ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		FrameLayout fLay = new FrameLayout(DetailedResult.getDetailedAct());
		android.widget.TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 5, 0, 5);
		fLay.setBackgroundResource(R.drawable.result_box);
		fLay.setLayoutParams(layoutParams);
		tableLayout.addView(fLay,layoutParams);

		LinearLayout rLay = new LinearLayout(DetailedResult.getDetailedAct());
		rLay.setOrientation(LinearLayout.HORIZONTAL);
		rLay.setLayoutParams(lp);	
		fLay.addView(rLay);

		// Stored statically because changeImage replaces this view's icon, so refresh must run
		// before changeImage.
		DetailedResult.image=new ImageView(DetailedResult.getDetailedAct());
		DetailedResult.image.setLayoutParams(lp);
		image.setImageResource(MimeTypeImage.getImageResourceId("unknown"));
		rLay.addView(image);

		LinearLayout rLay2 = new LinearLayout(DetailedResult.getDetailedAct());
		rLay2.setOrientation(LinearLayout.VERTICAL);
		rLay2.setLayoutParams(lp);	
		rLay.addView(rLay2);

		// details holds alternating label / value entries
		for(int i=0;i<details.size();i++){	
			// Even indexes are labels and odd indexes are values; ["Title","X"] gives a bold
			// "Title : " followed by "X". With an odd-length list the last label has no value.
			if(i%2==0){
				TextView txv=new TextView(DetailedResult.getDetailedAct());
				txv.setLayoutParams(lp);
				txv.setText(details.get(i)+" : ");
				txv.setTypeface(null, Typeface.BOLD);
				rLay2.addView(txv);
			}
			else{
				TextView txv=new TextView(DetailedResult.getDetailedAct());
				txv.setLayoutParams(lp);
				txv.setText(details.get(i));
				android.widget.LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2.setMargins(0, 0, 0, 5);
				rLay2.addView(txv, layoutParams2);
			}
		}
	}


	/**
	 * When the DetailedResult activity is recreated, restore previous values.
	 * @param  savedInstanceState 	a Bundle mapping from String values to various Parcelable types.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Makes the restored instance the one that tasks and static helpers use.
		DetailedResult.setDetailedAct(this);
		sid=savedInstanceState.getString("sid");
		username=savedInstanceState.getString("username");
		objectURI=savedInstanceState.getString("objectURI");
		mimeType=savedInstanceState.getString("mimeType");
		collectionsid=savedInstanceState.getStringArrayList("collectionsid");
		details=savedInstanceState.getStringArrayList("details");
		mimeTypeUrl=savedInstanceState.getString("mimeTypeUrl");
		filePath=savedInstanceState.getString("filePath");
		contentUrl=savedInstanceState.getString("contentUrl");
		// Order matters here: refresh creates the ImageView that changeImage then updates with the
		// restored mime type.
		DetailedResult.refresh();
		changeImage(mimeType);

	}
	
	
	/**
	 * Save DetailedResult activity's state. 
	 * @param  savedInstanceState 	a Bundle mapping from String values to various Parcelable types.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys must match the ones read in onRestoreInstanceState.
		savedInstanceState.putString("username", username);
		savedInstanceState.putString("sid", sid);
		savedInstanceState.putString("objectURI", objectURI);
		savedInstanceState.putStringArrayList("collectionsid", collectionsid);
		savedInstanceState.putStringArrayList("details", details);
		savedInstanceState.putString("mimeType", mimeType);
		savedInstanceState.putString("mimeTypeUrl", mimeTypeUrl);
		savedInstanceState.putString("filePath", filePath);
		savedInstanceState.putString("contentUrl", contentUrl);
	}


	/**
	 * Start an AsyncTask GetContentUrl, on button "view content" clicked. 
	 * @param  vw a view object
	 */
	public void viewContent(View vw){
		// Fills mimeType, contentUrl and filePath, then calls nextScreen on success.
		GetContentUrl contentUrlThread = new GetContentUrl(this,username,objectURI,sid);
		contentUrlThread.execute();
	}

	
	/**
	 * @param  menu a Menu to place menu instances in.
	 * @return returns boolean value
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		if((username!=null)&&(sid!=null))
			getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		else
			getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * @param  item a MenuItem.
	 * @return returns boolean value
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		AndroidMenu.show(item,DetailedResult.getDetailedAct(),this.getString(R.string.aboutText),sid);
		return true;
	}


	/**
	 * Before loses focus stop the AsyncTask GetMimeType.
	 *
	 */
	@Override
	public void onBackPressed(){
		// Cancelling stops a late result from writing mimeType or the icon after leaving. Clearing
		// username and mimeType forces the next detailed screen to fetch again.
		if(mimetypeThread!=null)
			mimetypeThread.cancel(true);
		DetailedResult.username = null;
		DetailedResult.mimeType = null;
		this.finish();
	}


	/**
	 * Calls onBackPressed() to return to Results activity on "back to results" button pressed.
	 * @param  vw a View object
	 */
	public void backtoResults(View vw){
		onBackPressed();
	}


	/**
	 * Finds the file path of specified mime type and link content
	 * @param  mime a content's mime type
	 * @param  link a content's link
	 * @return the file path
	 */
	public static String getFilePath(String mime,String link){
		// Stays "unknown" if the link has no segments, the request fails, or the header is missing
		// or empty.
		String filename = "unknown";
		String extension = "";
		if(mime.compareTo(MIME_FROM_LINK)==0){
			String[] tmp=link.split("/");
			// "/".split("/") returns an empty array, so the length check prevents an index of -1.
			if(tmp.length!=0)
				filename=tmp[tmp.length-1];
		}
		else{
			try {
				URL url = new URL(link);
				// Opens a network connection, so this path must run off the main thread;
				// GetContentUrl calls it from doInBackground.
				URLConnection connection = url.openConnection();
				connection.connect();
				filename = connection.getHeaderField(FILENAME_HEADER);
			} catch (IOException e) {
				Log.d("URLConnection Error","Cant get filename, set filename unknown");
			}   
			// The extension comes from the mime type. With "application/pdf" and the header
			// "report", the file is Downloads/report.pdf.
			if(MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)!=null)
				extension=".".concat(MimeTypeMap.getSingleton().getExtensionFromMimeType(mime));
			if((filename==null)||(filename.length()==0))
				filename = "unknown";
		}
		// Strips directory parts and rejects "." and "..", so the result is one name directly
		// inside Downloads.
		filename = lastPathSegment(filename);
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+filename+extension;
	}

	/**
	 * Keeps only the final path segment of a file name
	 * @param  name a file name
	 * @return the last segment, or "unknown" if it is empty or a relative reference
	 */
	private static String lastPathSegment(String name){
		// With no '/' present, lastIndexOf returns -1 and the whole name is kept. "a/b/c.txt"
		// gives "c.txt", and "dir/" gives "" and then "unknown".
		String base = name.substring(name.lastIndexOf('/') + 1);
		if((base.length()==0)||base.equals(".")||base.equals(".."))
			return "unknown";
		return base;
	}

	
	/**
	 * Starts next activity (Save) once the content url has been retrieved
	 */
	public static void nextScreen(){
		// Passes the values that GetContentUrl has just stored in the static fields.
		Intent intent = new Intent(DetailedResult.getDetailedAct(),Save.class);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.filePath", filePath);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.mime", mimeType);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.sid", sid);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.contentUrl", contentUrl);
		getDetailedAct().startActivity(intent);
	}

	/**
	 * Change the objects image based on class MimeTypeImage
	 * @param  mime a content's mime type
	 */
	public static void changeImage(final String mime){
		// Reads the static view now, before posting the update to the UI thread.
		final ImageView image = DetailedResult.image;
		getDetailedAct().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			image.setImageResource(MimeTypeImage.getImageResourceId(mime));
			image.refreshDrawableState();
			}
		});
	}
}
