/*
 * Downloads one result's content to a file path passed in by DetailedResult, and previews text or
 * image content in an embedded WebView. The intent supplies session id, mime type, target path and
 * content URL; the static saveFileState (0 unsaved, 1 saved) is kept across recreation so onResume
 * shows either the download button or the saved-file view. The button runs DownloadFileAsync,
 * which streams the URL into the file behind a progress dialog with the orientation locked, then
 * switches the button to open the file in another app. Back or the dialog's Cancel cancels the
 * task, which deletes the partial file.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Save extends Activity 
{
	/**
	 * Records the newest instance as the static one used by the task, menu and UI helpers.
	 */
	public Save()
	{
		setSaveAct(this);
	}
	public static Save saveAct=null; 
	/**get save activity**/
	public static Save getSaveAct()
	{
		return saveAct;
	}
	/**set save activity**/
	public static void setSaveAct(Save act)
	{
		saveAct=act;
	}
	public static String sid=null;
	/**
	 * fileLocation, mime and contentUrl come from the intent in onCreate and from saved state on
	 * restore.
	 */
	private String fileLocation=null;
	private String mime=null;
	private String contentUrl=null;
	public WebView webview = null;
	private Button downloadBtn; 
	public static final String WEBVIEWCOLOR="#afd1e5"; 
	/**
	 * 0 means not yet saved, 1 means the file was written; onCreate, onBackPressed and every
	 * failed or cancelled download set it back to 0.
	 */
	public static int saveFileState=0;
	private ProgressDialog progressDialog; //ProgressDialog reference
	/**
	 * Static so back press and the dialog's Cancel can reach the running download.
	 */
	public static DownloadFileAsync downloadFileThread=null;
	public static SharedPreferences preferences = null;
	/**create options menu**/
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}
	@Override 
	public boolean onOptionsItemSelected(MenuItem item)
	{
		AndroidMenu.show(item, getSaveAct(),getString(R.string.aboutText),sid);
		return true;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		// A newly created screen starts unsaved, whatever a previous one left in the static field.
		saveFileState=0;
		Intent i = getIntent();
		sid=i.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.sid");
		mime=i.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.mime");
		fileLocation=i.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.filePath");
		contentUrl=i.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.contentUrl");

	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		downloadBtn=(Button) findViewById(R.id.startBtn);
			// dismissDialog throws when the progress dialog was never shown; the exception is
			// ignored so resume proceeds either way.
			try
			{
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			}
			catch(Exception e)
			{
				
			}
		// State 0: offer the download, if storage allows, and preview suitable content.
		if(saveFileState==0)
		{
			// Without mounted external storage the file cannot be written, so the button is hidden
			// and a message shown instead.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				updateDownloadText(getBaseContext().getResources().getString(R.string.cannotSaveFile));
				downloadBtn.setVisibility(View.GONE);
			} 
			else 
			{
				updateDownloadText(getSaveAct().getBaseContext().getResources().getString(R.string.cannotOpen));
				downloadBtn.setOnClickListener(new View.OnClickListener()
				{ 
					public void onClick(View v) 
					{ 
						startDownload(contentUrl); 
					} 
				}); 
			}
			// A mime type containing "text" or "image", such as text/html or image/png, is
			// previewed in a WebView in place of the icon and message; other types get only the
			// button.
			if(mime.indexOf("text")!=-1 || mime.indexOf("image")!=-1)
			{
				ImageView imv=(ImageView)findViewById(R.id.imageView1);
				imv.setVisibility(View.GONE);
				TextView tx=(TextView)findViewById(R.id.messageBox);
				tx.setVisibility(View.GONE);
				showBrowser();
			}
		}
		else if(saveFileState==1)
		{
			// State 1, reached after recreation: show where the file is, hide the preview area and
			// make the button open the file.
			updateDownloadText("File saved at location: "+ fileLocation);
			ScrollView sv= (ScrollView) findViewById(R.id.scrollInternal);
			sv.setVisibility(View.GONE);
			changeClickListener();
		}
	}
	
	/**
	 * Adds a WebView inside scrollInternal and loads contentUrl with JavaScript, plugins and zoom
	 * enabled.
	 */
	private void showBrowser()
	{
	    webview = new WebView(this); 
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginsEnabled(true);
		webview.invokeZoomPicker();
		webview.setBackgroundColor(Color.parseColor(WEBVIEWCOLOR));
		
		webview.getSettings().setBuiltInZoomControls(true);
	    webview.getSettings().setSupportZoom(true);
		ScrollView vw= (ScrollView) findViewById(R.id.scrollInternal);
		vw.addView(webview);
		// Window progress runs 0 to 10000, so progress*100 maps the view's percentage onto it, 50
		// becoming 5000; at 100 the title returns to the screen title.
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Display the progress of the Activity in the titlebar
				getSaveAct().setTitle("Loading...");
				getSaveAct().setProgress(progress * 100);

				if (progress == 100) {
					getSaveAct().setTitle(R.string.title_activity_save);
				}
			}
		});
		webview.loadUrl(contentUrl);
	}
	@Override 
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		setSaveAct(this);
		fileLocation=savedInstanceState.getString("fileLocation");
		mime=savedInstanceState.getString("mime");
		sid=savedInstanceState.getString("sid");
		contentUrl=savedInstanceState.getString("contentUrl");
		// Restoring saveFileState here, before onResume runs, lets onResume pick the saved-file
		// view.
		saveFileState=savedInstanceState.getInt("saveFileState");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("fileLocation",fileLocation);
		savedInstanceState.putString("mime",mime);
		savedInstanceState.putString("sid", sid);
		savedInstanceState.putString("contentUrl", contentUrl);
		savedInstanceState.putInt("saveFileState",saveFileState);
	}
	
	/**
	 * Turns the button into "open saved file": it fires ACTION_VIEW for the local file with the
	 * stored mime type, and when no app handles it shows a noApp alert whose OK button only closes
	 * it.
	 */
	public void changeClickListener()
	{
		downloadBtn.setText(getSaveAct().getBaseContext().getResources().getString(R.string.openSavedFile));
		downloadBtn.setOnClickListener(new View.OnClickListener()
		{ 
			public void onClick(View v) 
			{ 
				try
				{
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					File file = new File(fileLocation);
					intent.setDataAndType(Uri.fromFile(file), mime);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					new AlertDialog.Builder(getSaveAct())
					.setTitle("Open error!")
					.setMessage(getBaseContext().getResources().getString(R.string.noApp))
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{} }).show(); } } }); }
	
	protected void updateDownloadText(final String message)
	{
		// Routed through the UI thread so both the download task and onResume can call it.
		getSaveAct().runOnUiThread(new Runnable()
		{
			public void run()
			{
				TextView messageBox =  (TextView) findViewById(R.id.messageBox);
				messageBox.setText(message);
				messageBox.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void startDownload(String url) 
	{
		// Offline, an error is shown and no download starts.
		if(!ConnectivityService.isOnline(this))
		{
			ConnectivityService.showError(ConnectivityService.NO_NETWORK,this,true);
		}
		else
		{
			downloadFileThread=new DownloadFileAsync();
			downloadFileThread.execute(url);
		}
	}
	/**
	 * Id of the only dialog onCreateDialog builds; showDialog and dismissDialog refer to it.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0; 
	/**Dialog creation**/
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog=null;
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
			// The Activity keeps the created dialog for this id, and progressDialog holds the
			// reference that onProgressUpdate updates.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Downloading file..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			// Cancel only requests cancellation; the task sees it at its next loop check, deletes
			// the partial file and unlocks orientation.
			progressDialog.setButton("Cancel",new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int which) 
				{ 
					if(downloadFileThread!=null)
					{
						downloadFileThread.cancel(true);
					}
				}
			});
			progressDialog.show();
			dialog = progressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	class DownloadFileAsync extends AsyncTask<String, String, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Locks the current orientation so a rotation does not recreate the activity
			// mid-download; onPostExecute and the cancel path unlock it.
			if (getSaveAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
			{
				getSaveAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        } 
			else 
			{    
				getSaveAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	        }
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
		@Override
		protected String doInBackground(String... aurl) 
		{
			try
			{
				URL url = new URL(aurl[0]);
				URLConnection connection = url.openConnection();
				// Times are in milliseconds: reads give up after 10 seconds, connecting after 15,
				// and either timeout ends in the general catch with a download error.
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(15000);
				connection.connect();
				// The length and the bytes come from this one connection, so its timeouts hold.
				int lengthOfFile = connection.getContentLength();
				InputStream input = new BufferedInputStream(connection.getInputStream());
				// Replaces any existing file at fileLocation.
				OutputStream output = new FileOutputStream(fileLocation);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				// Stops at end of stream or as soon as cancellation is seen, so a cancelled
				// download leaves a partial file until it is deleted below.
				while ( ((count = input.read(data)) != -1) && !isCancelled() ) 
				{ 
					total += count;
					// Percentage of bytes written so far. For example, 1024 bytes of a 4096-byte
					// file gives 25. An unknown length (-1) gives no percentage.
					if(lengthOfFile>0)
						publishProgress(""+(int)((total*100)/lengthOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				// AsyncTask skips onPostExecute for a cancelled task, so the partial file, state,
				// dialog and orientation are all handled here.
				if(isCancelled())
				{
					File f=new File(fileLocation);
					f.delete();
					saveFileState=0;
					dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
					getSaveAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				// A non-null result tells onPostExecute the file was saved.
				return fileLocation;
			}
			catch(MalformedURLException e)
			{
				// Failures reset saveFileState to 0 and fall through to return null, after an
				// alert on the UI thread.
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				// This runs on the task's thread, which has no looper; a dialog needs the UI thread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						new AlertDialog.Builder(getSaveAct())
						.setTitle("Url error")
						.setMessage(getBaseContext().getResources().getString(R.string.notValidUrl))
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) 
							{
							}
						}).show();
					}
				});
				saveFileState=0;
			}
			catch(Exception e)
			{
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				// This runs on the task's thread, which has no looper; a dialog needs the UI thread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						new AlertDialog.Builder(getSaveAct())
						.setTitle("Error occcured")
						.setMessage(getBaseContext().getResources().getString(R.string.downloadError))
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) 
							{
							}
						}).show();
					}
				});
				saveFileState=0;
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(String... progress) 
		{
			// Each value is the percentage string built in doInBackground.
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}
		/**
		 * Runs on the UI thread after doInBackground, and only when the task was not cancelled. When
		 * the file was saved it switches the button to opening the file; a failed download returns
		 * null and has already shown why.
		 */
		@Override
		protected void onPostExecute(String savedFile) 
		{
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			if(savedFile!=null)
			{
				changeClickListener();
				updateDownloadText("File saved at location: "+ fileLocation);
				saveFileState=1;
				// Hides the preview so only the saved-file message and the open button remain.
				getSaveAct().hideContent();
			}
			// Unlocks the orientation fixed in onPreExecute, whether or not the save succeeded.
			getSaveAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	
	/**on click on back button**/
	public void back(View vw)
	{
		onBackPressed();
	}
	
	@Override
	public void onBackPressed()
	{
		// Cancelling makes the task delete its partial file; saveFileState is reset so the next
		// screen starts unsaved.
		if(downloadFileThread!=null)
		{
			downloadFileThread.cancel(true);
		}
		saveFileState=0;
		finish();
	}
	
	public void hideContent()
	{
		ScrollView sv= (ScrollView) findViewById(R.id.scrollInternal);
		sv.setVisibility(View.GONE);
	}
}
