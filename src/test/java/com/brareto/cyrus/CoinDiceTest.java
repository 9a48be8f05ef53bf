/*
 * Opens the coin and dice modes from home and rolls them. Then checks that each drawn face matches
 * the value its mode holds, read from private fields by reflection. Also checks that the number of
 * coins or dice stays between one and three.
 */
package com.brareto.cyrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CoinDiceTest extends AppTest {
	private int field(Object mode, String name) {
		return ReflectionHelpers.getField(mode, name);
	}

	/** Touches the roll button and checks that the roll runs on the drawing thread and ends by itself. */
	private void roll(Mode mode) {
		touch(MotionEvent.ACTION_DOWN, 400, 420);
		touch(MotionEvent.ACTION_UP, 400, 420);
		// The state is 1 right after the tap. It must be back at 0 once settle() has joined the
		// drawing thread.
		assertEquals(1, field(mode, "state"));
		settle();
		assertEquals(0, field(mode, "state"));
	}

	@Test
	public void coinTossShowsTheChosenSides() {
		start();
		tap(100, 420);
		ModeCoin coin = activity.myView.coin;
		assertSame(coin, activity.myView.getCurrentMode());
		// Two taps raise the coin count, so three coins are drawn at the x values below.
		tap(750, 420);
		tap(750, 420);
		roll(coin);
		int[] x = {310, 110, 510};
		for (int i = 0; i < 3; i++) {
			// Each field holds a side index, matched against the two-cell coin_eng sheet.
			assertEquals(field(coin, "coin" + (i + 1)),
					shownCell(screen(), x[i], 200, drawable(R.drawable.coin_eng), 2));
		}
		tap(750, 40);
		assertSame(activity.myView.home, activity.myView.getCurrentMode());
	}

	@Test
	public void diceRollShowsTheChosenFaces() {
		start();
		tap(400, 420);
		ModeDice dice = activity.myView.dice;
		assertSame(dice, activity.myView.getCurrentMode());
		tap(750, 420);
		roll(dice);
		assertEquals(field(dice, "dice1"), shownCell(screen(), 170, 200, drawable(R.drawable.dice), 6));
		assertEquals(field(dice, "dice2"), shownCell(screen(), 470, 200, drawable(R.drawable.dice), 6));
		tap(750, 40);
		assertSame(activity.myView.home, activity.myView.getCurrentMode());
	}

	@Test
	public void countsStayFromOneToThree() {
		start();
		tap(100, 420);
		tap(50, 420);
		assertEquals(1, field(activity.myView.coin, "NumOfCoin"));
		// Four taps overshoot either end. The count stops at 3 going up and at 1 going down.
		for (int i = 0; i < 4; i++) tap(750, 420);
		assertEquals(3, field(activity.myView.coin, "NumOfCoin"));
		tap(750, 40);
		tap(400, 420);
		for (int i = 0; i < 4; i++) tap(750, 420);
		assertEquals(3, field(activity.myView.dice, "NumOfDice"));
		for (int i = 0; i < 4; i++) tap(50, 420);
		assertEquals(1, field(activity.myView.dice, "NumOfDice"));
	}
}
