/*
 * Each test changes SettingActivity's preferences through their click listeners and dialogs,
 * closes it, then starts the main activity with the inherited start() and checks the choice on its
 * view, window, sound pool or stored preferences. closeSettings runs pause, stop and destroy
 * before start(), so any work the settings screen does on leaving happens before the main activity
 * reads the preferences.
 */
package com.brareto.cyrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.brareto.cyrus.stubs.ImagePickerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsTest extends AppTest {
	/**
	 * Set by openSettings; each visit replaces both fields with a fresh activity.
	 */
	ActivityController<SettingActivity> settingsController;
	SettingActivity settings;

	/**
	 * setup() drives the activity through create, start and resume, so its preferences exist
	 * before findPreference is called.
	 */
	private void openSettings() {
		settingsController = Robolectric.buildActivity(SettingActivity.class).setup();
		settings = settingsController.get();
	}

	private void closeSettings() {
		settingsController.pause().stop().destroy();
	}

	/**
	 * Calls the preference's listener directly instead of tapping a view, then returns whichever
	 * AlertDialog Robolectric saw shown most recently, which should be the one this listener
	 * opened.
	 */
	private AlertDialog click(String key) {
		Preference preference = settings.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Types the text into the dialog's custom EditText view and presses the given button, as a
	 * user entering a starting life would.
	 */
	private void startingLife(String key, String typed, int button) {
		AlertDialog dialog = click(key);
		((EditText) shadowOf(dialog).getView()).setText(typed);
		press(dialog, button);
	}

	/**
	 * True when the bit is set in the main activity's current window flags.
	 */
	private boolean windowFlag(int flag) {
		return (activity.getWindow().getAttributes().flags & flag) != 0;
	}

	@Test
	public void checkBoxesTakeEffectInMainActivity() {
		openSettings();
		// Five checkboxes are turned on and Light and Swipe are turned off; each assertion below
		// expects one of these choices to show in the main activity.
		for (String key : new String[] {"Assist", "SwipeCheck", "SE", "SE_dev", "statusbar"}) {
			((CheckBoxPreference) settings.findPreference(key)).setChecked(true);
		}
		((CheckBoxPreference) settings.findPreference("Light")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("Swipe")).setChecked(false);
		closeSettings();
		start();
		assertFalse(windowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertTrue((Boolean) ReflectionHelpers.getField(activity.myView.calc, "assist_mode"));
		assertFalse((Boolean) ReflectionHelpers.getField(activity.myView.calc, "swipe"));
		assertTrue((Boolean) ReflectionHelpers.getField(activity.myView.calc, "swipecheck"));
		// After the tap, the sound pool should have played pi1 and never adcse1, given the
		// checkboxes above.
		tap(700, 420);
		SoundPool sounds = ReflectionHelpers.getField(activity, "mSoundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.pi1));
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.adcse1));
		// Opening the options menu should add FLAG_FORCE_NOT_FULLSCREEN and closing it should
		// clear the flag again.
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, shadowOf(activity).getOptionsMenu());
		assertTrue(windowFlag(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
		activity.onOptionsMenuClosed(shadowOf(activity).getOptionsMenu());
		assertFalse(windowFlag(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
	}

	@Test
	public void startingLifeIsStoredAndUsedByTheNextReset() {
		openSettings();
		startingLife("def_lp1_key", "4000", DialogInterface.BUTTON_POSITIVE);
		// The preference title shows the stored value after its caption, here "<title>: 4000".
		assertEquals(settings.getString(R.string.def_lp1_title) + ": 4000",
				settings.findPreference("def_lp1_key").getTitle().toString());
		closeSettings();
		start();
		shadowOf(activity).clickMenuItem(R.id.Reset);
		// After a reset, player 1 starts at the stored 4000 and player 2 keeps the default 8000.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(4000, activity.myView.getPlayerLife(1));
		assertEquals(8000, activity.myView.getPlayerLife(2));
	}

	@Test
	public void emptyEntryAndCancelKeepTheStartingLife() {
		openSettings();
		// An empty entry confirmed with OK, and then 3000 dismissed with the negative button, must
		// both leave the title and player 2's life at 8000.
		startingLife("def_lp2_key", "", DialogInterface.BUTTON_POSITIVE);
		startingLife("def_lp2_key", "3000", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(settings.getString(R.string.def_lp2_title) + ": 8000",
				settings.findPreference("def_lp2_key").getTitle().toString());
		closeSettings();
		start();
		assertEquals(8000, activity.myView.getPlayerLife(2));
	}

	@Test
	public void coinLanguagePicksTheSheets() {
		openSettings();
		AlertDialog dialog = click("Coin");
		// Picks the second list item, index 1, before confirming.
		shadowOf(dialog).clickOnItem(1);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		closeSettings();
		start();
		Bitmap shown = ReflectionHelpers.getField(activity.myView.coin, "coinimg");
		assertTrue(shown.sameAs(drawable(R.drawable.coin)));
	}

	@Test
	public void backgroundIsPickedAndDrawnThenDefaultAgain() throws Exception {
		// An 800 by 480 image filled with magenta, so any pixel of the drawn background can be
		// told apart from the default one.
		File image = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "mine.png");
		Bitmap magenta = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		magenta.eraseColor(Color.MAGENTA);
		try (FileOutputStream out = new FileOutputStream(image)) {
			magenta.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		openSettings();
		press(click("Background"), DialogInterface.BUTTON_POSITIVE);
		// peek leaves the request pending, so ImagePickerStandIn.pick can still take it and answer
		// it.
		Intent asked = shadowOf(settings).peekNextStartedActivityForResult().intent;
		assertEquals("image/*", asked.getType());
		ImagePickerStandIn.pick(settings, image);
		closeSettings();
		start();
		assertEquals(Color.MAGENTA, screen().getPixel(400, 200));
		// Stops the main activity before the second visit, which sets the background back to the
		// default.
		controller.pause().stop();

		openSettings();
		press(click("Background"), DialogInterface.BUTTON_NEGATIVE);
		closeSettings();
		start();
		assertEquals(drawable(R.drawable.bg).getPixel(400, 200), screen().getPixel(400, 200));
	}

	@Test
	public void freqSettingOpensItsScreen() {
		openSettings();
		click("FreqSetting");
		assertEquals(FreqSettingActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aVisitKeepsTheChosenBackgroundAndCoinLanguage() {
		openSettings();
		AlertDialog dialog = click("Coin");
		shadowOf(dialog).clickOnItem(1);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		settings.bgpath = "/sdcard/mine.png";
		// A picked uri that no provider answers keeps the chosen background.
		press(click("Background"), DialogInterface.BUTTON_POSITIVE);
		// Unlike peek, getNextStartedActivityForResult removes the request it returns.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nothing/1")));
		closeSettings();
		// A second visit that changes only the starting life must not reset the coin language or
		// background chosen on the first.
		openSettings();
		startingLife("def_lp1_key", "6000", DialogInterface.BUTTON_POSITIVE);
		closeSettings();
		start();
		assertEquals(1, (int) ReflectionHelpers.getField(activity.myView.coin, "coin_lang"));
		// The path set on the activity field must reach the default shared preferences under
		// BGPATH_KEY.
		assertEquals("/sdcard/mine.png", android.preference.PreferenceManager
				.getDefaultSharedPreferences(activity).getString(SettingActivity.BGPATH_KEY, null));
	}
}
