/*
 * Covers MainActivity around the surface view: the starting lives and log, and greying out entries
 * in the log list. It also covers the options menu, the Reset dialog's three buttons and what they
 * save, the life-setting dialog and the back key. It then checks state carried into a new
 * activity, the limit on kept records, and how later log entries are recomputed when an earlier
 * one is greyed out. Kept records are read straight from dreclist.dat with Java serialization
 * after a pause has written them.
 */
package com.brareto.cyrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.List;

public class MainActivityTest extends AppTest {
	/**
	 * Clicks the menu item and returns the dialog it showed.
	 */
	private AlertDialog menuDialog(int item) {
		shadowOf(activity).clickMenuItem(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@SuppressWarnings("unchecked")
	private List<DuelRecord> keptRecords() throws Exception {
		// The file holds one serialized list of DuelRecord, newest first.
		try (ObjectInputStream in = new ObjectInputStream(activity.openFileInput("dreclist.dat"))) {
			return (List<DuelRecord>) in.readObject();
		}
	}

	@Test
	public void startsWithBothLivesAndTheStartingEntry() {
		start();
		assertEquals(8000, activity.myView.getPlayerLife(1));
		assertEquals(8000, activity.myView.getPlayerLife(2));
		assertEquals(1, activity.Log_list.size());
		assertEquals("8000", rowText(0, R.id.p1_newLP));
		assertEquals("8000", rowText(0, R.id.p2_newLP));
	}

	@Test
	public void homeScreenDrawsBothLives() {
		start();
		// start() joined the drawing thread in settle(), so the thread has ended with its frame
		// drawn.
		assertEquals(Thread.State.TERMINATED, activity.myView.getThread().getState());
		// Player 1's life is drawn at (50, 180) and player 2's at (450, 180).
		assertEquals("8000", shownLife(screen(), 50, 180, drawable(R.drawable.lp)));
		assertEquals("8000", shownLife(screen(), 450, 180, drawable(R.drawable.lp)));
	}

	@Test
	public void logScreenGreysOutAndRestoresARow() {
		start();
		activity.myView.calcPlayerLife(1, -1200, LpLog.NORMAL);
		// From home, (700, 420) opens the log list.
		tap(700, 420);
		assertEquals(View.VISIBLE, activity.loglv.getVisibility());
		assertEquals("-1200", rowText(1, R.id.p1_calcP));
		// Clicking an entry greys it out and undoes its change. A second click restores it.
		activity.loglv.performItemClick(logRow(1), 1, 1);
		assertEquals(8000, activity.myView.getPlayerLife(1));
		assertEquals(Color.DKGRAY, ((TextView) logRow(1).findViewById(R.id.p1_newLP)).getCurrentTextColor());
		activity.loglv.performItemClick(logRow(1), 1, 1);
		assertEquals(6800, activity.myView.getPlayerLife(1));
		tap(750, 40);
		// (750, 40) leaves the log and hides the list again.
		assertEquals(View.GONE, activity.loglv.getVisibility());
	}

	private void longPress(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, x, y);
		settle();
	}

	@Test
	public void longPressOnLogGreysOutTheNewestValidEntry() {
		start();
		activity.myView.calcPlayerLife(2, -500, LpLog.NORMAL);
		// The first long press greys out the -500 entry. The second finds only the starting entry
		// valid and leaves it so.
		for (int i = 0; i < 2; i++) longPress(700, 420);
		assertFalse(activity.Log_list.get(1).isValid());
		assertTrue(activity.Log_list.get(0).isValid());
		assertEquals(8000, activity.myView.getPlayerLife(2));
		assertSame(activity.myView.home, activity.myView.getCurrentMode());
		// A long press elsewhere leaves the next tap on the log to open it.
		longPress(400, 420);
		tap(750, 40);
		tap(700, 420);
		assertSame(activity.myView.log, activity.myView.getCurrentMode());
	}

	@Test
	public void menuOpensAndItsItemsLeadOn() {
		start();
		tap(750, 40);
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.Reset));
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.Lifeset));
		shadowOf(activity).clickMenuItem(R.id.Setting);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.DuelRecordManager);
		assertEquals(DuelRecordManagerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetKeepsTheDuelAndStartsAgain() throws Exception {
		start();
		AlertDialog dialog = menuDialog(R.id.Reset);
		CheckBox save = (CheckBox) shadowOf(dialog).getView();
		// With only the starting entry in the log, the save box is disabled and shows the error
		// text.
		assertFalse(save.isEnabled());
		assertEquals(activity.getString(R.string.DuelRecord_check_err), save.getText().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);

		activity.myView.calcPlayerLife(1, -3000, LpLog.NORMAL);
		// Negative cancels the reset, so the life stays at 5000.
		press(menuDialog(R.id.Reset), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5000, activity.myView.getPlayerLife(1));

		activity.myView.calcPlayerLife(1, -1000, LpLog.NORMAL);
		dialog = menuDialog(R.id.Reset);
		((CheckBox) shadowOf(dialog).getView()).setChecked(true);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(8000, activity.myView.getPlayerLife(1));
		assertEquals(1, activity.Log_list.size());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DuelRecordManagerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("flg_rename", false));

		activity.myView.calcPlayerLife(2, -100, LpLog.NORMAL);
		// Neutral resets without keeping. The only duel on file is the -1000 one, at log index 2
		// after the start and the -3000.
		press(menuDialog(R.id.Reset), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(8000, activity.myView.getPlayerLife(2));
		controller.pause();
		List<DuelRecord> kept = keptRecords();
		assertEquals(1, kept.size());
		assertEquals(-1000, kept.get(0).getDuellog().get(2).getCalcP());
	}

	@Test
	public void setLifeTypedAndAverage() {
		start();
		AlertDialog dialog = menuDialog(R.id.Lifeset);
		((EditText) dialog.findViewById(R.id.lifeset2_p1edit)).setText("5000");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(5000, activity.myView.getPlayerLife(1));
		assertEquals(8000, activity.myView.getPlayerLife(2));
		assertEquals("SET 5000\n(-3000)", rowText(1, R.id.p1_calcP));

		dialog = menuDialog(R.id.Lifeset);
		// The button fills both fields with the mean of 5000 and 8000, which is 6500.
		dialog.findViewById(R.id.yujyo_button).performClick();
		assertEquals("6500", ((EditText) dialog.findViewById(R.id.lifeset2_p2edit)).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(6500, activity.myView.getPlayerLife(1));
		assertEquals(6500, activity.myView.getPlayerLife(2));
		String label = activity.getString(R.string.lifeset2_yujyo);
		// Each player's row gets the label and that player's own difference.
		assertEquals(label + "\n(+1500)", rowText(2, R.id.p1_calcP));
		assertEquals(label + "\n(-1500)", rowText(2, R.id.p2_calcP));
	}

	@Test
	public void backKeyReturnsHomeThenNeedsASecondPress() {
		start();
		tap(200, 150);
		// In the calculator, back only returns home.
		back();
		settle();
		assertSame(activity.myView.home, activity.myView.getCurrentMode());
		back();
		// At home, the first back shows a toast instead of finishing.
		assertEquals(activity.getString(R.string.app_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// After two seconds the earlier press no longer counts. The next back only shows the toast
		// again, and the one right after it finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		back();
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stateSurvivesANewActivity() {
		start();
		activity.myView.calcPlayerLife(2, -700, LpLog.NORMAL);
		DuelRecord duel = activity.current_DRec;
		duel.setName("Round 1");
		// Pausing and stopping saves the state, and start() then builds a new activity that reads
		// it back.
		controller.pause().stop();
		start();
		assertEquals(7300, activity.myView.getPlayerLife(2));
		assertEquals(2, activity.Log_list.size());
		assertEquals("Round 1", activity.current_DRec.getName());
	}

	@Test
	public void keptRecordsAreNewestFirstAndLimited() throws Exception {
		int max = MainActivity.MAX_RECORD;
		// MAX_RECORD is static, so it is restored in finally for the tests that follow.
		MainActivity.MAX_RECORD = 2;
		try {
			start();
			for (int i = 1; i <= 3; i++) {
				activity.myView.calcPlayerLife(1, -i, LpLog.NORMAL);
				press(menuDialog(R.id.Reset), DialogInterface.BUTTON_POSITIVE);
			}
			controller.pause();
			List<DuelRecord> kept = keptRecords();
			assertEquals(2, kept.size());
			// Three resets with a limit of two keep the -3 and -2 duels, newest first. The -1 duel
			// is dropped.
			assertEquals(-3, kept.get(0).getDuellog().get(1).getCalcP());
			assertEquals(-2, kept.get(1).getDuellog().get(1).getCalcP());
		} finally {
			MainActivity.MAX_RECORD = max;
		}
	}

	@Test
	public void reCalcOverHalfSetAndAverage() {
		start();
		MySurfaceView v = activity.myView;
		v.calcPlayerLife(1, -1000, LpLog.NORMAL);
		v.calcPlayerLife(1, -3500, LpLog.HALF);
		// SET is passed as the difference from 8000, giving player 2 exactly 3000.
		v.calcPlayerLife(2, 3000 - 8000, LpLog.SET);
		// YUJYO sets both lives to the mean whatever amount is passed: (3500 + 3000) / 2 = 3250.
		v.calcPlayerLife(0, -9999, LpLog.YUJYO);
		assertEquals(3250, v.getPlayerLife(1));
		// Rows 2 to 4 hold the halving, set and mean texts, each of which must fit a row 740 wide.
		for (int i = 2; i < 5; i++) assertShowsWhole(logRow(i), 740);
		// Greying out the -1000 entry recomputes the later ones by kind. The halving of 8000 now
		// takes -4000. SET still lands on 3000 with -5000. The mean becomes (4000 + 3000) / 2 =
		// 3500 for both players.
		activity.loglv.performItemClick(logRow(1), 1, 1);
		assertEquals(-4000, activity.Log_list.get(2).getCalcP());
		assertEquals(4000, activity.Log_list.get(2).getNewLP(1));
		assertEquals(-5000, activity.Log_list.get(3).getCalcP());
		assertEquals(3500, v.getPlayerLife(1));
		assertEquals(3500, v.getPlayerLife(2));
	}
}
