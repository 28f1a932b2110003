/*
 * Shows the results of a quick search as a scrollable list of tappable boxes, and opens a detail
 * screen for the one tapped. onCreate reads the search terms and criteria from the launching
 * intent. onResume starts GetResultsQ when no results are held, and otherwise starts SetImagesQ.
 * refresh turns allResults into views and records one ImageView per result, so changeImage can
 * later swap in a type icon by position. State lives in static fields shared with those tasks,
 * reached through a static activity reference that the constructor and onRestoreInstanceState
 * point at the newest instance.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.FieldBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ResultBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuickResults extends Activity implements View.OnClickListener{
	
	/**
	 * One icon view per result, indexed like allResults. It is rebuilt by each refresh and read by
	 * changeImage.
	 */
	public ImageView[] images ;
	/**
	 * Static handle used by the static methods refresh and changeImage. It points at whichever
	 * instance was constructed or restored last.
	 */
	public static QuickResults quickResultsAct = null;
	public static ArrayList<String> selectedResultDetails=new ArrayList<String>(); // This will hold a result record in order to pass it to DetailedResult Actitity
	public static String searchterms = null;
	/**
	 * Outlives any single instance because it is static. onBackPressed nulls it, so the next visit
	 * fetches again instead of showing old results.
	 */
	public static List<ResultBean> allResults = null;
	public static GetResultsQ getResultsThread = null;
	public static SetImagesQ setImagesThread = null;
	/**
	 * Cleared whenever results are fetched anew, and carried through the saved-state bundle so it
	 * survives recreation.
	 */
	public static HashMap<String, String> mimetypes = new HashMap<String, String>();
	public static SharedPreferences preferences = null;
	public static List<CriterionBean> criteria = null;
	
	public QuickResults(){
		setResultsAct(this);
	}

	public static QuickResults getResultsAct() {
		return quickResultsAct;
	}

	public static void setResultsAct(QuickResults resAct) {
		QuickResults.quickResultsAct = resAct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);


		Intent myIntent = getIntent();
		searchterms = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.quick.searchterms");
		criteria = (List<CriterionBean>)myIntent.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.quick.criteria");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Passing false to setDefaultValues writes the settings XML defaults only once, leaving
		// values the user has changed alone.
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
				
		//If results is empty, retrieve them from service and add them
		if(allResults == null || allResults.size() == 0 ){
			
			// No results are held, so fetch them. If results exist but no icon task is recorded,
			// only the icon lookup is rerun.
			mimetypes.clear();			
			if(!ConnectivityService.isOnline(this)){
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			}
			else{
				getResultsThread = new GetResultsQ(this);
				getResultsThread.execute();
			}
		}else if(setImagesThread == null){
			if(!ConnectivityService.isOnline(this)){
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			}
			else{
				setImagesThread = new SetImagesQ(QuickResults.getResultsAct());
				setImagesThread.execute();
			}
		}

	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	  // Always call the superclass so it can restore the view hierarchy
	  super.onRestoreInstanceState(savedInstanceState);
	  
	  // Restore state members from saved instance
	  setResultsAct(this);
	  // Runs after onStart and before onResume, so the restored list is drawn here and onResume
	  // then finds it non-empty.
	  searchterms = savedInstanceState.getString("searchterms");
	  allResults = (List<ResultBean>) savedInstanceState.getSerializable("allResults");
	  mimetypes = (HashMap<String, String>) savedInstanceState.getSerializable("mimetypes");
	  criteria = (List<CriterionBean>) savedInstanceState.getSerializable("criteria");
	  refresh();
	  // The scroll is deferred with post so it runs after the current UI work, once the views
	  // refresh just added can take the offset.
	  final ScrollView SCROLL = (ScrollView) getResultsAct().findViewById(R.id.scroll);
	  final int POS[] = savedInstanceState.getIntArray("scroll");
	  if(POS != null)
		   SCROLL.post(new Runnable() {             
		       @Override
		       public void run() {
		           SCROLL.scrollTo(POS[0], POS[1]);   
		       }
		   });
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  // Save the current search state
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("searchterms",searchterms);
		savedInstanceState.putSerializable("allResults", (ArrayList<ResultBean>) allResults);
		ScrollView scroll =  (ScrollView) getResultsAct().findViewById(R.id.scroll);
		// The scroll offset is saved as [x, y] and read back as POS in onRestoreInstanceState.
		savedInstanceState.putIntArray("scroll", new int[]{ scroll.getScrollX(), scroll.getScrollY()});
		savedInstanceState.putSerializable("mimetypes", mimetypes);
		savedInstanceState.putSerializable("criteria", (Serializable) criteria);
		
	    // The icon task was built with this instance, so it is cancelled and dropped here. refresh
	    // starts a fresh one after the restore.
	    if (setImagesThread != null)
	    	setImagesThread.cancel(true);
	    setImagesThread = null;
	  }
	
	public static void refresh() {
		
		//Retrieve resources
		LinearLayout tableLayout = (LinearLayout) getResultsAct().findViewById(R.id.ResultsView);
		// Null or empty results draw nothing and start no icon task.
		if(allResults == null || allResults.size() == 0)
			return;

		
		// Example: three results give an array of length 3 and hidden positions 0, 1 and 2.
		getResultsAct().images = new ImageView[allResults.size()];
		
		//Fill the page
		for(int i = 0; i < allResults.size(); i++ ){
			
			
			ResultBean result = allResults.get(i);
			// Only the short record is shown in the list; createList uses the full record for the
			// detail screen.
			List<FieldBean> bean = result.getShortResultRecord();
			ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; 
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			//Create the results box
			FrameLayout fLay = new FrameLayout(getResultsAct());
			fLay.setOnClickListener(getResultsAct());

			android.widget.TableLayout.LayoutParams layoutParams = new android.widget.TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 5, 0, 5);
			fLay.setBackgroundResource(R.drawable.result_box);
			fLay.setLayoutParams(layoutParams);
			
			//Add results box to the page
			
			tableLayout.addView(fLay, layoutParams);
			//Add position as hidden text
			TextView pos = new TextView(getResultsAct());
			// The index is stored as hidden text under the tag pos. onClick reads it back with
			// findViewWithTag and parses it to find the tapped result.
			pos.setText(i+"");
			pos.setTag("pos");
			pos.setVisibility(View.GONE);
			fLay.addView(pos);
			//Create horizontal layout of image and data
			LinearLayout rLay = new LinearLayout(getResultsAct());
			rLay.setOrientation(LinearLayout.HORIZONTAL);
			rLay.setLayoutParams(lp);
			fLay.addView(rLay);
			
			//add image
			
			ImageView imv = new ImageView(getResultsAct());
			imv.setLayoutParams(lp); 
			// Placeholder icon: the string unknown matches no known type, so this shows the
			// unknown icon until changeImage replaces it.
			imv.setImageResource(MimeTypeImage.getImageResourceId("unknown"));
			getResultsAct().images[i] = imv ;
			rLay.addView(imv);
			
			//Create vertical layout of data
			LinearLayout rLay2 = new LinearLayout(getResultsAct());
			rLay2.setOrientation(LinearLayout.VERTICAL);
			rLay2.setLayoutParams(lp);
			rLay.addView(rLay2);
			
			//Fill result's data fields
			for(int j = 0; j < bean.size(); j++){
				FieldBean details = bean.get(j);
				
				TextView txv = new TextView(getResultsAct());
				txv.setLayoutParams(lp);
				// Each field becomes a bold name label followed by its value from getId, with a
				// 5-pixel bottom margin under the value.
				txv.setText(details.getName()+" : ");
				txv.setTypeface(null, Typeface.BOLD);
				rLay2.addView(txv);
				

				
				txv = new TextView(getResultsAct());
				txv.setLayoutParams(lp);
				txv.setText(details.getId());
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams2.setMargins(0, 0, 0, 5);
				 
				rLay2.addView(txv, layoutParams2);
				
			}
		
		}
		// Icons are fetched only after every view exists, since changeImage indexes into images.
		if(!ConnectivityService.isOnline(getResultsAct())){
			ConnectivityService.showError(ConnectivityService.NO_NETWORK, getResultsAct(), false);
		}
		else{
			setImagesThread = new SetImagesQ(QuickResults.getResultsAct());
			setImagesThread.execute();
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		AndroidMenu.show(item, getResultsAct(), getString(R.string.aboutText), null);
		return true;

	}

	/**
	 * Flattens the full record into alternating name and value entries. For example, fields
	 * title=A and author=B give [title, A, author, B]. position must be a valid index into
	 * allResults.
	 */
	public ArrayList<String> createList(int position){
		
		ArrayList<String> ret = new ArrayList<String>();
		
		ResultBean result = allResults.get(position);
		for(FieldBean r : result.getResultRecord()){
			
			ret.add(r.getName());
			ret.add(r.getId());
		}
		
		return ret;
		
	}

	public void onClick(View arg0) {
		
		TextView txv = (TextView) arg0.findViewWithTag("pos");
		int position = Integer.parseInt(txv.getText().toString());
		Intent detailed = new Intent(this, DetailedResult.class);
		selectedResultDetails = createList(position);	
		detailed.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.selectedResultDetails",
				selectedResultDetails);
		detailed.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.objectURI", allResults.get(position).getObjectURI());
		
		// Stops icon lookups before the detail screen starts.
		if(setImagesThread != null)
			setImagesThread.cancel(true);
		
		startActivity(detailed);		
		
	}
	
	public void backtoSearch(View vw){
		
		onBackPressed();
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Cancels both tasks and clears the shared results, so a later QuickResults starts with no
		// results and fetches again.
		if(setImagesThread != null)
			setImagesThread.cancel(true);
		if(getResultsThread != null)
			getResultsThread.cancel(true);
		setImagesThread = null;
		allResults = null;
		finish();
		
	}
	
	public static void changeImage(int pos, final String mime){
		
		// pos must lie within the images array built by the latest refresh.
		final ImageView image = getResultsAct().images[pos];
		// Posting to the UI thread lets a background task call this; the view is touched only
		// inside run.
		getResultsAct().runOnUiThread(new Runnable() {

			public void run() {
				image.setImageResource(MimeTypeImage.getImageResourceId(mime));
				image.refreshDrawableState();
			}
		});

	}
}
