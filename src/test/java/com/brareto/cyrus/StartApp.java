/*
 * Runs MainActivity under Robolectric as the README's start command and writes a PNG of the
 * screen. The surface frame comes from the DisplaySurfaceStandIn shadow; the other visible
 * children of flayout are drawn on top of it.
 */
package com.brareto.cyrus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brareto.cyrus.stubs.DisplaySurfaceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.FileOutputStream;

/**
 * README's start command, not a test: starts MainActivity as Android would, lets MySurfaceView's
 * own thread draw until it stops, and saves what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the view's own drawing thread ends, so the last frame it posted is the one
		// captured.
		activity.myView.getThread().join();
		DisplaySurfaceStandIn surface = Shadow.extract(activity.myView);
		// A mutable copy is needed because a Canvas can only draw into a mutable bitmap.
		Bitmap screen = surface.getScreen().copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(screen);
		for (int i = 0; i < activity.flayout.getChildCount(); i++) {
			View child = activity.flayout.getChildAt(i);
			if (child == activity.myView || child.getVisibility() != View.VISIBLE) continue;
			canvas.save();
			// draw() paints at the canvas origin, so the canvas is moved to the child's place in
			// the layout first.
			canvas.translate(child.getLeft(), child.getTop());
			child.draw(canvas);
			canvas.restore();
		}
		// The path is relative to the working directory, so the target directory must already
		// exist there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}
}
