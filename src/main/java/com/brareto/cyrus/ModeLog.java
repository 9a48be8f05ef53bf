/*
 * Draws the frame of the log screen: top bar, title, return icon, a calculation window and the two
 * player labels. The log list itself is a separate view that MySurfaceView shows and hides. The
 * return icon is the only touch region; releasing it hides the list, returns to home and plays
 * sound 1. A visibility flag turns true once the frame count passes 120.
 */
package com.brareto.cyrus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ModeLog extends Mode {

	private boolean visible = false;

	Rect return_r;

	Bitmap p1text, p2text, calcwindow, bar_over, icon_return, title;

	public ModeLog(MySurfaceView msv, Resources res) {
		super(msv, res);
	}

	@Override
	void loadBitmap(Resources res) {
		bar_over = BitmapFactory.decodeResource(res, R.drawable.bar_over);
		calcwindow = BitmapFactory.decodeResource(res, R.drawable.calcwindow);
		icon_return = BitmapFactory.decodeResource(res, R.drawable.icon_return);
		title = BitmapFactory.decodeResource(res, R.drawable.mode_log);
		p1text = BitmapFactory.decodeResource(res, R.drawable.textplayer1);
		p2text = BitmapFactory.decodeResource(res, R.drawable.textplayer2);
	}

	@Override
	void draw(Canvas c) {
		fade(bar_over, 0, 0, 0, 0, 0, 255, 255, c);
		fade(title, 30, 10, -5, 0, 10, 0, 255, c);
		fade(icon_return, 700, 0, 0, 0, 0, 0, 255, c);
		fade(calcwindow, 0, 80, 0, 10, 0, 0, 255, c);			
		fade(p1text, 140, 100, 0, 0, 5, 0, 255, c);
		fade(p2text, 460, 100, 0, 0, 5, 0, 255, c);
	}

	@Override
	void setTouchRegion() {
		// A new list on each call keeps repeated calls from stacking duplicate regions.
		region = new ArrayList<Rect>();
		return_r = new Rect(700, 0, 700+icon_return.getWidth(), 0+icon_return.getHeight());
		region.add(return_r);
	}

	@Override
	void backToHome() {
		mSV.setLogVisibility(LinearLayout.GONE);
		mSV.changeMode(MySurfaceView.MODE_HOME);
		playSE(1);
	}

	@Override
	void doTouchDown(Rect tr) {
		
	}

	@Override
	void doTouchUp(Rect tr) {
		if(tr.equals(return_r)) {
			backToHome();
		} else {
			playSE(1);
		}
	}
	
	@Override
	void doTouchMove(Rect tr) {
		
	}

	@Override
	protected void setCount(int cnt) {
		super.setCount(cnt);
		// Nothing in this class sets visible back to false, so it stays true after the first pass
		// of 120 frames.
		if(count > 120) {
			visible = true;
		}
	}

	public boolean getVisible() {
		return visible;
	}
}
