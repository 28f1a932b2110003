/*
 * Settings screen for the server host, port, result count and HTTPS switch, built from the
 * R.xml.settings preference resource. Each text entry shows its current value as its summary and
 * updates that summary as soon as a new value is accepted. A "reset" entry asks for confirmation,
 * wipes every stored setting, reloads the XML defaults and restarts this screen so the widgets
 * show them.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

public  class ShowSettingsActivity extends PreferenceActivity {
	
	/**
	 * Click handler wired from the layout. It only closes the screen, and edits already accepted
	 * by the preference framework stay saved.
	 */
	public void backToMain(View vw){
    	finish();
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        setContentView(R.layout.activity_settings);
        
        // At creation the summaries show the stored values. After that, only the change listeners
        // below keep them current.
        EditTextPreference portpref = (EditTextPreference) findPreference("port");
        portpref.setSummary(portpref.getText());
        EditTextPreference hostpref = (EditTextPreference) findPreference("host");
        hostpref.setSummary(hostpref.getText());
        EditTextPreference numRespref = (EditTextPreference) findPreference("numRes");
        numRespref.setSummary(numRespref.getText());
        CheckBoxPreference checkpref = (CheckBoxPreference) findPreference("https_enable");
        checkpref.setChecked(checkpref.isChecked());
        
        Preference dataPref = findPreference("host");

        // The listener returns true so the framework goes on to store newValue. The summary is set
        // from newValue because the stored text has not been updated yet when this runs.
        dataPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference,
              Object newValue) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            editTextPreference.setSummary(newValue.toString());
            return true;
          }
        });
        
        dataPref = findPreference("port");

        dataPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference,
              Object newValue) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            editTextPreference.setSummary(newValue.toString());
            return true;
          }
        });
        
        dataPref = findPreference("numRes");

        dataPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference,
              Object newValue) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            editTextPreference.setSummary(newValue.toString());
            return true;
          }
        });
        
        // "reset" keeps no value. It serves only as a clickable row that opens the confirmation
        // dialog.
        dataPref = findPreference("reset");

        dataPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference ){
				confirmReset();
				return true;
				
			}
		});
        
        
    }
    
    /**
     * Shows a Yes/No dialog. Choosing "No" just dismisses it and changes nothing.
     */
    public void confirmReset(){
    	new AlertDialog.Builder(this)
        .setTitle("Confirm")
        .setMessage("Do you really want to reset?")
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ShowSettingsActivity.this.getBaseContext());
            	// commit() writes synchronously, so the clear is on disk before the defaults are
            	// rewritten on the next line.
            	sp.edit().clear().commit();
            	// Passing true makes the framework apply the XML defaults again even though it has
            	// done so before. With false it would skip them, and the cleared keys would stay
            	// empty.
            	PreferenceManager.setDefaultValues(ShowSettingsActivity.this.getBaseContext(), R.xml.settings, true);
            	// The current screen's intent is reused to restart it. A fresh instance reads the
            	// reset values into its widgets, which the old instance would not do.
            	Intent intent = getIntent();
            	ShowSettingsActivity.this.finish();
            	startActivity(intent);
            }})
         .setNegativeButton(android.R.string.no, null).show();
    	
    	
    }
    
   
    

  
    
}
