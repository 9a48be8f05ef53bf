package com.brareto.cyrus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareto.cyrus.stubs.DisplaySurfaceStandIn;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** Runs MainActivity as a user does: touches on MySurfaceView, and reads what its surface shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	private long downTime;

	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	/** Lets MySurfaceView's own thread finish its frames and the main looper run what is due. */
	void settle() {
		try {
			activity.myView.getThread().join(10000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	void touch(int action, int x, int y) {
		if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.myView.dispatchTouchEvent(e);
		e.recycle();
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		settle();
	}

	/** Down at the first point, a move through each further point, up at the last. */
	void drag(int... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		settle();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fails when a text of a log row reaches past the row, as a list of the given width lays it out. */
	static void assertShowsWhole(View row, int width) {
		row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, width, row.getMeasuredHeight());
		ViewGroup g = (ViewGroup) row;
		for (int i = 0; i < g.getChildCount(); i++)
			assertTrue(g.getChildAt(i).getTop() >= g.getPaddingTop()
					&& g.getChildAt(i).getBottom() <= g.getHeight() - g.getPaddingBottom());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A log row's view, as the log list shows it. */
	View logRow(int row) {
		return activity.myadapter.getView(row, null, activity.loglv);
	}

	String rowText(int row, int id) {
		return text(logRow(row), id);
	}

	Bitmap screen() {
		DisplaySurfaceStandIn surface = Shadow.extract(activity.myView);
		return surface.getScreen();
	}

	static Bitmap drawable(int id) {
		return BitmapFactory.decodeResource(
				org.robolectric.RuntimeEnvironment.getApplication().getResources(), id);
	}

	private static boolean bright(int c) {
		float a = Color.alpha(c) / 255f;
		return (Color.red(c) * 0.3 + Color.green(c) * 0.59 + Color.blue(c) * 0.11) * a > 128;
	}

	/** Which of a sheet's equal cells the screen shows at (x, y): the one whose bright pixels match best. */
	static int shownCell(Bitmap screen, int x, int y, Bitmap sheet, int cells) {
		int w = sheet.getWidth() / cells, h = sheet.getHeight(), best = -1, bestMiss = Integer.MAX_VALUE;
		for (int k = 0; k < cells; k++) {
			int miss = 0;
			for (int j = 0; j < h; j++)
				for (int i = 0; i < w; i++)
					if (bright(screen.getPixel(x + i, y + j)) != bright(sheet.getPixel(k * w + i, j))) miss++;
			if (miss < bestMiss) {
				bestMiss = miss;
				best = k;
			}
		}
		return best;
	}

	/** The four digits that Mode.drawLife shows for a life below 10000 drawn at (x, y). */
	static String shownLife(Bitmap screen, int x, int y, Bitmap strip) {
		int w = strip.getWidth() / 10;
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < 5; i++) s.append(shownCell(screen, x + i * w - w / 2, y, strip, 10));
		return s.toString();
	}
}
