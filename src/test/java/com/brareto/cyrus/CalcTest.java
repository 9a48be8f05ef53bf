/*
 * Drives the life calculator on MySurfaceView with taps and drags, then checks the players' lives,
 * the log rows and the pixels drawn. Each test starts a fresh MainActivity. Settings go into the
 * default shared preferences before start(), so the activity reads them as it is built. keys()
 * taps each (x, y) pair in turn and settles after every tap.
 */
package com.brareto.cyrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CalcTest extends AppTest {
	// Keypad keys: column x and row y of the 3x4 grid from (100,100).
	static final int K1 = 160, K2 = 280, K3 = 400, R1 = 145, R2 = 235, R3 = 325, R4 = 415;

	/**
	 * Called before start(), so the activity sees the value when it is built.
	 */
	private void setting(String key, boolean on) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean(key, on).commit();
	}

	private void keys(int... xy) {
		for (int i = 0; i < xy.length; i += 2) tap(xy[i], xy[i + 1]);
	}

	@Test
	public void entersSwitchesPlayerAndLeaves() {
		start();
		// From home, (600, 150) opens the calculator for player 2 and (200, 150) opens it for
		// player 1.
		tap(600, 150);
		assertSame(activity.myView.calc, activity.myView.getCurrentMode());
		assertEquals(2, activity.myView.getSelectedPlayer());
		tap(100, 250);
		assertEquals(1, activity.myView.getSelectedPlayer());
		tap(750, 40);
		assertSame(activity.myView.home, activity.myView.getCurrentMode());
	}

	@Test
	public void keypadAppliesTheValueAndLogsIt() {
		start();
		tap(200, 150);
		// (50, 130) picks minus. Going by the expected -1200, the keys are 1, 2, a double zero and
		// K3 R4 as enter.
		tap(50, 130);
		keys(K1, R3, K2, R3, K2, R4, K3, R4);
		assertEquals(6800, activity.myView.getPlayerLife(1));
		assertEquals("-1200", rowText(1, R.id.p1_calcP));
		assertSame(activity.myView.home, activity.myView.getCurrentMode());
		// Reads player 1's digits drawn at (50, 180) against the lp digit strip, so the drawn life
		// agrees with the stored one.
		assertEquals("6800", shownLife(screen(), 50, 180, drawable(R.drawable.lp)));
	}

	@Test
	public void deleteKeyIsDrawnAndDropsTheLastDigit() {
		start();
		tap(200, 150);
		tap(50, 130);
		keys(K1, R3, K2, R3, K3, R3);
		// Keeps only the RGB part of the pixel and forces it opaque, so alpha takes no part in the
		// colour check.
		assertEquals(Color.rgb(150, 80, 60), screen().getPixel(712, 392) & 0xffffff | 0xff000000);
		// (750, 420) drops the 3, so enter applies -12 and gives 7988.
		tap(750, 420);
		tap(K3, R4);
		assertEquals(8000 - 12, activity.myView.getPlayerLife(1));
	}

	@Test
	public void keypadRules() {
		setting("Assist", true);
		start();
		tap(200, 150);
		// Five digits at most; CLR clears.
		tap(50, 420);
		// Six nines are typed but five are kept, so enter adds 99999. (50, 420) picks plus.
		keys(K3, R1, K3, R1, K3, R1, K3, R1, K3, R1, K3, R1, K3, R4);
		assertEquals(8000 + 99999, activity.myView.getPlayerLife(1));
		tap(200, 150);
		tap(50, 420);
		// (750, 130) is CLR and wipes the typed 1, so the life stays at 107999.
		keys(K1, R3, 750, 130, K3, R4);
		assertEquals(8000 + 99999, activity.myView.getPlayerLife(1));
		// "-" chosen after "+" signs the value; Assist counts 12 as 1200 but keeps 50.
		tap(200, 150);
		tap(50, 420);
		keys(50, 130, K1, R3, K2, R3, K3, R4);
		assertEquals(8000 + 99999 - 1200, activity.myView.getPlayerLife(1));
		tap(200, 150);
		tap(50, 130);
		// Keys 5 and 0 give 50, which Assist keeps as typed: 107999 - 1200 - 50 = 106749.
		keys(K2, R2, K1, R4, K3, R4);
		assertEquals(8000 + 99999 - 1250, activity.myView.getPlayerLife(1));
		// "+" after "- 2 5 0" turns the value typed so far to +250.
		tap(200, 150);
		tap(50, 130);
		keys(K2, R3, K2, R2, K1, R4, 50, 420, K3, R4);
		assertEquals(8000 + 99999 - 1250 + 250, activity.myView.getPlayerLife(1));
	}

	@Test
	public void swipeAppliesAFrequentValue() {
		start();
		tap(600, 150);
		// The drag starts on the minus key and ends at (650, 135), which applies -2000, the first
		// minus value of the default set.
		drag(50, 130, 70, 130, 650, 135);
		assertEquals(6000, activity.myView.getPlayerLife(2));
		assertEquals("-2000", rowText(1, R.id.p2_calcP));
		tap(600, 150);
		// Starting on plus and ending at (480, 325) applies +500, the set's second plus value.
		drag(50, 420, 70, 420, 480, 325);
		assertEquals(6500, activity.myView.getPlayerLife(2));
	}

	@Test
	public void swipeOffLeavesTheKeypadOnly() {
		setting("Swipe", false);
		start();
		tap(200, 150);
		drag(50, 130, 70, 130, 650, 135);
		assertEquals(8000, activity.myView.getPlayerLife(1));
		assertEquals(1, activity.Log_list.size());
	}

	@Test
	public void checkStateWaitsAndAdds50() {
		setting("SwipeCheck", true);
		start();
		tap(200, 150);
		// With SwipeCheck on, the swipe waits for confirmation instead of changing the life at
		// once.
		drag(50, 130, 70, 130, 650, 135);
		assertEquals(8000, activity.myView.getPlayerLife(1));
		// (400, 190) adds 50 to the pending 2000, and (400, 420) applies it.
		tap(400, 190);
		tap(400, 420);
		assertEquals(8000 - 2050, activity.myView.getPlayerLife(1));
		// A second tap takes the 50 off again; CLR cancels.
		tap(200, 150);
		drag(50, 130, 70, 130, 650, 135);
		tap(400, 190);
		tap(400, 190);
		// After two taps at (400, 190) cancel each other, (750, 420) drops the pending value. The
		// next (400, 420) then lands on the keypad's enter with nothing typed.
		tap(750, 420);
		assertEquals(8000 - 2050, activity.myView.getPlayerLife(1));
		tap(400, 420);
		assertEquals(8000 - 2050, activity.myView.getPlayerLife(1));
		tap(50, 130);
		keys(K1, R3, K3, R4);
		assertEquals(8000 - 2050 - 1, activity.myView.getPlayerLife(1));
	}

	@Test
	public void halvingDragsOntoTheHalfArea() {
		start();
		tap(600, 150);
		// Dragging from (750, 130) to (400, 420) halves player 2 from 8000 to 4000 and logs the
		// amount taken.
		drag(750, 130, 600, 300, 400, 420);
		assertEquals(4000, activity.myView.getPlayerLife(2));
		assertEquals("÷2\n(-4000)", rowText(1, R.id.p2_calcP));
		// Outside grid columns 8 to 12 nothing is halved.
		tap(600, 150);
		drag(750, 130, 280, 420);
		assertEquals(4000, activity.myView.getPlayerLife(2));
		assertEquals(2, activity.Log_list.size());
		// The failed drop leaves no halving behind: the next keypad entry is a plain change.
		tap(100, 250);
		tap(50, 130);
		// Keys 3, 0, 0 under minus log a plain -300 for player 1 in row 2.
		keys(K3, R3, K1, R4, K1, R4, K3, R4);
		assertEquals("-300", rowText(2, R.id.p1_calcP));
		// Greying out the halving row gives player 2 back 8000 and leaves player 1's 7700 alone.
		activity.loglv.performItemClick(logRow(1), 1, 1);
		assertEquals(8000, activity.myView.getPlayerLife(2));
		assertEquals(7700, activity.myView.getPlayerLife(1));
	}
}
