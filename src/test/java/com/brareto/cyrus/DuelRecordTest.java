/*
 * Keeps duels through MainActivity's Reset dialog, then checks DuelRecordManagerActivity. It
 * covers the numbered list of kept records, the record dialog with its log and name field, removal
 * and renaming, and that these changes are saved to dreclist.dat and read back. keepDuels() pauses
 * MainActivity, since that pause writes the kept duels before open() builds the manager. Also
 * checks the time text that DuelRecord builds.
 */
package com.brareto.cyrus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class DuelRecordTest extends AppTest {
	/**
	 * Rebuilt by each open(), which reads the kept records from the file again.
	 */
	ActivityController<DuelRecordManagerActivity> recordsController;
	DuelRecordManagerActivity records;

	/** Plays and keeps one duel a change of the given category, through MainActivity's own Reset, newest last. */
	private void keepDuels(int category, int... changes) {
		start();
		for (int change : changes) {
			activity.myView.calcPlayerLife(1, change, category);
			// Positive without the box ticked keeps the duel and resets the lives.
			shadowOf(activity).clickMenuItem(R.id.Reset);
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		}
		// This pause writes the kept records that the manager then reads.
		controller.pause().stop();
	}

	private void open(boolean rename) {
		// With flg_rename true, the manager opens the newest record's dialog at once with the name
		// field focused.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuelRecordManagerActivity.class)
				.putExtra("flg_rename", rename);
		recordsController = Robolectric.buildActivity(DuelRecordManagerActivity.class, intent).setup();
		records = recordsController.get();
	}

	private View row(int i) {
		// Asks the adapter for a fresh view of row i rather than taking the view the list holds.
		return records.lv.getAdapter().getView(i, null, records.lv);
	}

	/** Holds a finger on the list's i-th row until the long press is taken, then lifts it. */
	private void longPress(int i) {
		// Uses the list's laid-out child, so the touch lands within that row's bounds on screen.
		View item = records.lv.getChildAt(i);
		int x = item.getWidth() / 2, y = item.getTop() + item.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		records.lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of main-looper time passes the long-press timeout before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		records.lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog openRecord(int i) {
		records.lv.performItemClick(row(i), i, i);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listShowsNumberedNamesAndTimes() {
		keepDuels(LpLog.NORMAL, -1000, -2000);
		open(false);
		assertEquals(2, records.lv.getCount());
		// Each name gets a two-digit position prefix, and "Log" is a new record's name.
		assertEquals("01 - Log", text(row(0), R.id.record_name));
		assertEquals("02 - Log", text(row(1), R.id.record_name));
		assertEquals(records.DRec_list.get(0).getTimeInfo(), text(row(0), R.id.record_time));
	}

	@Test
	public void recordDialogShowsTheDuelAndRenames() {
		// One halving of 8000 is kept, so log row 1 shows 4000 and the amount halved.
		keepDuels(LpLog.HALF, -4000);
		open(false);
		AlertDialog dialog = openRecord(0);
		EditText name = (EditText) dialog.findViewById(R.id.drec_dialog_title_edit);
		assertEquals("Log", name.getText().toString());
		assertEquals(records.DRec_list.get(0).getTimeInfo(), text(shadowOf(dialog).getView(), R.id.drec_dialog_time));
		ListView log = (ListView) dialog.findViewById(R.id.drec_dialog_listview);
		View change = log.getAdapter().getView(1, null, log);
		assertEquals("4000", text(change, R.id.p1_newLP));
		assertEquals("÷2\n(-4000)", text(change, R.id.p1_calcP));
		// The two-line change text must fit in a row 600 wide.
		assertShowsWhole(change, 600);
		name.setText("Final");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("01 - Final", text(row(0), R.id.record_name));

		dialog = openRecord(0);
		((EditText) dialog.findViewById(R.id.drec_dialog_title_edit)).setText("Other");
		// Negative drops the typed "Other". Positive with an empty name then falls back to "Log",
		// not "Final".
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		dialog = openRecord(0);
		((EditText) dialog.findViewById(R.id.drec_dialog_title_edit)).setText("");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("01 - Log", text(row(0), R.id.record_name));
	}

	@Test
	public void removeFromTheDialogOrByALongPress() {
		keepDuels(LpLog.NORMAL, -1000, -2000, -3000);
		open(false);
		AlertDialog record = openRecord(0);
		// Removal asks for confirmation first. Once confirmed, the record dialog closes too.
		record.findViewById(R.id.btn_remove).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(record.isShowing());
		assertEquals(2, records.lv.getCount());
		// Records are newest first, so with the -3000 duel gone, row 0 is the -2000 duel.
		assertEquals(-2000, records.DRec_list.get(0).getDuellog().get(1).getCalcP());
		// The first long press is cancelled by its dialog and removes nothing. The second goes
		// straight through the listener and is confirmed.
		longPress(1);
		AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(records.getString(R.string.remove_drec_title), shadowOf(remove).getTitle().toString());
		press(remove, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, records.lv.getCount());
		records.lv.getOnItemLongClickListener().onItemLongClick(records.lv, row(1), 1, 1);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, records.lv.getCount());
	}

	@Test
	public void resetWithTheBoxOpensTheNewestRecordToRename() {
		keepDuels(LpLog.NORMAL, -1000, -2000);
		open(true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		EditText name = (EditText) dialog.findViewById(R.id.drec_dialog_title_edit);
		assertTrue(name.isFocused());
		ListView log = (ListView) dialog.findViewById(R.id.drec_dialog_listview);
		assertEquals("-2000", text(log.getAdapter().getView(1, null, log), R.id.p1_calcP));
	}

	@Test
	public void renamesAndRemovalsAreSaved() {
		keepDuels(LpLog.NORMAL, -1000, -2000);
		open(false);
		// Row 1 is the older -1000 duel, renamed. Row 0, the -2000 duel, is removed. Both changes
		// must survive destroying and rebuilding the manager.
		AlertDialog dialog = openRecord(1);
		((EditText) dialog.findViewById(R.id.drec_dialog_title_edit)).setText("First");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		openRecord(0).findViewById(R.id.btn_remove).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		recordsController.pause().stop().destroy();
		open(false);
		assertEquals(1, records.lv.getCount());
		assertEquals("01 - First", text(row(0), R.id.record_name));
	}

	@Test
	public void anUnreadableRecordFileIsNotSavedOver() throws Exception {
		File file = RuntimeEnvironment.getApplication().getFileStreamPath("dreclist.dat");
		byte[] unreadable = {1, 2, 3};
		Files.write(file.toPath(), unreadable);
		keepDuels(LpLog.NORMAL, -1000);
		open(false);
		// The unreadable file gives an empty list. Neither this pause nor MainActivity's earlier
		// one in keepDuels writes over it.
		assertEquals(0, records.lv.getCount());
		recordsController.pause();
		assertArrayEquals(unreadable, Files.readAllBytes(file.toPath()));
		// The kept duel waits for a pause that can write the file.
		file.delete();
		// With the file gone, MainActivity's next pause writes the duel it kept.
		controller.restart().resume().pause();
		open(false);
		assertEquals(1, records.lv.getCount());
	}

	private static Time time(int year, int month, int day, int weekDay, int hour, int minute) {
		Time t = new Time();
		t.year = year;
		t.month = month;
		t.monthDay = day;
		t.weekDay = weekDay;
		t.hour = hour;
		t.minute = minute;
		return t;
	}

	@Test
	public void timeTextRules() {
		DuelRecord record = new DuelRecord();
		// A record with no times set gives this placeholder.
		assertEquals("9999-99-99  99:99 ~ 99:99", record.getTimeInfo());
		// Time months count from 0, so 2 prints as 03, and weekDay 4 prints as Thu.
		record.setStartTime(time(2026, 2, 5, 4, 9, 7));
		record.setEndTime(time(2026, 2, 5, 4, 10, 30));
		// On the same day, the end shows only its time.
		assertEquals("2026-03-05(Thu)  09:07 ~ 10:30", record.getTimeInfo());
		record.setEndTime(time(2026, 2, 6, 5, 0, 5));
		// On a different day, the end shows its full date and weekday too.
		assertEquals("2026-03-05(Thu)  09:07 ~ 2026-03-06(Fri)  00:05", record.getTimeInfo());
		record.setStartTime(time(2026, 11, 13, 0, 23, 59));
		// weekDay 0 prints as Sun.
		assertEquals("(Sun)", record.getStartDayofWeek());
	}
}
