package com.brareto.cyrus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainActivityTest extends AppTest {
	@Test
	public void startsWithBothLivesAndTheStartingEntry() {
		start();
		assertEquals(8000, activity.myView.getPlayerLife(1));
		assertEquals(8000, activity.myView.getPlayerLife(2));
		assertEquals(1, activity.Log_list.size());
		assertEquals(8000, activity.Log_list.get(0).getNewLP(1));
		assertEquals(8000, activity.Log_list.get(0).getNewLP(2));
	}

	@Test
	public void homeScreenDrawsBothLives() {
		start();
		assertEquals(Thread.State.TERMINATED, activity.myView.getThread().getState());
		assertEquals("8000", shownLife(screen(), 50, 180, drawable(R.drawable.lp)));
		assertEquals("8000", shownLife(screen(), 450, 180, drawable(R.drawable.lp)));
	}
}
