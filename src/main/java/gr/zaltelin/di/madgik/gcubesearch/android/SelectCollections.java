package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CollectionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//this class retrieves the collections of the selected VRE and lets the user //
//choose collections according to his/her declaration

public class SelectCollections extends Activity implements
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupCollapseListener {

	/**
	 * All static, so the values outlive one instance. A recreated activity still sees the loaded
	 * collections, and onResume reloads only while collections is null.
	 */
	public static String sid = null;
	public static String username = null;
	public static ArrayList<String> collectionsid = new ArrayList<String>();
	public static HashMap<String, List<CollectionBean>> collections = null;
	public static SharedPreferences preferences = null;
	public static SelectCollections collectionsAct = null;
	public static SearchStatusBean searchStatus = null;
	
	public ExpandableListAdapter listAdapter  = null;
	public GetCollections getCollectionsThread  = null;
	public GetSearchStatus getSearchStatusThread = null;
	
	

	/**
	 * Registers each new instance as the shared static reference, so the last-constructed activity
	 * is the one that refresh() and the static getters reach.
	 */
	public SelectCollections() {
		setCollectionsAct(this);
	}

	public static SelectCollections getCollectionsAct() {
		return collectionsAct;
	}

	public static void setCollectionsAct(SelectCollections collectionsAct) {
		SelectCollections.collectionsAct = collectionsAct;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_collections);
		Intent myIntent = getIntent();
		// These extra keys must match the ones SelectVre.nextScreen puts.
		sid = myIntent
				.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.sid");
		username = myIntent
				.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.username");
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		// Only fetches when nothing is loaded. onBackPressed is the only place shown that clears
		// collections back to null.
		if (collections == null) {
			if (!ConnectivityService.isOnline(this)) {
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			} else {

				// load the collections of the selected VRE in the background
				getCollectionsThread = new GetCollections(this, username, sid);
				getCollectionsThread.execute();
				
			}

		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AndroidMenu.show(item, getCollectionsAct(),
				getString(R.string.aboutText), sid);
		return true;

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		setCollectionsAct(this);
		sid = savedInstanceState.getString("sid");
		username = savedInstanceState.getString("username");
		// The restored map replaces the static one, so group positions follow this map's iteration
		// order.
		collections = (HashMap<String, List<CollectionBean>>) savedInstanceState.getSerializable("collections");
		// refresh() builds a new adapter with every collection unselected and every group
		// collapsed, so the saved state can only be applied after it. The state was saved only
		// if the collections had loaded, and then refresh creates the listAdapter it is put in.
		refresh();
		if (savedInstanceState.containsKey("selectedchildren")) {
			((MyExpandableListAdapter)listAdapter).setSelectedChildren((HashMap<String, Boolean>) savedInstanceState.getSerializable("selectedchildren"));
			((MyExpandableListAdapter)listAdapter).setExpanded(savedInstanceState.getBooleanArray("Expanded"));
			((MyExpandableListAdapter)listAdapter).refreshExpand();
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("username", username);
		savedInstanceState.putString("sid", sid);
		savedInstanceState.putSerializable("collections", collections);
		// Until the collections have loaded there is no adapter, and nothing selected to keep.
		if (listAdapter != null) {
			savedInstanceState.putSerializable("selectedchildren", ((MyExpandableListAdapter)listAdapter).getSelectedChildren());
			savedInstanceState.putBooleanArray("Expanded", ((MyExpandableListAdapter)listAdapter).getExpanded());	
		}
		
	}

	/**
	 * Does nothing when collections is null or empty, which leaves any previous adapter in place.
	 * Otherwise a new adapter resets every selection and expansion.
	 */
	public static void refresh() {

		if (collections != null && collections.size() != 0) {
			ExpandableListView listView = (ExpandableListView) getCollectionsAct()
					.findViewById(R.id.list);
			getCollectionsAct().listAdapter = getCollectionsAct().new MyExpandableListAdapter();
			

			listView.setAdapter(getCollectionsAct().listAdapter);
			listView.setOnChildClickListener(getCollectionsAct());
			listView.setOnGroupCollapseListener(getCollectionsAct());
			listView.setOnGroupExpandListener(getCollectionsAct());

		}

	}

	@Override
	public void onBackPressed() {
		// Clearing the static map makes the next SelectCollections fetch the collections again in
		// onResume.
		collections = null;
		
		if(getCollectionsThread != null)
			getCollectionsThread.cancel(true);
		
		if(getSearchStatusThread != null)
			getSearchStatusThread.cancel(true);
		finish();

	}
	
	public void backtoVRE(View v) {
		onBackPressed();
	}
	
	

	// override the onChildClick method of OnChildClickListener interface
	// implementation when a click on the particular child is done it will
	// appear as selected
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Toggles the selection and restyles only the clicked view instead of rebuilding the list.
		// The view is the TextView made by getChildView.
		if (!((MyExpandableListAdapter) listAdapter).isChildSelected(
				groupPosition, childPosition)) {
			((MyExpandableListAdapter) listAdapter).setChildSelected(
					groupPosition, childPosition, true);
			Drawable drawable = getCollectionsAct().getResources().getDrawable(
					R.drawable.collectselected);
			v.setBackgroundDrawable(drawable);
			// Setting a background drawable can replace the view's padding with the drawable's, so
			// the padding from getChildView is set again.
			v.setPadding(80, 15, 10, 15);
		}

		else {
			((MyExpandableListAdapter) listAdapter).setChildSelected(
					groupPosition, childPosition, false);
			Drawable drawable = getCollectionsAct().getResources().getDrawable(
					R.drawable.collect);
			v.setBackgroundDrawable(drawable);
			v.setPadding(80, 15, 10, 15);
		}
		// Returning true marks the click as handled.
		return true;

	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		((MyExpandableListAdapter) listAdapter).setExpanded(groupPosition,
				false);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		((MyExpandableListAdapter) listAdapter).setExpanded(groupPosition, true);
	}

	/**
	 * Group positions are indexes into groups[], filled in the map's iteration order. The map must
	 * not change while this adapter is in use.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		// the group names, one per key of the collections map
		private String[] groups;
		// selection state of every collection, keyed by collection id
		private HashMap<String, Boolean> selectedChildren = new HashMap<String, Boolean>();
		private boolean[] expanded;

		// builds the groups from the collections map, with all groups collapsed
		// and no collection selected
		public MyExpandableListAdapter() {

			int groupCount = collections.size();
			groups = new String[groupCount];
			expanded = new boolean[groupCount];

			int i = 0;
			for (Map.Entry<String, List<CollectionBean>> entry : collections
					.entrySet()) {
				groups[i] = entry.getKey();
				List<CollectionBean> collection = entry.getValue();
				expanded[i] = false;
				for (int j = 0; j < collection.size(); j++) {
					// Selection is keyed by collection id, not by position, so the same id in two
					// groups shares one state.
					selectedChildren.put(collection.get(j).getId(), false);

				}
				i++;
			}
		}
		
		
		
		/**
		 * Expands again every group flagged in expanded[]. The list must already have this adapter
		 * set.
		 */
		public void refreshExpand()
		{
			ExpandableListView listView = (ExpandableListView) getCollectionsAct()
					.findViewById(R.id.list);
			
			for(int i=0; i<expanded.length; i++)
			{
				if(expanded[i])
					listView.expandGroup(i);
			}
		}
		
		

		// return the name of the collection at the specified position
		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return collections.get(groups[groupPosition]).get(childPosition)
					.getName();
		}

		// return the id of the child with specific id group and child
		// not implemented!
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		// return the number of collections in the group
		@Override
		public int getChildrenCount(int groupPosition) {

			return collections.get(groups[groupPosition]).size();
		}

		// return the view of the particular child
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(SelectCollections.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			textView.setTypeface(Typeface.DEFAULT_BOLD);
			textView.setText(getChild(groupPosition, childPosition).toString());
			Drawable drawable;
			if (isChildSelected(groupPosition, childPosition)) {

				drawable = getCollectionsAct().getResources().getDrawable(
						R.drawable.collectselected);

			} else {
				drawable = getCollectionsAct().getResources().getDrawable(
						R.drawable.collect);

			}
			textView.setBackgroundDrawable(drawable);
			textView.setPadding(80, 15, 10, 15);
			return textView;
		}

		// return the object that corresponds to the group
		@Override
		public Object getGroup(int groupPosition) {

			return groups[groupPosition];
		}

		// return the number of groups
		@Override
		public int getGroupCount() {
			return groups.length;
		}

		// return the id of the group, which is its position
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// return a TextView for the particular group
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(SelectCollections.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			textView.setPadding(70, 15, 10, 15);
			textView.setText(getGroup(groupPosition).toString());

			return textView;
		}

		// Indicates whether the child and group IDs are stable across changes to
		// the underlying data
		@Override
		public boolean hasStableIds() {
			return true;
		}

		// returns true if the child is selectable
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// determines if a child is selected
		public boolean isChildSelected(int groupPosition, int childPosition) {
			// Unboxes the stored Boolean, so every shown collection id must be a key in
			// selectedChildren. A restored map has to cover the same ids.
			return selectedChildren.get(collections.get(groups[groupPosition])
					.get(childPosition).getId());
		}

		// set a child selected or not
		public void setChildSelected(int groupPosition, int childPosition,
				boolean condition) {
			selectedChildren.remove(collections.get(groups[groupPosition])
					.get(childPosition).getId());
			selectedChildren.put(collections.get(groups[groupPosition])
					.get(childPosition).getId(), condition);

		}

		// return all the selected collections IDs of all groups in an array list
		// of strings, empty if none selected
		public ArrayList<String> getSelectedCollectionId() {
			// Walks entrySet in the same order the constructor used, so i matches group positions.
			// Returns an empty list when nothing is selected.
			ArrayList<String> ret = new ArrayList<String>();
			int i = 0;
			for (Map.Entry<String, List<CollectionBean>> entry : collections
					.entrySet()) {
				List<CollectionBean> collection = entry.getValue();
				for (int j = 0; j < collection.size(); j++) {
					if (isChildSelected(i, j))
						ret.add(collection.get(j).getId());
				}
				i++;
			}

			return ret;

		}
		
		/**
		 * Returns the live map, which onSaveInstanceState stores in the bundle.
		 */
		public HashMap<String, Boolean> getSelectedChildren() {
			return selectedChildren;
		}
		
		public void setSelectedChildren(HashMap<String, Boolean> selectedChildren){
			this.selectedChildren = selectedChildren;
		}
		
		public boolean getExpanded(int groupPosition){
			return expanded[groupPosition];
		}
		
		public void setExpanded(int groupPosition, boolean expanded){
			this.expanded[groupPosition] = expanded;
		}
		
		
		public boolean[] getExpanded() {
			return expanded;
		}

		/**
		 * The array length must equal the group count, because refreshExpand and setExpanded(int,
		 * boolean) index it by group position.
		 */
		public void setExpanded(boolean[] expanded) {
			this.expanded = expanded;
		}
		
		
		
	}

	
	/**
	 * With no collection selected, a dialog is shown and no search status is requested. The static
	 * collectionsid is replaced on every call; before the collections have loaded it is empty.
	 */
	public void gotoSearch(View v) {
		if (listAdapter == null)
			collectionsid = new ArrayList<String>();
		else
			collectionsid = ((MyExpandableListAdapter) listAdapter)
					.getSelectedCollectionId();
		if (collectionsid.size() == 0) {
			new AlertDialog.Builder(this)
					.setTitle("No collection selected")
					.setMessage(
							getBaseContext().getResources().getString(
									R.string.no_collection_selected))
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			return;
		}
		if (!ConnectivityService.isOnline(this)) {
			ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
		} else {

			getSearchStatusThread = new GetSearchStatus(this, collectionsid, username, sid);
			getSearchStatusThread.execute();
			
		}

	}
	
	
	/**
	 * Three outcomes. Null status only shows a dialog. No full-text support shows a dialog and
	 * goes to AdvancedSearch when searchable fields exist. Otherwise it goes to SimpleSearch.
	 * Extra keys must match the ones the receivers read.
	 */
	public void popupStatus(SearchStatusBean searchStatus) {
		Intent intent;
		if (searchStatus == null) // Search is not supported
		{
			new AlertDialog.Builder(this)
					.setTitle("Search not supported")
					.setMessage(R.string.SearchNotAvailable)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		} else if (!searchStatus.isFullTextSupported()) // If fulltext is not
														// supported
		{
			new AlertDialog.Builder(this)
					.setTitle("Search not available")
					.setMessage("Search is not available for the selected collections")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();

			// The dialog was shown on this activity, and the next screen starts right after it
			// without waiting for OK.
			if (!searchStatus.getSearchableFields().isEmpty()) {
				Log.d("---!!!------", "Drop him to advanced");
				intent = new Intent(this, AdvancedSearch.class);
				intent.putExtra(
						"gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchStatus",
						searchStatus);
				intent.putExtra(
						"gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid",
						sid);
				intent.putExtra(
						"gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username",
						username);
				intent.putStringArrayListExtra(
						"gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid",
						collectionsid);
				startActivity(intent);
			}
		} else {

			// Send the searchStatus object to SimpleSearch
			intent = new Intent(this, SimpleSearch.class);
			intent.putExtra(
					"gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.searchStatus",
					searchStatus);
			intent.putExtra(
					"gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.sid",
					sid);
			intent.putExtra(
					"gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.username",
					username);
			intent.putStringArrayListExtra(
					"gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.collectionsid",
					collectionsid);
			startActivity(intent);
		}
	}

	

}
