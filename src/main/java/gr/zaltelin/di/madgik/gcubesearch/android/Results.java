/*
 * Shows search results as tappable boxes and hands a chosen result to DetailedResult. Search
 * inputs (session id, username, collection ids, terms, criteria) arrive as intent extras and are
 * kept in static fields, along with the static allResults list and both background tasks, so they
 * outlive any one instance; the constructor records the newest instance for the static helpers.
 * onResume starts a GetResults task when no results are held, otherwise a SetImages task if none
 * is recorded. refresh builds one box per result with a placeholder icon kept in images, and
 * changeImage later swaps that icon by index on the UI thread.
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
import android.view.ViewGroup.LayoutParams;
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

/**
 * Acts as its own click listener: every result box built in refresh routes taps to onClick.
 */
public class Results extends Activity implements View.OnClickListener
{
	/**
	 * Each construction replaces the static instance that refresh, changeImage and the menu
	 * handler reach through getResultsAct, so the newest Activity is the one they touch.
	 */
	public Results()
	{
		setResultsAct(this);
	}
	public static Results resultsAct=null; 
	/**get results activity**/
	public static Results getResultsAct()
	{
		return resultsAct;
	}
	/**set results activity**/
	public static void setResultsAct(Results resAct)
	{
		resultsAct=resAct;
	}
	/**
	 * One ImageView per result, indexed like allResults; refresh fills it and changeImage reads
	 * it, so an index at or beyond the result count throws.
	 */
	public ImageView[] images;
	/**
	 * Stays true unless onCreate receives criteria, in which case the search is the criteria kind.
	 */
	public boolean simpleSearch=true;
	public static ArrayList<String> selectedResultDetails = new ArrayList<String>();
	public static String sid=null,username=null;
	public static ArrayList<String> collectionsid = new ArrayList<String>();
	public static String searchterms=null;
	/**
	 * Null or empty means no results are held; onResume uses that to decide whether to fetch, and
	 * onBackPressed sets it to null so the next visit searches again.
	 */
	public static List<ResultBean> allResults = null;
	/**
	 * Static so onBackPressed and onSaveInstanceState can cancel tasks started by earlier
	 * instances.
	 */
	public static GetResults getResultsThread=null;
	/**
	 * onResume starts a new icon task only while this is null; onSaveInstanceState and
	 * onBackPressed null it, onClick only cancels it.
	 */
	public static SetImages setImagesThread=null;
	/**
	 * Cleared before each new fetch in onResume and carried through saved state; nothing in this
	 * class adds entries.
	 */
	public static HashMap<String,String> mimetypes=new HashMap<String,String>();
	public static SharedPreferences preferences = null;
	public static List<CriterionBean> criteria=null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);
		Intent i = getIntent();
		// These keys carry the SimpleSearch prefix and must match the keys the starting screen
		// writes, or the values arrive as null.
		username=i.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username");
		sid=i.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid");
		collectionsid=i.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid");
		searchterms=i.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchterms");
		criteria=(List<CriterionBean>)i.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.criteria");
		if(criteria!=null)
			simpleSearch=false;
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// With readAgain false, settings defaults are written only if they were never applied
		// before, so user choices are kept.
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		// A new search runs only when nothing is held; with results already present only the icon
		// task is considered.
		if(allResults==null || allResults.size()==0)
		{
			// Drops mime types from the previous search before new results are fetched.
			mimetypes.clear();
			if(!ConnectivityService.isOnline(this))
			{
				ConnectivityService.showError(ConnectivityService.NO_NETWORK,this,false);
			}
			else
			{
				getResultsThread=new GetResults(this);
				getResultsThread.execute();
			}
		}
		else
		{
			if(setImagesThread==null)
			{
				if(!ConnectivityService.isOnline(this))
				{
					ConnectivityService.showError(ConnectivityService.NO_NETWORK,this,false);
				}
				else
				{
					setImagesThread=new SetImages(getResultsAct());
					setImagesThread.execute();
				}
			}
		}
	}
	@Override 
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The new instance must become the static one before refresh looks up its views through
		// getResultsAct.
		setResultsAct(this);
		sid=savedInstanceState.getString("sid");
		username=savedInstanceState.getString("username");
		searchterms=savedInstanceState.getString("searchterms");
		collectionsid=savedInstanceState.getStringArrayList("collectionsid");
		allResults=(List<ResultBean>)savedInstanceState.getSerializable("allResults");
		mimetypes=(HashMap<String,String>)savedInstanceState.getSerializable("mimetypes");
		simpleSearch=savedInstanceState.getBoolean("simpleSearch");
		criteria=(List<CriterionBean>)savedInstanceState.getSerializable("criteria");
		// Rebuilds the boxes from the restored list and, when online, starts icon loading again.
		refresh();
		final ScrollView SCROLL = (ScrollView) getResultsAct().findViewById(R.id.scroll);
		final int[] POS=savedInstanceState.getIntArray("scroll");
		if(POS!=null)
		{
			// Posting runs the scroll after the current message, once the rebuilt content can be
			// laid out, so the saved x and y are applied to real content.
			SCROLL.post(new Runnable()
			{
				public void run() 
				{
					SCROLL.scrollTo(POS[0], POS[1]);
				}      
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("username",username);
		savedInstanceState.putString("sid", sid);
		savedInstanceState.putString("searchterms", searchterms);
		savedInstanceState.putStringArrayList("collectionsid", collectionsid);
		// The cast requires allResults to be an ArrayList or null.
		savedInstanceState.putSerializable("allResults",(ArrayList<ResultBean>) allResults);
		ScrollView scroll= (ScrollView) getResultsAct().findViewById(R.id.scroll);
		savedInstanceState.putIntArray("scroll",new int[]{ scroll.getScrollX(), scroll.getScrollY()});
		savedInstanceState.putSerializable("mimetypes", mimetypes);
		savedInstanceState.putBoolean("simpleSearch",simpleSearch);
		savedInstanceState.putSerializable("criteria",(Serializable) criteria);
		// Icon loading stops on save; refresh starts a new task after restore.
		if(setImagesThread!=null)
		{
			setImagesThread.cancel(true);
		}
		setImagesThread=null;
	}
	/**refresh view with the different results from the previous search**/
	public static void refresh()
	{
		// A LinearLayout despite the name; boxes are appended to it, one per result.
		LinearLayout tableLayout = (LinearLayout)getResultsAct().findViewById(R.id.ResultsView);
		if(allResults!=null && allResults.size()!=0)
		{
			// Sized to the result count so images[i] matches allResults.get(i).
			getResultsAct().images=new ImageView[allResults.size()];
			for(int i=0;i<allResults.size();i++)
			{
				ResultBean result= allResults.get(i);
				List<FieldBean> bean = result.getShortResultRecord();
				ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
				lp.width = ViewPager.LayoutParams.WRAP_CONTENT;
				lp.height = ViewPager.LayoutParams.WRAP_CONTENT;
				FrameLayout fLay = new FrameLayout(getResultsAct());
				fLay.setOnClickListener(getResultsAct());
				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 5, 0, 5);
				fLay.setBackgroundResource(R.drawable.result_box);
				fLay.setLayoutParams(layoutParams);
				tableLayout.addView(fLay, layoutParams);

				// A hidden view tagged "pos" carries the result index; onClick reads it back to
				// find the result.
				TextView pos= new TextView(getResultsAct());
				pos.setText(i+"");
				pos.setTag("pos");
				pos.setVisibility(View.GONE);
				fLay.addView(pos);
				
				
				LinearLayout rLay = new LinearLayout(getResultsAct());
				rLay.setOrientation(LinearLayout.HORIZONTAL);
				rLay.setLayoutParams(lp);
				fLay.addView(rLay);
				
				ImageView imv= new ImageView(getResultsAct());
				imv.setLayoutParams(lp);
				// Every box starts with the "unknown" icon until changeImage replaces it.
				imv.setImageResource(MimeTypeImage.getImageResourceId("unknown"));
				getResultsAct().images[i]=imv;
				rLay.addView(imv);
				
				LinearLayout rLay2 = new LinearLayout(getResultsAct());
				rLay2.setOrientation(LinearLayout.VERTICAL);
				rLay2.setLayoutParams(lp);
				rLay.addView(rLay2);

				// Each short-record field becomes two lines: its name in bold followed by " : ",
				// then its id below with a 5-pixel bottom margin; a field named Title with id X
				// shows "Title : " over "X".
				for(int j=0;j<bean.size();j++)
				{
					FieldBean details = bean.get(j);
					TextView txv = new TextView(getResultsAct());
					txv.setLayoutParams(lp);
					txv.setText(details.getName() + " : ");
					txv.setTypeface(null, Typeface.BOLD);
					rLay2.addView(txv);

					TextView txv2 = new TextView(getResultsAct());
					txv2.setLayoutParams(lp);
					txv2.setText(details.getId());
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					layoutParams2.setMargins(0, 0, 0, 5);
					rLay2.addView(txv2,layoutParams2);
				}
			}
			// Icons are requested only when online; otherwise the boxes keep their placeholder and
			// an error is shown.
			if(!ConnectivityService.isOnline(getResultsAct()))
			{
				ConnectivityService.showError(ConnectivityService.NO_NETWORK,getResultsAct(),false);
			}
			else
			{
				setImagesThread=new SetImages(getResultsAct());
				setImagesThread.execute();
			}
		}
	}
	/** Create menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}
	/**options menu selection detection**/
	@Override 
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Menu actions go to AndroidMenu with this screen, the about text and the session id.
		AndroidMenu.show(item, getResultsAct(),getString(R.string.aboutText),sid);
		return true;
	}
	/**convert the results to arrayListArgument**/
	public ArrayList<String> createList(int position)
	{
		ArrayList<String> ret=new ArrayList<String>();
		ResultBean result = allResults.get(position);
		for(FieldBean r:result.getResultRecord())
		{
			ret.add(r.getName());
			ret.add(r.getId());
		}
		return ret;
	}
	/**
	 * Start the activity of detailed view of one selected result at a time
	 * **/
	public void onClick(View arg0) 
	{
		// Reads the index back from the hidden "pos" view inside the tapped box.
		TextView txv = (TextView) arg0.findViewWithTag("pos");
		int position=Integer.parseInt(txv.getText().toString());

		Intent detailed = new Intent(this, DetailedResult.class);
		selectedResultDetails=createList(position);
		detailed.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.selectedResultDetails", selectedResultDetails);
		detailed.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.sid", sid);
		detailed.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.username", username);
		detailed.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.objectURI",allResults.get(position).getObjectURI());
		detailed.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.collectionsid", collectionsid);
		// Icon loading stops before leaving; the field keeps the cancelled task, so onResume on
		// return does not start another.
		if(setImagesThread!=null)
		{
			setImagesThread.cancel(true);
		}
		startActivity(detailed);
	}
	/**on click on back button**/
	public void backtoSearch(View vw)
	{
		onBackPressed();
	}
	@Override
	public void onBackPressed()
	{
		// Both tasks are cancelled and the results dropped, so the next time this screen runs,
		// onResume performs a new search.
		if(setImagesThread!=null)
		{
			setImagesThread.cancel(true);
		}
		if(getResultsThread!=null)
		{
			getResultsThread.cancel(true);
		}
		setImagesThread=null;
		allResults=null;
		finish();
	}
	/**
	 * Change the image of the imageView at the given position with the given mime type icon
	 * @param pos Position of the imageView to be updated
	 * @param mime mimetype defining the new icon to be set
	 * */
	public static void changeImage(int pos,final String mime)
	{
		// Looks up the ImageView on the calling thread but sets the drawable on the UI thread, so
		// background tasks can call this; pos must be below images.length.
		final ImageView image= getResultsAct().images[pos];
		getResultsAct().runOnUiThread(new Runnable()
		{
			public void run()
			{
				image.setImageResource(MimeTypeImage.getImageResourceId(mime));
				image.refreshDrawableState();
			}
		});
	}
}
