/*
 * Builds and runs an advanced search screen where the user stacks criteria, each pairing a
 * free-text term with a searchable field picked from a spinner. The session values (sid, username,
 * collection ids and search status) arrive as intent extras in onCreate and are kept in static
 * fields. Static addNew and the button listeners reach the running screen through searchAct. Each
 * criterion block is built in code by addNew and registered in savedSearchterms, which
 * onSaveInstanceState stores and onRestoreInstanceState replays block by block. gotoResults turns
 * the valid entries into CriterionBean objects and hands them to the Results screen.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.AdvanceSearchUiData;
import gr.zaltelin.di.madgik.gcubesearch.android.helper.AdvancedSearchData;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.FieldBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvancedSearch extends Activity {
	public static String sid = null;
	public static String username = null;
	public static ArrayList<String> collectionsid = new ArrayList<String>();
	private List<CriterionBean> criteria = new ArrayList<CriterionBean>();
	public static String searchterms = null;
	/**
	 * Set by the constructor and again in onRestoreInstanceState. addNew and every listener it
	 * creates reach the screen through it, so it must point at the live instance before addNew
	 * runs.
	 */
	public static AdvancedSearch searchAct = null;
	public static SharedPreferences preferences = null;
	public static SearchStatusBean searchStatus = null;
	/**
	 * Holds one entry per criterion block on screen. Its add method returns the integer later
	 * stored as that block's remove-button tag. onBackPressed sets it to null.
	 */
	public static AdvanceSearchUiData savedSearchterms = null;
	
	public static AdvancedSearch getAdvancedAct() {return searchAct;}
	
	public static void setAdvancedAct(AdvancedSearch act) {searchAct=act;}

	public static List<FieldBean> criteriafieldbean;
	
	/**
	 * Spinner labels, filled once from the searchable fields in the same order. Because of that
	 * order, a spinner position is also an index into criteriafieldbean.
	 */
	public List<String> list_crit = new ArrayList<String>();

	/**
	 * Registers the instance as searchAct as soon as Android creates the activity, before onCreate
	 * runs.
	 */
	public AdvancedSearch() {
		super();
		searchAct=this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_search);
		Intent myIntent = getIntent();
		// A fresh, empty store here makes onResume add the first blank block. On a restore,
		// onRestoreInstanceState replaces it before onResume runs.
		savedSearchterms = new AdvanceSearchUiData();
		username=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username");
		sid=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid");
		collectionsid=myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid");
		// searchStatus must be present, because addNew reads its searchable fields without a null
		// check.
		searchStatus = (SearchStatusBean) myIntent.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchStatus");
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
    	// With readAgain set to false, the defaults from R.xml.settings are written only if they
    	// were never applied, so values the user changed stay.
    	PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
    	// Android calls onRestoreInstanceState before onResume, so restored blocks make the size
    	// non-zero and no extra blank block is added.
    	if(savedSearchterms.size()==0)
    		addNew(null,-1);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle state){
		super.onRestoreInstanceState(state);
		setAdvancedAct(this);
		sid=state.getString("sid");
		username=state.getString("username");
		collectionsid=state.getStringArrayList("collectionsid");
		searchStatus=(SearchStatusBean)state.getSerializable("searchStatus");
		// The key "searchTertms" must match the one written in onSaveInstanceState.
		ArrayList<AdvancedSearchData> searchTerms=(ArrayList<AdvancedSearchData>) state.getSerializable("searchTertms");
		savedSearchterms=new AdvanceSearchUiData();
		// Replays each saved entry with its text and spinner position. An absent or empty list
		// gives one blank block, as on a first start.
		if(searchTerms==null || searchTerms.size()==0)
			addNew(null,-1);
		else
			for(int i=0;i<searchTerms.size();i++){
				AdvancedSearchData tmp = searchTerms.get(i);
				addNew(tmp.getSearchterms(), tmp.getSpinerSelectedItem());
			}
	}
	
	@Override
	public void onSaveInstanceState(Bundle previousState){
		super.onSaveInstanceState(previousState);
		previousState.putString("username",username);
		previousState.putString("sid",sid);
		previousState.putStringArrayList("collectionsid",collectionsid);
		previousState.putSerializable("searchStatus", searchStatus);
		// Stores the entries under the same misspelled key that onRestoreInstanceState reads back.
		previousState.putSerializable("searchTertms", savedSearchterms.getAdvancedSearchData());
	}
	
	/**
	 * Walks the tree depth-first, collecting a child's matching descendants before the child
	 * itself. Tags are compared with equals, so remove buttons, whose tags are Integers, never
	 * match the string "addButton".
	 */
	private static ArrayList<View> getViewsByTag(ViewGroup root, String tag){
	    ArrayList<View> views = new ArrayList<View>();
	    final int childCount = root.getChildCount();
	    for (int i = 0; i < childCount; i++) {
	        final View child = root.getChildAt(i);
	        if (child instanceof ViewGroup) {
	            views.addAll(getViewsByTag((ViewGroup) child, tag));
	        }
	        final Object tagObj = child.getTag();
	        if (tagObj != null && tagObj.equals(tag)) {
	            views.add(child);
	        }
	    }
	    return views;
	}
	
	/**
	 * Appends one criterion block to R.id.searchView. The block is a vertical layout with two
	 * rows: one holds the Term label and a text box, the other holds the In label, the field
	 * spinner, a remove button and an add button. A non-null term fills the text box, and a
	 * selected value of 0 or more preselects that spinner position, so addNew(null,-1) gives a
	 * blank block. For example, fields named allIndexes and title appear as Any and title.
	 */
	public static void addNew(String term, int selected){
		criteriafieldbean = searchStatus.getSearchableFields();
		/**
		 * A list of available fields is constructed if there are no fields in it*/
		if(getAdvancedAct().list_crit.size()==0)
			for(int i=0;i<criteriafieldbean.size();i++)
				if(criteriafieldbean.get(i).getName().compareTo("allIndexes")==0)
					getAdvancedAct().list_crit.add("Any");
				else
					getAdvancedAct().list_crit.add(criteriafieldbean.get(i).getName());
		
		/**
		 * Here we find the parent linearlayout*/
		LinearLayout root=(LinearLayout)getAdvancedAct().findViewById(R.id.searchView);
		
		/**
		 * We iterate through all views whose tags have the value of addButton*/
		ArrayList<View> al=getViewsByTag(root,"addButton");
		// Hiding every existing add button before appending leaves only the new block's add button
		// visible, so new blocks are always added from the bottom one.
		for(int i=0;i<al.size();i++){
			al.get(i).setVisibility(View.INVISIBLE);
		}
		
		/**
		 * Here we create a child linearlayout*/
		LinearLayout child = new LinearLayout(getAdvancedAct());
		child.setOrientation(LinearLayout.VERTICAL);
		root.addView(child);
		
		TableRow tablerow1 = new TableRow(getAdvancedAct());
		
		TableLayout.LayoutParams tblParam = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		tablerow1.setLayoutParams(tblParam);
		
		child.addView(tablerow1);
		
		LinearLayout li1 = new LinearLayout(getAdvancedAct());
		LinearLayout.LayoutParams li1params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		tablerow1.addView(li1);
		
		/**
		 * Here we create TextView for "Term" */
		
		TextView txv = new TextView(getAdvancedAct());
		txv.setPadding(10, 0, 0, 0);
		txv.setMinimumWidth(60);
		txv.setText(getAdvancedAct().getResources().getText(R.string.term));
		li1.addView(txv);
		
		/**
		 * Here we create the edittext view*/
		EditText searchterm = new EditText(getAdvancedAct());
		searchterm.setLayoutParams(li1params);
		searchterm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){//If Edit Text loses focus, keyboard is closed
					InputMethodManager keyboard=(InputMethodManager)getAdvancedAct().getSystemService(Context.INPUT_METHOD_SERVICE); 
					keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		if(term!=null)
			searchterm.setText(term);
		li1.addView(searchterm);
		
		TableRow tablerow2 = new TableRow(getAdvancedAct());
		
		child.addView(tablerow2);
		
		LinearLayout li2 = new LinearLayout(getAdvancedAct());
		
		tablerow2.addView(li2);
		
		/**
		 * Here we create TextView for "In" */
		
		TextView txv2 = new TextView(getAdvancedAct());
		txv2.setPadding(10, 0, 0, 0);
		txv2.setMinimumWidth(60);
		txv2.setText(getAdvancedAct().getResources().getText(R.string.in));
		li2.addView(txv2);
		
		/**
		 * Here we create the spinner that corresponds to the criteria drop down menu*/
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getAdvancedAct(), android.R.layout.simple_spinner_item, getAdvancedAct().list_crit);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner select_cr = new Spinner(getAdvancedAct());
        select_cr.setClickable(true);
        select_cr.setAdapter(adapter);
        if(selected>=0)
        	select_cr.setSelection(selected);
        li2.addView(select_cr);
        ImageButton btn_remove = new ImageButton(getAdvancedAct());
        btn_remove.setClickable(true);
        btn_remove.setBackgroundColor(Color.TRANSPARENT);
        btn_remove.setImageDrawable(getAdvancedAct().getResources().getDrawable(R.drawable.minus));
        // The remove button carries the integer returned by savedSearchterms.add, which its
        // listener hands back to savedSearchterms.remove.
        btn_remove.setTag(Integer.valueOf(savedSearchterms.add(searchterm, select_cr)));//btn_remove is given a tag in order to be referenced in the onClick method
		btn_remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/**
				 * if "remove btn" is clicked keyboard is hidden*/
				InputMethodManager keyboard=(InputMethodManager)getAdvancedAct().getSystemService(Context.INPUT_METHOD_SERVICE); 
				keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				/**
				 * Here we find the parent linearlayout*/
				LinearLayout root=(LinearLayout)getAdvancedAct().findViewById(R.id.searchView);
				// At least one criterion block must remain; when only one is left, an alert is
				// shown instead of removing it.
				if(root.getChildCount()>1){
					/**The tag of BtnRemove is the index of its search term, which is
					 * erased from searchterms along with the element containing it.*/
					savedSearchterms.remove(Integer.parseInt(v.getTag().toString()));
					// Three parents up from the button is the whole block: button, then li2, then
					// tablerow2, then the block's vertical layout.
					root.removeView((View) v.getParent().getParent().getParent());
					// here we find the add buttons and hide all but the last one
					
					ArrayList<View> al = getViewsByTag(root, "addButton");
					for(int i=0;i<al.size();i++){
						al.get(i).setVisibility(View.INVISIBLE);
					}
					// The last add button left in the layout is shown again, so removing the
					// bottom block moves the add control to the new bottom block.
					al = getViewsByTag(root, "addButton");
					al.get(al.size()-1).setVisibility(View.VISIBLE);
				}
				else{
					new AlertDialog.Builder(getAdvancedAct())
					.setTitle("Remove error").setMessage("Cannot remove last criterion")
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();			
				}
			}
		});
		li2.addView(btn_remove);
		ImageButton btn_add = new ImageButton(getAdvancedAct());
		btn_add.setClickable(true);
		// getViewsByTag matches this string tag to find the add buttons.
		btn_add.setTag("addButton");
		btn_add.setBackgroundColor(Color.TRANSPARENT);
		/**
		 * OnClick methode adds new search term*/
		btn_add.setImageDrawable(getAdvancedAct().getResources().getDrawable(R.drawable.plus));
		btn_add.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View v) {
				/**************************
				 * Hiding keyboard*/
				InputMethodManager keyboard=(InputMethodManager)getAdvancedAct().getSystemService(Context.INPUT_METHOD_SERVICE); 
				keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Appends a blank block below the current ones; the call also hides this button.
				addNew(null,-1);
			}

		});
		li2.addView(btn_add);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}
	@Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	    	AndroidMenu.show(item,this,getString(R.string.aboutText),sid);
	    	return true;
	    }
	
	public void gotoResults (View vw){
		// Only the entries that savedSearchterms returns as valid are used. If there are none, an
		// alert is shown and Results is not started.
		ArrayList<AdvancedSearchData> terms = savedSearchterms.getValidSearchData();
		if(terms.size()==0){
			new AlertDialog.Builder(this)
			.setTitle("No search terms")
			.setMessage(getBaseContext().getResources().getString(R.string.noTerms))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		}
		else{
			/**************************
			 * Hiding keyboard*/
			InputMethodManager keyboard=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			keyboard.hideSoftInputFromWindow(vw.getWindowToken(), 0);
			// Starting from a new list keeps repeated presses from piling up criteria from earlier
			// searches.
			criteria = new ArrayList<CriterionBean>();
			for(int i=0;i<terms.size();i++)
				addObject(terms.get(i));
			Intent intent = new Intent(this, Results.class);
			intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid", sid);
			intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username", username);
			intent.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid", collectionsid);
			// The extras reuse the SimpleSearch key prefix. The list is passed as Serializable,
			// which works because it is an ArrayList.
			intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.criteria", (Serializable)criteria);
			startActivity(intent);
		}
	}
	
	public void addObject(AdvancedSearchData ad){
		// Maps the spinner position straight into criteriafieldbean, since list_crit was built in
		// the same order. For example, position 1 with the fields allIndexes and title gives the
		// id of title. The term is trimmed before use.
		criteria.add(new CriterionBean(criteriafieldbean.get(ad.getSpinerSelectedItem()).getId(),ad.getSearchterms().trim()));
	}
	public void backtoSimpleSearch(View vw){
		onBackPressed();
	}
	@Override
	public void onBackPressed()
	{
		// This also runs from AndroidMenu.logout; the static store is cleared before the screen
		// closes.
		savedSearchterms=null;
		finish();
	}
}
