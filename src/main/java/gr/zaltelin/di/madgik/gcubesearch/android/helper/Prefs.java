/*
 * Holds the login username, password and the remember-me and auto-login flags in static fields.
 * They can be loaded from or saved to MainActivity's private preferences.
 */
package gr.zaltelin.di.madgik.gcubesearch.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import gr.zaltelin.di.madgik.gcubesearch.android.MainActivity;

public final  class Prefs {
	public static String usr = "";
	public static String pass = "";
	public static boolean rememberMe = false;
	public static boolean autoLogin = false;
	
	/**
	 * The current static values serve as defaults, so keys never saved leave the fields as they
	 * are. MainActivity.getMainAct() must return a live activity before this is called.
	 */
	public static void loadSettings() {
		SharedPreferences settings = MainActivity.getMainAct().getPreferences(Context.MODE_PRIVATE);
		usr = settings.getString("usr", usr);
		pass = settings.getString("pass",pass);
		rememberMe = settings.getBoolean("rememberMe", rememberMe);
		autoLogin = settings.getBoolean("autoLogin", autoLogin);
	}
	
	/**
	 * commit() writes synchronously, so the values are on disk when this returns.
	 */
	public static void saveSettings() {
		SharedPreferences settings = MainActivity.getMainAct().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("usr", usr);
		editor.putString("pass", pass);
		editor.putBoolean("rememberMe", rememberMe);
		editor.putBoolean("autoLogin",autoLogin);
		editor.commit();
	}

	/**
	 * Only the in-memory fields are cleared. Stored values stay until saveSettings is called.
	 */
	public static void resetSettings() {
		usr = "";
		pass = "";
		rememberMe = false;
		autoLogin = false;
	}
	
}
