package com.brareto.cyrus.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's display surface, not part of the app: a Robolectric shadow of
 * SurfaceView. On a device Android creates a SurfaceView's surface, calls its SurfaceHolder
 * callbacks and gives lockCanvas() a canvas; Robolectric does none of this. Here, once the view is
 * laid out in a visible window, the holder calls surfaceCreated and surfaceChanged with the view's
 * size, lockCanvas() hands out a Canvas over a Bitmap of that size and unlockCanvasAndPost() posts
 * it to the screen that getScreen() shows. When the window hides, surfaceDestroyed is called.
 */
@Implements(SurfaceView.class)
public class DisplaySurfaceStandIn extends ShadowView {
	@RealObject
	private SurfaceView surfaceView;
	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
	}

	@Implementation
	protected void updateSurface() {
		int width = surfaceView.getWidth(), height = surfaceView.getHeight();
		boolean shown = width > 0 && height > 0 && surfaceView.getWindowVisibility() == View.VISIBLE;
		boolean created = holder.screen != null;
		if (!shown) {
			if (created) {
				for (SurfaceHolder.Callback callback : holder.callbacks()) callback.surfaceDestroyed(holder);
				holder.screen = null;
			}
			return;
		}
		if (created && holder.screen.getWidth() == width && holder.screen.getHeight() == height) return;
		synchronized (holder) {
			holder.buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			holder.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		if (!created) {
			for (SurfaceHolder.Callback callback : holder.callbacks()) callback.surfaceCreated(holder);
		}
		for (SurfaceHolder.Callback callback : holder.callbacks()) {
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
	}

	/** What the surface shows now: the last frame posted, or null before the surface exists. */
	public Bitmap getScreen() {
		synchronized (holder) {
			return holder.screen == null ? null : holder.screen.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	private static class Holder implements SurfaceHolder {
		private final List<Callback> callbacks = new ArrayList<>();
		private Bitmap buffer, screen;

		synchronized List<Callback> callbacks() {
			return new ArrayList<>(callbacks);
		}

		@Override
		public synchronized void addCallback(Callback callback) {
			if (!callbacks.contains(callback)) callbacks.add(callback);
		}

		@Override
		public synchronized void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public synchronized Canvas lockCanvas(Rect dirty) {
			return buffer == null ? null : new Canvas(buffer);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			if (screen != null) new Canvas(screen).drawBitmap(buffer, 0, 0, null);
		}

		@Override
		public synchronized Rect getSurfaceFrame() {
			return buffer == null ? new Rect() : new Rect(0, 0, buffer.getWidth(), buffer.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
