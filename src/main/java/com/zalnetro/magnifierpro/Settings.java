/*
 * Builds the app's settings screen in code as a preference hierarchy with settings, extras and
 * help categories, stored in the default shared preferences. onCreate opens the camera and loads
 * the preferences before building the hierarchy, because the focus mode list is read from the
 * camera's supported modes and several summaries come from stored values. The camera is held only
 * while the screen is active: onPause releases it and onResume opens it again. The photos folder
 * is picked in a separate activity, and its result is saved in onActivityResult. Some summaries
 * are refreshed by one-shot timers that post back to the UI thread 100 ms later.
 */
package com.zalnetro.magnifierpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.zalnetro.folderselectionlibrary.FolderSelectionActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The preference fields set in createPreferenceHierarchy are used later by its listeners and by
 * onActivityResult, so they outlive that method.
 */
public class Settings extends PreferenceActivity {
	// Context to get getPackageManager() from anywhere in the class
	private Context mContext;
	
	// Reference to the instance of this activity to create Intents from everywhere
	private Activity self = null;
	
	// About dialog ID which constant value is equal to zero
	private final int ABOUT_DIALOG_ID = 0;
	
	// Shared preferences, and the camera used to list the supported focus modes
	SharedPreferences pref;
	/**
	 * Opened in onCreate and onResume, released and set to null in onPause; null means the camera
	 * is not held.
	 */
	Camera mCamera;

	// Preference to open a folder selection screen 
	Preference folderPref;
	
	// Display names of the possible camera rotations
	CharSequence[] rotations = new CharSequence[4];
	
	// The save automatically check box
	CheckBoxPreference saveAutomaticallyPref;
	
	// The add frame check box
	CheckBoxPreference addFramePref;
	
	// The camera rotation list
	ListPreference cameraRotationPref;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this.getApplicationContext();
		self = this;
		// The camera must be open before createPreferenceHierarchy runs, since that method reads
		// the supported focus modes from it.
		mCamera = Camera.open();
		pref = PreferenceManager
        .getDefaultSharedPreferences(this);
		
		 // Reads show_camera_btn with a default of true and writes it back, so the key is stored
		 // as true if it was never set.
		 boolean cameraBtn = pref.getBoolean("show_camera_btn", true);
		 
    	SharedPreferences.Editor prefEditor = pref.edit();
    	prefEditor.putBoolean("show_camera_btn"		 
    			,cameraBtn);
        prefEditor.commit();

        
		// Runs last because the hierarchy needs both mCamera and pref.
		setPreferenceScreen(createPreferenceHierarchy());
	}
	
	
	
	@Override
	public void onResume() {
		// After onCreate the camera is already open, so it is opened here only when onPause has
		// released it.
		if (mCamera==null) mCamera = Camera.open();
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
	
		// The camera is released so other code can open it while this screen is paused; the null
		// check in onResume depends on the null set next.
		mCamera.release();
		mCamera = null;
		super.onPause();
	}
	
	/**
	 * When the user has not yet stored a choice, the default is true only for certain device
	 * models; after that the stored value decides. Being static, it can be called from other
	 * screens with any context.
	 */
	public static boolean isAlternativeInvertOn(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context
			     .getApplicationContext()).getBoolean("alternative_invert", Build.MODEL.contains("Flo") || Build.MODEL.contains("Nexus 10"));
	}
	

	private PreferenceScreen createPreferenceHierarchy() {
	    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
	    
	    // Settings
	    PreferenceCategory settingsCat = new PreferenceCategory(this);
	    settingsCat.setTitle(R.string.settings);
	    root.addPreference(settingsCat);

	    Resources res = getResources();
	    
	    // Entry i shows i quarter turns as degrees; for example, index 1 shows 90 followed by the
	    // degrees string.
	    rotations[0] =  0 +" " + res.getString(R.string.degrees);
	    rotations[1] =  90+" " + res.getString(R.string.degrees);
	    rotations[2] =  180+" " + res.getString(R.string.degrees);
	    rotations[3] =  270+" " + res.getString(R.string.degrees);
	    // Entry values are "0" to "3", so the stored rotation string is also the index into
	    // rotations.
	    String[] values = new String[4];
	    for (int i=0; i<values.length; i++)
	    	values[i] = String.valueOf(i);
	    
	    
	    // Camera rotation
	    ListPreference rotationPref = new ListPreference(this);
	    // The default is the camera sensor's orientation in quarter turns; a stored value takes
	    // its place.
	    String defaultRotation = getDefaultRotation();
	    String rotation = pref.getString("rotation", defaultRotation);
	    rotationPref.setEntries(rotations);
	    rotationPref.setEntryValues(values);
	    rotationPref.setDialogTitle(R.string.rotation);
	    rotationPref.setKey("rotation");
	    rotationPref.setTitle(R.string.rotation);
	    rotationPref.setDefaultValue(rotation);
	    // The stored index string picks the label; for example, "2" gives rotations[2], the 180
	    // entry.
	    rotationPref.setSummary(rotations[Integer.valueOf(pref.getString("rotation", rotation))]);
	    
	    rotationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	@Override
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		// newValue is the entry value, so it can index rotations directly without waiting
	    		// for the value to be saved.
	    		int index = Integer.parseInt((String) newValue);
	    		preference.setSummary(rotations[index]);
	    		return true;
	    	}
	    });
	    
	    settingsCat.addPreference(rotationPref);
	    
	    // Maximum brightness
	    CheckBoxPreference brightnessPref = new CheckBoxPreference(this);
	    brightnessPref.setTitle(R.string.maximum_brightness);
	    brightnessPref.setKey("set_brightness");
	    brightnessPref.setDefaultValue(true);
	    brightnessPref.setSummary(R.string.maximum_brightness_summary);
	    settingsCat.addPreference(brightnessPref);
	    
	    
	    // The high frame rate option appears only on API level 14 and above.
	    if (Build.VERSION.SDK_INT >= 14) {
		    // High fps
		    CheckBoxPreference highFpsPref = new CheckBoxPreference(this);
		    highFpsPref.setTitle(R.string.high_fps);
		    highFpsPref.setKey("high_fps");
		    // On all other devices no default is set here, so the box starts unchecked until the
		    // user changes it.
		    if (Build.DEVICE.equals("mako")) highFpsPref.setDefaultValue(true); // On by default for the "mako" device
		    highFpsPref.setSummary(R.string.high_fps_summary);
		    settingsCat.addPreference(highFpsPref);
	    }
	    
	    // Focus mode
	    String[] focusModes = mCamera.getParameters().getSupportedFocusModes().toArray(new String[mCamera.getParameters().getSupportedFocusModes().size()]);
	    
	    final ListPreference focusModePref = new ListPreference(this);
	    focusModePref.setEntries(focusModes);
	    focusModePref.setEntryValues(focusModes);
	    focusModePref.setDialogTitle(R.string.focus_mode);
	    focusModePref.setKey("focus_mode");
	    focusModePref.setTitle(R.string.focus_mode);
	    // Shows the stored mode, or "not set" if none has been saved yet.
	    focusModePref.setSummary(String.format(getResources().getString(R.string.focus_mode_summary), pref.getString("focus_mode", "not set")));
	    
	    focusModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	@Override
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		// onPreferenceChange runs before the new value is stored, so getValue() here would
	    		// still return the old mode; the 100 ms delay lets the value be saved first.
	    		final Timer timer = new Timer();
	        	timer.schedule(new TimerTask() { @Override
	        		public void run() {
	        			// The timer runs this task once, so its thread is ended here.
	        			timer.cancel();
				            Settings.this.runOnUiThread(new Runnable() {
				              @Override
				              public void run() {
				            	  // Summary views must be changed on the UI thread, not on the
				            	  // timer's thread.
				            	  focusModePref.setSummary(String.format(getResources().getString(R.string.focus_mode_summary), focusModePref.getValue()));
				            	
				              }
				            });
	        		 }
	        	}, 100);
	        	
	    		return true;
	    	}
	    });
	    
	    settingsCat.addPreference(focusModePref);

	    // Use alternative colour inversion method
	    CheckBoxPreference alternativeInvertPref = new CheckBoxPreference(this);
	    alternativeInvertPref.setTitle(R.string.alternative_invert);
	    alternativeInvertPref.setKey("alternative_invert");
	    // A default is given only when the check returns true; otherwise the box has no explicit
	    // default.
	    if (isAlternativeInvertOn(mContext)) alternativeInvertPref.setDefaultValue(true); // Default follows isAlternativeInvertOn()
	    alternativeInvertPref.setSummary(R.string.alternative_invert_summary);
	    settingsCat.addPreference(alternativeInvertPref);
	    
	    // Photos folder preference
	    folderPref = new Preference(this);
	    folderPref.setTitle(R.string.photos_folder);
	    // With no stored folder, the default is a Magnifier folder under external storage. This
	    // preference has no key, so its value is saved by hand in onActivityResult.
	    folderPref.setSummary(pref.getString("photos_folder", Environment.getExternalStorageDirectory().toString()+"/Magnifier"));

	    folderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
	    	@Override
	    	public boolean onPreferenceClick(Preference preference) {
	    		// The current folder is passed as the starting folder; request code 0 is the one
	    		// onActivityResult checks.
	    		Intent i = new Intent(self, FolderSelectionActivity.class);
	    		i.putExtra("folder", pref.getString("photos_folder", Environment.getExternalStorageDirectory().toString()+"/Magnifier"));
	    		
	    		startActivityForResult(i, 0);
	    		return false;
	    	}	
	    });
	    
	    settingsCat.addPreference(folderPref);
	    
	    // Controls location list
	    final ListPreference controlsLocationPref = new ListPreference(this);
	    controlsLocationPref.setEntries(R.array.controls_location_desc);
	    controlsLocationPref.setEntryValues(R.array.controls_location_index);
	    controlsLocationPref.setDialogTitle(R.string.controls_location);
	    controlsLocationPref.setKey("controls_location");
	    controlsLocationPref.setTitle(R.string.controls_location);
	    // The stored value may not be loaded until the list is added to the screen, so this
	    // summary can start empty; the delayed refresh below sets it again.
	    controlsLocationPref.setSummary(controlsLocationPref.getEntry());
	    
	    controlsLocationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	@Override
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		// As with focus mode, getEntry() reads the stored value, so it is read only after
	    		// the change has been saved.
	    		final Timer timer = new Timer();
	        	timer.schedule(new TimerTask() { @Override
	        		public void run() {
	        			timer.cancel();
				            Settings.this.runOnUiThread(new Runnable() {
				              @Override
				              public void run() {
								  controlsLocationPref.setSummary(controlsLocationPref.getEntry());
				              }
				            });
	        		 }
	        	}, 100);
	        	
	    		return true;
	    	}
	    });

	    settingsCat.addPreference(controlsLocationPref);
	    
	    // Refresh the controls location summary shortly after the screen is built
	    final Timer timerPref = new Timer();
	    timerPref.schedule(new TimerTask() { 
	    	@Override
    		public void run() {
    			// Cancelling ends the timer's thread, since the task runs only once.
    			timerPref.cancel();
		            Settings.this.runOnUiThread(new Runnable() {
		              @Override
		              public void run() {
		            	  controlsLocationPref.setSummary(controlsLocationPref.getEntry());
		              }
		            });
    		 }
    	}, 100);
	    
	    
	    PreferenceCategory appsCat = new PreferenceCategory(this);
	    appsCat.setTitle(R.string.extras);
	    root.addPreference(appsCat);
	    
	    // More free apps preference
	    Preference freeAppsPref = new Preference(this);
	    freeAppsPref.setTitle(R.string.more_free_apps);
	    freeAppsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
	    	@Override
	    	public boolean onPreferenceClick(Preference preference) {
	    		// Any failure, such as no app handling the store URI, is swallowed, so the click
	    		// then does nothing.
	    		try {
	    			Intent market = new Intent(Intent.ACTION_VIEW, Uri
	    					.parse("market://search?q=pub:SampleStudio"));
	    			self.startActivity(market);
	    		} catch (Exception e) {
	    		}

	    		return false;
	    	}	
	    }); 
	    appsCat.addPreference(freeAppsPref);
	    
	    
	    // Help
	    PreferenceCategory helpCat = new PreferenceCategory(this);
	    helpCat.setTitle(R.string.help);
	    root.addPreference(helpCat);
	    
	    // Contact developer preference
	    Preference contactPref = new Preference(this);
	    contactPref.setTitle(R.string.contact_dev);
	    contactPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
	    	@Override
	    	public boolean onPreferenceClick(Preference preference) {
	    		try {
	    			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		    		Intent intent = new Intent(Intent.ACTION_SEND);
		    		intent.setType("plain/text");
		    		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@samplestudio.example" });
		    		// The subject combines the app name, installed version name, device model and
		    		// Android release.
		    		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + packageInfo.versionName + " (" + Build.MODEL + "/Android " + Build.VERSION.RELEASE + ")");
		    		intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		    		self.startActivity(intent);
	    		} catch (PackageManager.NameNotFoundException e) {
	    			e.printStackTrace();
	    		}
	    		
	    		return false;
	    	}	
	    }); 
	    helpCat.addPreference(contactPref);
	    
	    // Privacy policy
	    Preference privacyPref = new Preference(this);
	    privacyPref.setTitle(R.string.privacy_policy);
	    privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
	    	@Override
	    	public boolean onPreferenceClick(Preference preference) {
	    		// If no app can open the page, the exception is swallowed.
	    		try {
	    			Intent privacyPolicy = new Intent(Intent.ACTION_VIEW, Uri
	    					.parse("http://www.samplestudio.example/privacypolicy/privacy2.html?Magnifier%20Pro"));
	    			self.startActivity(privacyPolicy);
	    		} catch (Exception e) {
	    		}
	    		
	    		return false;
	    	}	
	    }); 
	    helpCat.addPreference(privacyPref);
	    
	    // About
	    Preference aboutPref = new Preference(this);
	    aboutPref.setTitle(R.string.about);
	    aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
	    	@Override
	    	public boolean onPreferenceClick(Preference preference) {
	    		// The activity builds this dialog through onCreateDialog the first time and reuses
	    		// it after that.
	    		showDialog(ABOUT_DIALOG_ID);
	    		return false;
	    	}	
	    }); 
	    helpCat.addPreference(aboutPref);
	    
	    return root;
	}
	

	/**
	 * Returns the default rotation as a quarter-turn index string that matches the rotation entry
	 * values.
	 */
	private String getDefaultRotation() {
		String defaultRotation = "0";
	    if (android.os.Build.VERSION.SDK_INT > 8) {
	    	Camera.CameraInfo info =
	    	         new Camera.CameraInfo();
	    	Camera.getCameraInfo(0, info);
	    	// For example, an orientation of 90 gives "1" and 270 gives "3"; on API level 8 and
	    	// below the default stays "0".
	    	defaultRotation = String.valueOf(info.orientation/90);
	    }
	    Log.v("MAGNIFIER", "defaultRotation=" + defaultRotation);
	    return defaultRotation;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only request code 0 (the folder picker) is handled, and only on RESULT_OK; a cancelled
	    // pick leaves the folder as it was.
	    if (requestCode == 0) {
	        if(resultCode == RESULT_OK){      
	        	folderPref.setSummary(data.getStringExtra("folder"));
	        	SharedPreferences.Editor prefEditor = pref.edit();
	        	// Stores the returned folder under photos_folder, the key the folder preference
	        	// and its picker intent read.
	        	prefEditor.putString("photos_folder", data.getStringExtra("folder"));
	            prefEditor.commit();
	        }
	        
	    } 
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the about message from the app name and installed version name, with a Close
		// button that only dismisses it.
		if (id == ABOUT_DIALOG_ID) {
		    AlertDialog.Builder builder;
			try {
				PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.app_name) + " version " + packageInfo.versionName + " - by SampleStudio.")
		    		   .setNeutralButton("Close", null);
				AlertDialog alert = builder.create();
				return alert;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			    
		}
		// Returns null for any other dialog ID or when the package lookup fails.
		return null;
	}
	
}
