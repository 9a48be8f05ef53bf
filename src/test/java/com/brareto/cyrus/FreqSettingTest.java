/*
 * Drives FreqSettingActivity, which manages sets of frequent values. It covers the sets shown,
 * creating a set from the dialog's name and eight value fields, choosing a set per player,
 * deleting sets, and keeping them in freqcalclist.dat across rebuilds. The last test starts
 * MainActivity and checks that a swipe from the minus key applies the first minus value of the set
 * chosen for each player.
 */
package com.brareto.cyrus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class FreqSettingTest extends AppTest {
	ActivityController<FreqSettingActivity> freqController;
	FreqSettingActivity freq;

	/**
	 * Builds a new activity that reads the saved sets. Where a test reopens it, the earlier one is
	 * destroyed first.
	 */
	private void open() {
		freqController = Robolectric.buildActivity(FreqSettingActivity.class).setup();
		freq = freqController.get();
	}

	private View row(int i) {
		return freq.fadapter.getView(i, null, freq.freqlv);
	}

	/** Fills the create dialog: name, then four minus and four plus values. */
	private void create(String name, String... values) {
		freq.findViewById(R.id.create_new).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = {R.id.newfreq_min1, R.id.newfreq_min2, R.id.newfreq_min3, R.id.newfreq_min4,
				R.id.newfreq_pls1, R.id.newfreq_pls2, R.id.newfreq_pls3, R.id.newfreq_pls4};
		((EditText) dialog.findViewById(R.id.newfreq_title)).setText(name);
		// Typed, so that each field's input type filters what it takes.
		for (int i = 0; i < 8; i++) ((EditText) dialog.findViewById(ids[i])).append(values[i]);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private AlertDialog check(int i) {
		// Clicking a row opens its check dialog, where the set is shown and chosen or deleted.
		freq.freqlv.performItemClick(row(i), i, i);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void screenShowsTheSetsInUseAndTheList() {
		open();
		View screen = freq.getWindow().getDecorView();
		assertEquals(freq.getString(R.string.now_setted), text(screen, R.id.now_setted));
		assertEquals(freq.getString(R.string.p1), text(screen, R.id.p1));
		assertEquals(freq.getString(R.string.p2), text(screen, R.id.p2));
		assertEquals(freq.getString(R.string.available_freq_list), text(screen, R.id.available_freq_list));
		// Both players use Basic, the only set when nothing has been saved.
		assertEquals("Basic", text(screen, R.id.p1Freq));
		assertEquals("Basic", text(screen, R.id.p2Freq));
		assertEquals(1, freq.freqlv.getCount());
		assertEquals("【Basic】", text(row(0), R.id.FreqName));
		// Each value is followed by a space. Plus values carry their sign, zero included, as +0.
		assertEquals(freq.getString(R.string.freqmins) + "-2000 -1000 -800 -500 ", text(row(0), R.id.freqmins));
		assertEquals(freq.getString(R.string.freqplss) + "+1000 +500 +0 +0 ", text(row(0), R.id.freqplss));
	}

	@Test
	public void createAddsASet() {
		open();
		create("Burn", "-300", "-600", "-900", "-1200", "100", "200", "300", "400");
		assertEquals(2, freq.freqlv.getCount());
		assertEquals("【Burn】", text(row(1), R.id.FreqName));
		// A new set is appended after Basic.
		assertEquals(freq.getString(R.string.freqplss) + "+100 +200 +300 +400 ", text(row(1), R.id.freqplss));
	}

	@Test
	public void createRulesForEmptyFieldsAndSigns() {
		open();
		create("", "300", "-", "-50", "99999999999", "-700", "", "25", "0");
		FreqCalc made = freq.FreqCalcList.get(1);
		// An empty name becomes "No Title".
		assertEquals("No Title", made.getName());
		// Expected readings: 300 in a minus field becomes -300. A lone "-" or an empty field
		// becomes 0. The eleven-digit value becomes 0. -700 in a plus field becomes 700.
		int[] min = {-300, 0, -50, 0}, pls = {700, 0, 25, 0};
		for (int i = 0; i < 4; i++) {
			assertEquals(min[i], made.getMin(i));
			assertEquals(pls[i], made.getPls(i));
		}
	}

	@Test
	public void anUnreadableSetsFileIsNotSavedOver() throws Exception {
		File file = RuntimeEnvironment.getApplication().getFileStreamPath("freqcalclist.dat");
		byte[] unreadable = {1, 2, 3};
		Files.write(file.toPath(), unreadable);
		open();
		// The unreadable file leaves the default Basic set listed, and pausing does not write over
		// it.
		assertEquals("【Basic】", text(row(0), R.id.FreqName));
		freqController.pause();
		assertArrayEquals(unreadable, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void chooseForAPlayerThenDelete() {
		open();
		create("Burn", "-300", "-600", "-900", "-1200", "100", "200", "300", "400");
		AlertDialog dialog = check(1);
		assertEquals(freq.getString(R.string.freqmins) + "-300 -600 -900 -1200 ",
				text(shadowOf(dialog).getView(), R.id.freqcheck_mins));
		((CheckBox) dialog.findViewById(R.id.p2freqcheck)).setChecked(true);
		// Only player 2's box is ticked, so player 1 keeps Basic.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Basic", text(freq.getWindow().getDecorView(), R.id.p1Freq));
		assertEquals("Burn", text(freq.getWindow().getDecorView(), R.id.p2Freq));

		dialog = check(1);
		// Deleting closes the dialog and takes Burn out of the list.
		dialog.findViewById(R.id.btn_freq_delete).performClick();
		assertEquals(false, dialog.isShowing());
		assertEquals(1, freq.freqlv.getCount());
		// Deleting Basic here changes nothing, and the list keeps its one set.
		check(0).findViewById(R.id.btn_freq_delete).performClick();
		assertEquals(1, freq.freqlv.getCount());
		assertEquals("【Basic】", text(row(0), R.id.FreqName));
	}

	@Test
	public void savedSetsAreShownAgainAndUsedByTheCalculator() {
		open();
		create("Burn", "-300", "-600", "-900", "-1200", "100", "200", "300", "400");
		AlertDialog dialog = check(1);
		((CheckBox) dialog.findViewById(R.id.p1freqcheck)).setChecked(true);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Destroying and reopening reads back both the list and player 1's choice.
		freqController.pause().stop().destroy();
		open();
		assertEquals(2, freq.freqlv.getCount());
		assertEquals("Burn", text(freq.getWindow().getDecorView(), R.id.p1Freq));
		freqController.pause().stop().destroy();
		start();
		tap(200, 150);
		drag(50, 130, 70, 130, 650, 135);
		// The same swipe applies each player's first minus value: -300 from Burn for player 1 and
		// -2000 from Basic for player 2.
		assertEquals(8000 - 300, activity.myView.getPlayerLife(1));
		tap(600, 150);
		drag(50, 130, 70, 130, 650, 135);
		assertEquals(8000 - 2000, activity.myView.getPlayerLife(2));
	}
}
