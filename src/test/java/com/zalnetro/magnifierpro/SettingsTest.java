/*
 * Robolectric tests for the Settings preference activity, run against a shadow camera 0 mounted at
 * 270 degrees that supports auto and macro focus. They build the activity and find preferences by
 * displayed title through a recursive search. List choices are driven through each preference's
 * change listener, as the framework would do. Some summaries change only after a delay, so those
 * tests sleep and drain the main looper before reading. The photos-folder test starts
 * FolderSelectionActivity from the request Settings sent and feeds its result back.
 */
package com.zalnetro.magnifierpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import com.zalnetro.folderselectionlibrary.FolderSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application's default shared preferences, where Settings stores its values; read
     * directly to check what was saved.
     */
    private SharedPreferences prefs;

    @Before
    public void setUpCamera() {
        // The device: camera 0 mounted at 270 degrees, with two focus modes.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        // Camera 0 is opened here only to give its shadow parameters the supported focus modes. It
        // is released before any test starts Settings.
        Camera camera = Camera.open(0);
        shadowOf(camera.getParameters()).setSupportedFocusModes("auto", "macro");
        camera.release();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Settings start() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * Depth-first search by displayed title that descends into categories and returns the first
     * match, or null. Titles are compared as strings because getTitle returns a CharSequence.
     */
    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (title.equals(String.valueOf(p.getTitle()))) return p;
            if (p instanceof PreferenceGroup) {
                Preference found = find((PreferenceGroup) p, title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Preference find(Settings settings, int title) {
        return find(settings.getPreferenceScreen(), settings.getString(title));
    }

    /** Lets the summaries' 100 ms timers fire and post back to the UI thread. */
    private static void waitForTimers() throws InterruptedException {
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(ListPreference pref, String value) {
        // Calls the change listener as the framework does and stores the value only if the
        // listener accepts it, so a refused choice leaves the old value.
        if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) pref.setValue(value);
    }

    /**
     * Runs the click listener directly and returns the next activity it started, or null if it
     * started none.
     */
    private static Intent click(Settings settings, int title) {
        Preference pref = find(settings, title);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void openingBuildsTheScreenWithTheCameraOpen() {
        Settings settings = start();

        // Settings keeps the camera open while it is showing.
        assertFalse(shadowOf(settings.mCamera).isReleased());
        // The false fallback shows that opening the screen itself wrote true under
        // show_camera_btn.
        assertTrue(prefs.getBoolean("show_camera_btn", false));
        PreferenceGroup root = settings.getPreferenceScreen();
        assertEquals(3, root.getPreferenceCount());
        // One row per category: its title first, then its preferences' titles in screen order. The
        // loop checks the count, which is row length minus one, and the order.
        int[][] titles = {
            { R.string.settings, R.string.rotation, R.string.maximum_brightness, R.string.high_fps,
              R.string.focus_mode, R.string.alternative_invert, R.string.photos_folder,
              R.string.controls_location },
            { R.string.extras, R.string.more_free_apps },
            { R.string.help, R.string.contact_dev, R.string.privacy_policy, R.string.about } };
        for (int c = 0; c < titles.length; c++) {
            PreferenceGroup cat = (PreferenceGroup) root.getPreference(c);
            assertEquals(settings.getString(titles[c][0]), cat.getTitle());
            assertEquals(titles[c].length - 1, cat.getPreferenceCount());
            for (int i = 1; i < titles[c].length; i++)
                assertEquals(settings.getString(titles[c][i]), cat.getPreference(i - 1).getTitle());
        }
        assertEquals(settings.getString(R.string.maximum_brightness_summary),
                find(settings, R.string.maximum_brightness).getSummary());
    }

    @Test
    public void rotationDefaultsToCameraOrientationAndFollowsAChoice() {
        Settings settings = start();
        ListPreference rotation = (ListPreference) find(settings, R.string.rotation);

        assertArrayEquals(new CharSequence[] { "0 degrees", "90 degrees", "180 degrees", "270 degrees" },
                rotation.getEntries());
        // Nothing is stored, so the value comes from the camera: orientation 270 selects value 3,
        // whose entry is 270 degrees.
        assertEquals("270 degrees", rotation.getSummary());
        assertEquals("3", rotation.getValue());

        // Choosing 1 shows entry 1, 90 degrees, and saves the string under the key rotation.
        choose(rotation, "1");
        assertEquals("90 degrees", rotation.getSummary());
        assertEquals("1", prefs.getString("rotation", null));
    }

    @Test
    public void checkBoxesHaveTheirDefaults() {
        Settings settings = start();

        assertTrue(((CheckBoxPreference) find(settings, R.string.maximum_brightness)).isChecked());
        assertTrue(prefs.getBoolean("set_brightness", false));
        CheckBoxPreference highFps = (CheckBoxPreference) find(settings, R.string.high_fps);
        assertEquals("high_fps", highFps.getKey());
        assertFalse(highFps.isChecked());
        // Whatever isAlternativeInvertOn reports for this device, the checkbox shows the same
        // state.
        assertEquals(Settings.isAlternativeInvertOn(settings),
                ((CheckBoxPreference) find(settings, R.string.alternative_invert)).isChecked());
    }

    @Test
    public void alternativeInvertFollowsTheModelUntilStored() {
        // With nothing stored, the answer depends only on Build.MODEL: true for the first model
        // set here and false for the second.
        ShadowBuild.setModel("Nexus 10");
        assertTrue(Settings.isAlternativeInvertOn(RuntimeEnvironment.getApplication()));
        ShadowBuild.setModel("Pixel");
        assertFalse(Settings.isAlternativeInvertOn(RuntimeEnvironment.getApplication()));

        // A stored value overrides the model-based default; commit writes it before the read.
        prefs.edit().putBoolean("alternative_invert", true).commit();
        assertTrue(Settings.isAlternativeInvertOn(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void focusModeListsTheCameraModesAndShowsTheChoice() throws Exception {
        Settings settings = start();
        ListPreference focus = (ListPreference) find(settings, R.string.focus_mode);

        assertArrayEquals(new CharSequence[] { "auto", "macro" }, focus.getEntries());
        // Nothing has been chosen yet, so the summary is formatted with not set.
        assertEquals(settings.getString(R.string.focus_mode_summary, "not set"), focus.getSummary());

        choose(focus, "macro");
        // The summary change is delayed, so it is read only after waiting for the timers.
        waitForTimers();
        assertEquals(settings.getString(R.string.focus_mode_summary, "macro"), focus.getSummary());
        assertEquals("macro", prefs.getString("focus_mode", null));
    }

    @Test
    public void controlsLocationShowsTheChosenEntry() throws Exception {
        // Stored before start, so the screen must show the saved choice at index 2 rather than a
        // default.
        prefs.edit().putString("controls_location", "2").commit();
        Settings settings = start();
        ListPreference controls = (ListPreference) find(settings, R.string.controls_location);
        waitForTimers();

        // Entries and values come straight from the two string arrays.
        assertArrayEquals(settings.getResources().getTextArray(R.array.controls_location_desc),
                controls.getEntries());
        assertArrayEquals(settings.getResources().getTextArray(R.array.controls_location_index),
                controls.getEntryValues());
        // The summary is the entry at the stored value's position: value 2 shows entry 2.
        assertEquals(controls.getEntries()[2], controls.getSummary());

        choose(controls, "1");
        waitForTimers();
        assertEquals(controls.getEntries()[1], controls.getSummary());
    }

    @Test
    public void photosFolderRoundTripsThroughTheFolderScreen() {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        assertTrue(pictures.mkdir());
        Settings settings = start();
        Preference folder = find(settings, R.string.photos_folder);
        // Default when nothing is stored: Magnifier under the storage root.
        String defaultFolder = Environment.getExternalStorageDirectory() + "/Magnifier";
        assertEquals(defaultFolder, folder.getSummary());

        folder.getOnPreferenceClickListener().onPreferenceClick(folder);
        // Settings starts FolderSelectionActivity for a result and passes its current folder in
        // the folder extra.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(FolderSelectionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(defaultFolder, request.getStringExtra("folder"));

        // The folder screen, as the host starts it, with Pictures picked.
        request.putExtra("folder", pictures.getPath());
        FolderSelectionActivity chooser =
                Robolectric.buildActivity(FolderSelectionActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // OK is pressed with no tap, so the result is the folder goToPath selected, Pictures.
        chooser.findViewById(com.zalnetro.folderselectionlibrary.R.id.ok_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // The chooser's result goes back to Settings as the answer to its request; Settings must
        // store the path under photos_folder and show it as the summary.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals(pictures.getPath(), prefs.getString("photos_folder", null));
        assertEquals(pictures.getPath(), folder.getSummary());
    }

    @Test
    public void helpAndExtrasStartTheirIntents() throws Exception {
        Settings settings = start();

        // The free-apps entry opens a VIEW intent whose URI uses the market scheme.
        Intent market = click(settings, R.string.more_free_apps);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());

        Intent mail = click(settings, R.string.contact_dev);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail subject joins the app name and version with the device model and Android
        // release read from Build.
        assertEquals("Magnifier Pro 1.0 (" + Build.MODEL + "/Android " + Build.VERSION.RELEASE + ")",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent privacy = click(settings, R.string.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().contains("privacy"));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Settings settings = start();
        click(settings, R.string.about);

        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The about dialog's message starts with the app name and version.
        assertTrue(String.valueOf(shadowOf(about).getMessage()).startsWith("Magnifier Pro version 1.0"));
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensIt() {
        // setup takes the activity through resume, so the camera is already open before pause.
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Camera camera = controller.get().mCamera;

        // Pause releases the very camera object opened at setup; resume must open one again, so
        // mCamera is non-null and unreleased afterwards.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertNotNull(controller.get().mCamera);
        assertFalse(shadowOf(controller.get().mCamera).isReleased());
    }
}
