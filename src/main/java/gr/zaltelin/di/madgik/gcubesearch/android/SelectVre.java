package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//this class lets the user to select a vre, according to his/her declaration//
public class SelectVre extends Activity {
	/**
	 * Static, so the VRE list survives recreation, and onResume fetches only while list_vres is
	 * empty.
	 */
	public static Spinner spin = null;
	public static String sid = null;
	public static String username = null;
	public static SelectVre vreAct = null;
	public static SharedPreferences preferences = null;
	public static List<String> list_vres = new ArrayList<String>();
	public GetVre getVreThread = null;
	public SetVre setVreThread = null;

	/**
	 * Registers the current instance for the static refresh() and nextScreen().
	 */
	public SelectVre() {
		super();
		setvreAct(this);
	}

	public static SelectVre getvreAct() {
		return vreAct;
	}

	public static void setvreAct(SelectVre vreAct) {
		SelectVre.vreAct = vreAct;
	}

	public List<String> list_vres_small = new ArrayList<String>();

	// when the menu is created an item for the about is created
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	// method to pick about item selected
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		AndroidMenu.show(item, getvreAct(), getString(R.string.aboutText), sid);
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_vre);
		Intent myIntent = getIntent();
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username");		 
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.sid");
	

	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
				PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
				TextView welcome = (TextView) findViewById(R.id.welcomeView);
				welcome.setText("Welcome " + username);

				spin = (Spinner) findViewById(R.id.vres);

				if (list_vres.size() == 0) {
					if (!ConnectivityService.isOnline(this)) {
						ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
					} else {
						getVreThread = new GetVre(this);
						getVreThread.execute();

					}

				}
			}
			
			//on restore instance state this method is called and restores the state of
			//the previous instance of the screen 
			@Override
			public void onRestoreInstanceState(Bundle savedInstanceState) {
				super.onRestoreInstanceState(savedInstanceState);
				sid = savedInstanceState.getString("sid");
				username = savedInstanceState.getString("username");
				setvreAct(this);
				// The shortened names are saved under "list_vres_cut" and restored into
				// list_vres_small.
				list_vres = savedInstanceState.getStringArrayList("list_vres");
				list_vres_small = savedInstanceState.getStringArrayList("list_vres_cut");
				spin = (Spinner) findViewById(R.id.vres);
				ArrayAdapter<String> adapt = new ArrayAdapter<String>(
						getvreAct(), android.R.layout.simple_spinner_item,
						list_vres_small);
				adapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spin.setAdapter(adapt);
				spin.setSelection(savedInstanceState.getInt("selected_vre"));
				
			}
			
			//on save instance state this method is called and saves all the values of variables that need to be saved
					//when the rotation is done
					@Override
					public void onSaveInstanceState(Bundle savedInstanceState) {
						super.onSaveInstanceState(savedInstanceState);
						savedInstanceState.putString("username", username);
						savedInstanceState.putString("sid", sid);
						// The casts hold because list_vres and list_vres_small are only ever
						// assigned ArrayLists or lists restored from the bundle.
						savedInstanceState.putStringArrayList("list_vres", (ArrayList<String>) list_vres);
						savedInstanceState.putStringArrayList("list_vres_cut", (ArrayList<String>) list_vres_small);
						savedInstanceState.putInt("selected_vre", spin.getSelectedItemPosition());
						
					}

	// this method is used for the full name of the string to be cut from the
	// URL and just show the right name
	public static void refresh() {

		for (int i = 0; i < list_vres.size(); i++) {
			String vre = list_vres.get(i);
			String before = "";

			while (vre.indexOf('/') != -1) {
				before = vre;
				vre = vre.substring(vre.indexOf('/') + 1);
			}

			// Index i here matches index i in list_vres, so a spinner position identifies the full
			// VRE path.
			getvreAct().list_vres_small.add(before);
		}
		ArrayAdapter<String> adapt = new ArrayAdapter<String>(
				getvreAct(), android.R.layout.simple_spinner_item,
				getvreAct().list_vres_small);
		adapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapt);

	}

	//this method is called when the button confirm is pushed. It launches
		// the SetVre AsyncTask to set the selected VRE, which later on goes to
		// the next screen
		public void confirm(View v) {
			if (!ConnectivityService.isOnline(this)) {
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			} else {
				setVreThread = new SetVre(this);
				setVreThread.execute();

			}
		}
		
		
		//Display next screen that is the screen SelectCollections
		public static void nextScreen() {
			Intent intent = new Intent(getvreAct(), SelectCollections.class);

			intent.putExtra(
					"gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.sid", sid);
			intent.putExtra(
					"gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.username",
					username);
			getvreAct().startActivity(intent);
		}

		
		public void back(View v) {
			onBackPressed();
		}
		
		//leaving this screen clears the VRE list and cancels the tasks
		//started from it
		@Override
		public void onBackPressed() {
			// A fresh empty list makes the next onResume fetch the VREs again.
			list_vres = new ArrayList<String>();
			if(getVreThread != null)
				getVreThread.cancel(true);
			if(setVreThread != null)
				setVreThread.cancel(true);
			finish();

		}

		
}
