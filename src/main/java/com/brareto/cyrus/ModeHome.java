/*
 * Draws the home screen: a title, a box and life points for each player, a bottom bar with coin,
 * dice and log icons, and a menu icon. Releases on those regions become mode changes on the shared
 * MySurfaceView. For the first LIFE_FRAME frames after the mode starts, the selected player's
 * shown life is offset by the latest change, scaled down each frame, so the number slides from the
 * old value to the new one. Each touch goes to a GestureDetector and then to the base class
 * handling. A long press on the log icon can cancel the last log entry and set a flag that stops
 * the next release from opening the log screen.
 */
package com.brareto.cyrus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ModeHome extends Mode implements GestureDetector.OnGestureListener {

	private static final int LIFE_FRAME = 60; // ラグランプの表示が終わるのに要するフレーム数
	
	private boolean isStart = true; // 起動直後でまだ画面遷移していないかを判別するフラグ
	/**
	 * Set by onLongPress on the log region and cleared by the next release on that region, so one
	 * release there is swallowed.
	 */
	boolean islongpress = false;
	GestureDetector gd;
	
	Rect menu_r, p1box_r, p2box_r, log_r, coin_r, dice_r;
		
	Bitmap title, p1box, p2box, bar_over, bar_under, icon_menu, icon_log, icon_coin, icon_dice, life;
	
	public ModeHome(MySurfaceView msv, Resources res) {
		super(msv, res);
		// gesture detector
		gd = new GestureDetector(this);
	}

	@Override
	void loadBitmap(Resources res) {
		p1box = BitmapFactory.decodeResource(res, R.drawable.player1);
		p2box = BitmapFactory.decodeResource(res, R.drawable.player2);
		bar_over = BitmapFactory.decodeResource(res, R.drawable.bar_over);
		bar_under = BitmapFactory.decodeResource(res, R.drawable.bar_under);
		icon_coin = BitmapFactory.decodeResource(res, R.drawable.icon_coin);
		icon_dice = BitmapFactory.decodeResource(res, R.drawable.icon_dice);
		icon_log = BitmapFactory.decodeResource(res, R.drawable.icon_log);
		icon_menu = BitmapFactory.decodeResource(res, R.drawable.icon_menu);
		life = BitmapFactory.decodeResource(res, R.drawable.lp);
		title = BitmapFactory.decodeResource(res, R.drawable.mode_home);
	}
	
	@Override
	void draw(Canvas c) {
		
		// LPを格納する変数
		int p1_tmpLP = mSV.getPlayerLife(1);
		int p2_tmpLP = mSV.getPlayerLife(2);
		
		// ラグランプ処理
		if(count <= LIFE_FRAME) {
			// Multiplying before dividing keeps integer precision. With the latest change at -1000
			// and current life at 7000, count 15 gives reverse = -1000 * 45 / 60 = -750, so 7750
			// is shown. Count 0 shows 8000 and count 60 shows 7000.
			int reverse = mSV.getCalcPLatest() * (LIFE_FRAME - count) / LIFE_FRAME; 
			if(mSV.getSelectedPlayer() == MySurfaceView.PLAYER1) {
				p1_tmpLP -= reverse;
			} else {
				p2_tmpLP -= reverse;
			}
		} else {
			// Clearing the change once the slide is over keeps a later return to home from
			// replaying it.
			mSV.setCalcPLatest(0);
		}
		

		
		// Until the first release the top bar gets 0 in this argument, like the other images.
		// After that it gets 255, the value ModeLog always passes for the same bar.
		int barAlpha = (isStart?0:255);

		fade(bar_over, 0, 0, 0, 0, 0, barAlpha, 255, c);
		fade(title, 30, 10, -5, 0, 10, 0, 255, c);
		
		fade(p1box, 25, 85, 0, 10, 5, 0, 255, c);
		fade(p2box, 425, 85, 0, 10, 10, 0, 255, c);
		drawLife(life, p1_tmpLP, 50, 180, 0, 0, 20, 0, 255, c);
		drawLife(life, p2_tmpLP, 450, 180, 0, 0, 20, 0, 255, c);

		fade(bar_under, 0, 360, 0, 10, 15, 0, 255, c);
		fade(icon_coin, 80, 380, 10, 0, 30, 0, 255, c);
		fade(icon_dice, 360, 380, 10, 0, 35, 0, 255, c);
		fade(icon_log, 640, 380, 10, 0, 40, 0, 255, c);
		fade(icon_menu, 700, 0, 0, 0, 0, 0, 255, c);		
	}

	@Override
	void setTouchRegion() {
		// Regions reuse the draw positions and read bitmap sizes, so loadBitmap must have run
		// first. Coin, dice and log use 200-pixel-wide bands of the bottom bar, not the icon
		// bounds.
		menu_r = new Rect(700, 0, 700+icon_menu.getWidth(), 0+icon_menu.getHeight());
		p1box_r = new Rect(25, 85, 25+p1box.getWidth(), 85+p1box.getHeight());
		p2box_r = new Rect(425, 85, 425+p2box.getWidth(), 85+p2box.getHeight());
		coin_r = new Rect(0, 360, 200, 360+bar_under.getHeight());
		dice_r = new Rect(300, 360, 500, 360+bar_under.getHeight());
		log_r = new Rect(600, 360, 800, 360+bar_under.getHeight());
		region.add(menu_r);
		region.add(p1box_r);
		region.add(p2box_r);
		region.add(coin_r);
		region.add(dice_r);
		region.add(log_r);
	}
	
	@Override
	void backToHome() {
		// このモードには無いメソッドなので、なにもしない
	}

	@Override
	void doTouchDown(Rect tr) {
		
	}

	@Override
	protected void doTouchEvent(MotionEvent e, int fx, int fy) {
		gd.onTouchEvent(e);
		super.doTouchEvent(e, fx, fy);
	}
	
	@Override
	void doTouchUp(Rect tr) {
		if(tr.equals(p1box_r)) {
			mSV.setSelectedPlayer(MySurfaceView.PLAYER1);
			mSV.changeMode(MySurfaceView.MODE_CALC);
		} else if(tr.equals(p2box_r)) {
			mSV.setSelectedPlayer(MySurfaceView.PLAYER2);
			mSV.changeMode(MySurfaceView.MODE_CALC);
		} else if(tr.equals(coin_r)) {
			mSV.changeMode(MySurfaceView.MODE_COIN);
		} else if(tr.equals(dice_r)) {
			mSV.changeMode(MySurfaceView.MODE_DICE);
		} else if(tr.equals(log_r)) {
			if(islongpress) {
				islongpress = false;
			} else {
				mSV.changeMode(MySurfaceView.MODE_LOG);			
			}
		} else if(tr.equals(menu_r)) {
			((MainActivity)mSV.getContext()).openMenu();
		} else {
			// Any other region re-enters home, which restarts the frame count at 0.
			mSV.changeMode(MySurfaceView.MODE_HOME);
		}
		// Every release clears the launch flag and plays sound 1, including releases that change
		// mode.
		isStart = false;
		playSE(1);
	}
	
	@Override
	void doTouchMove(Rect tr) {
		
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// ログが長押しされた場合は直近のログをキャンセルする
		// Uses the last touch position stored by the base class, not the coordinates in e.
		Rect tr = checkTouchRegion(fingerX, fingerY);
		// A null region means the press was outside every touch region.
		if(tr == null) {
			return;
		}
		if(tr.equals(log_r)) {
			// Setting the flag here lets doTouchUp skip opening the log screen on the release that
			// ends this press.
			islongpress = true;
			((MainActivity)mSV.getContext()).setInvalidLastLog();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
