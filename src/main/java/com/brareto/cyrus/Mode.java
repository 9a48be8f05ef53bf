/*
 * Provides the shared base for each game screen state: a subclass loads its bitmaps, registers the
 * rectangles that act as buttons, and implements drawing and touch handling, while this class
 * holds the frame counter that drives animations. Touch input enters through doTouchEvent, which
 * finds the first registered rectangle under the finger and passes it to the subclass's down, move
 * or up handler. The fade and drawLife helpers use the shared count to slide and fade bitmaps in
 * over NUM_FRAME frames, drawing numbers from a strip of ten equal-width digit images. changeState
 * resets both frame counters and restarts the view's thread if it has ended.
 */
package com.brareto.cyrus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/* ゲームの状態のパターン */
public abstract class Mode {
	/**
	 * Starts false, so playSE stays silent until setSoundEffect(true) is called.
	 */
	private boolean sound_effect;
	protected int count_end;
	/**
	 * Current frame of the running animation; changeState resets it to 0, and the fade helpers
	 * measure their progress against it.
	 */
	protected int count;
	static final int NUM_FRAME = 15; //frame of move & alpha change of objects
	static final int MAX_TRANS = 255; //maximum alpha factor
	static final int MID_TRANS = 127; //middle alpha factor
	static final int MIN_TRANS = 50;  //minimum alpha factor
	static final int ZERO_TRANS = 0; //zero alpha factor

	MySurfaceView mSV;	//main view
	int fingerX; //X-coordinate of a finger
	int fingerY; //Y-coordinate of a finger

	//region to detect "Touch Event"
	List<Rect> region;

	// Constructor
	public Mode(MySurfaceView mSV, Resources res) {
		// Order matters: loadBitmap runs before the region list exists, so subclasses must
		// register rectangles only in setTouchRegion, which runs after the list is created.
		this.mSV = mSV;
		count = 0;
		count_end = 100;
		loadBitmap(res);
		region = new ArrayList<Rect>();
		setTouchRegion();
	}

	/* Loading bitmaps */
	abstract void loadBitmap(Resources res);

	/* Setting region for detecting "Touch Event" */
	/* ここではボタンのタッチした位置に対応する長方形領域（region）を登録 */
	abstract void setTouchRegion();

	/* Drawing Screen */
	abstract void draw(Canvas canvas);

	/* Touch Event occurred down in the "region" */
	abstract void doTouchDown(Rect r);

	/* Finger moved in the "region" */
	abstract void doTouchMove(Rect r);

	/* Finger upped in the "region" */
	abstract void doTouchUp(Rect r);

	/* Operation when you return to the TOP screen */
	abstract void backToHome();
	
	protected void setCount(int i) {
		this.count = i;
	}
	
	public void setSoundEffect(boolean b) {
		this.sound_effect = b;
	}

	/* Player ボタン効果音を鳴らす */
	protected void playSE(int se1) {
		// Assumes the view was created by MainActivity; another context type makes this cast
		// throw.
		MainActivity ma = (MainActivity) mSV.getContext();
		if (sound_effect)
			ma.playSE(se1);
	}

	/* Mode の状態を移行 */
	protected void changeState(int nextMode) {

		// Resets both the view's counter and this mode's count, so every fade animation of the
		// next screen starts again from frame 0.
		mSV.setCnt(0);
		this.setCount(0);
		
		// 処理が終了していた場合は、新しいスレッドを作って処理をする
		if (mSV.getThread().getState() == Thread.State.TERMINATED) {
			// Rendering continues on a fresh thread only when the old one has run to its end; a
			// thread that is still running is kept.
			mSV.setNewThread();
		}
	}

	protected Rect checkTouchRegion(int x, int y){

		Rect regions = null;
		if (!region.isEmpty()){
			// Rectangles are tested in registration order and the first one containing the point
			// wins, so overlapping buttons resolve to the earliest registered; Rect.contains
			// excludes the right and bottom edges.
			for (int i=0; i<region.size(); i++){
				Rect r = region.get(i);
				if (r.contains(x,y)) {
					regions = r;
					break;
				}
			}
		}
		return regions;
	}

	protected void doTouchEvent(MotionEvent e, int x, int y){

		int action = e.getAction();
		// The finger position is stored before the region check, so subclasses see the latest
		// point even when the touch misses every button.
		this.fingerX = x;
		this.fingerY = y;

		/* 最初のタッチ位置がbtn領域内に存在するかチェック */
		Rect btn = checkTouchRegion(x,y);
		// A touch outside all regions is dropped here, which also skips the forced redraw below.
		if (btn == null)
			return;

		/* Switch：タッチイベントの操作 (shiftキーを削除したビット値で判定) */
		switch (action & MotionEvent.ACTION_MASK) {
		// Masking removes the pointer-index bits, so a second finger going down or up is handled
		// like the first; other actions such as cancel fall through and do nothing.
		case MotionEvent.ACTION_DOWN://開始
		case MotionEvent.ACTION_POINTER_DOWN:
			doTouchDown(btn);
			break;
		case MotionEvent.ACTION_MOVE:
			doTouchMove(btn);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP://終了
			doTouchUp(btn);
			break;
		}

        /* 処理が終了していた場合は、情報を更新するために描画する */
		if (mSV.getThread().getState() == Thread.State.TERMINATED) {
			// With no running draw thread the touch would change state without updating the
			// screen, so one frame is drawn directly.
			mSV.forceDoDraw();
		}
	}

	protected void fade(Bitmap bmp, int startX, int startY, int moveX, int moveY, int startFrame,
			 int startAlpha, int endAlpha, Canvas canvas) {

		//========= 　モード変更時のモードUI　============
		final int quotaX, quotaY;
		int curF = 0;
		float Xpos;
		float Ypos;
		// Frames left in the slide: with startFrame 5, count 5 gives curF 15 (full offset moveX),
		// count 20 gives 0 (resting at startX). While count is below startFrame, curF exceeds
		// NUM_FRAME and the image waits at startX-moveX.
		curF = NUM_FRAME-count+startFrame;
		Xpos = moveX*curF/NUM_FRAME;			//NUM_FRAMEの動作分をdivide
		Ypos = moveY*curF/NUM_FRAME;
		quotaX = (int)Xpos;
		quotaY = (int)Ypos;
		final Paint paint = new Paint();		//Paint：alpha値設定のため必須
		if(curF <= 0)	curF = 0;
		// Integer step per frame: 0 to 255 gives 17, reaching exactly 255 at frame 15; 255 to 50
		// gives -13, reaching only 60 at frame 15, then endAlpha applies from the next frame.
		int plusalf = (endAlpha-startAlpha)/NUM_FRAME;
		int calpha = startAlpha+plusalf*(count-startFrame);
		if (count-startFrame < 0){	//not started fading
			paint.setAlpha(startAlpha);
		}else if(count-startFrame<=NUM_FRAME){									//now fading
			paint.setAlpha(calpha);
		}else{
			paint.setAlpha(endAlpha);				//finished fading
		}

		if(curF <= NUM_FRAME && curF > 0){
			//move picture
			canvas.drawBitmap(bmp, startX-quotaX, startY-quotaY, paint);
		}else if(curF <= 0){
			//move picture
			canvas.drawBitmap(bmp, startX, startY, paint);
		}else{
			canvas.drawBitmap(bmp, startX-moveX, startY-moveY, paint);
		}
	}

	/**
	 * Same timing as the overload above, but scales src into dst; the caller's dst Rect is shifted
	 * in place, so a Rect reused across frames would keep moving.
	 */
	protected void fade(
			Bitmap bmp,
			Rect src,
			Rect dst,
			int moveX,			//how much move
			int moveY,
			int startFrame,		//animation starts (give offset)
			int startAlpha,		// 0 - 255
			int endAlpha,
			Canvas canvas) {

		//========= 　モード変更時のモードUI　============
		final int quotaX, quotaY;
		int curF = 0;
		float Xpos;
		float Ypos;
		curF = NUM_FRAME - count + startFrame;
		Xpos = moveX*curF/NUM_FRAME;			//NUM_FRAMEの動作分をdivide
		Ypos = moveY*curF/NUM_FRAME;
		quotaX = (int)Xpos;
		quotaY = (int)Ypos;
		final Paint paint = new Paint();		//Paint：alpha値設定のため必須
		if(curF <= 0)	curF = 0;
		int plusalf = (endAlpha-startAlpha)/NUM_FRAME;
		int calpha = startAlpha+plusalf*(count-startFrame);
		if (count-startFrame < 0){	//not started fading
			paint.setAlpha(startAlpha);
		}else if(count-startFrame<=NUM_FRAME){									//now fading
			paint.setAlpha(calpha);
		}else{
			paint.setAlpha(endAlpha);				//finished fading
		}

		if (curF <= NUM_FRAME && curF > 0) {
			dst.left = dst.left - quotaX;
			dst.right = dst.right - quotaX;
			dst.top = dst.top - quotaY;
			dst.bottom = dst.bottom - quotaY;
		} else if (curF <= 0) {
			// no offset
		} else {
			dst.left = dst.left  - moveX;
			dst.right = dst.right - moveX;
			dst.top = dst.top - moveY;
			dst.bottom = dst.bottom - moveY;
		}
		canvas.drawBitmap(bmp, src, dst, paint);

	}

	void drawLife( //数字を画像から取り出して描画
			final Bitmap bmp,
			int n,
			int tempX,
			int tempY,
			int fadeX,
			int fadeY,
			int startFrame,
			int startAlpha,
			int endAlpha,
			Canvas canvas){
		// The bitmap holds ten equal-width digit glyphs, 0 to 9 left to right; digit d is cut from
		// column d*w.
		int w = bmp.getWidth()/10;	//一つの数字の幅？の数量取得
		int h = bmp.getHeight();
		int[] s = new int[5];
		s[0] = n/10000;s[1] = (n/1000)%10;s[2] = (n/100)%10;s[3] = (n/10)%10; s[4] = n%10;
		// Values of 100000 or more are shown capped as 99999 by drawing glyph 9 five times.
		if (n >= 100000){
			for (int i = 0; i < 5; i++)
				fade(bmp,
						new Rect(w*9, 0,  w*9 + w, h),
						new Rect(tempX+i*w, tempY, tempX+i*w + w, tempY+h),
						fadeX,fadeY,startFrame,startAlpha,endAlpha,canvas);
		}
		else if(n >= 10000){
			for(int i = 0; i < 5; i++)
				fade(bmp,
						new Rect(bmp.getWidth()/10*s[i],0,bmp.getWidth()/10*s[i]+bmp.getWidth()/10,bmp.getHeight()),
						new Rect(tempX + i*w, tempY, tempX + i*w + w, tempY + bmp.getHeight()),
						fadeX,fadeY,startFrame,startAlpha,endAlpha, canvas);
		}
		else if(n <= 0){
			// Zero or negative values draw "0000"; the four-digit cases shift left by half a glyph
			// so they stay centred in the five-glyph field.
			for(int i = 1; i < 5; i++)
				fade(bmp,
						new Rect(0,0,w,h),
						new Rect(tempX + i*w - w/2, tempY, tempX + i*w + w - w/2, tempY + h),
						fadeX,fadeY,startFrame,startAlpha,endAlpha, canvas);
		}
		else{
			// From 1 to 9999 the lower four digits are drawn with leading zeros, e.g. 42 shows as
			// "0042".
			for(int i = 1; i < 5; i++)
				fade(bmp,
						new Rect(bmp.getWidth()/10*s[i],0,bmp.getWidth()/10*s[i]+bmp.getWidth()/10,bmp.getHeight()),
						new Rect(tempX + i*w - w/2, tempY, tempX + i*w + w - w/2, tempY + bmp.getHeight()),
						fadeX,fadeY,startFrame,startAlpha,endAlpha, canvas);
		}
	}
	
	
	void drawLifeForCalcP( //数字を画像から取り出して描画
			final Bitmap bmp,
			int n,
			int tempX,
			int tempY,
			int fadeX,
			int fadeY,
			int startFrame,
			int startAlpha,
			int endAlpha,
			Canvas canvas){
		int w = bmp.getWidth()/10;	//一つの数字の幅？の数量取得
		int h = bmp.getHeight();
		int[] s = new int[5];
		s[0] = n/10000;s[1] = (n/1000)%10;s[2] = (n/100)%10;s[3] = (n/10)%10; s[4] = n%10;
		int digits = String.valueOf(n).length();
		if (n >= 100000){
			for (int i = 0; i < 5; i++)
				fade(bmp,
						new Rect(w*9, 0,  w*9 + w, h),
						new Rect(tempX+i*w, tempY, tempX+i*w + w, tempY+h),
						fadeX,fadeY,startFrame,startAlpha,endAlpha,canvas);
		}
		else if(n < 0){
			// Negative values draw "0000" like drawLife.
			for(int i = 1; i < 5; i++)
				fade(bmp,
						new Rect(0,0,w,h),
						new Rect(tempX + i*w - w/2, tempY, tempX + i*w + w - w/2, tempY + h),
						fadeX,fadeY,startFrame,startAlpha,endAlpha, canvas);
		}
		else{
			// Only significant digits are drawn, shifted left by half the empty slots to stay
			// centred: 42 with w=20 draws from i=3, shifted 30, giving x = tempX+30 and tempX+50.
			for(int i = 5-digits; i < 5; i++)
				fade(bmp,
						new Rect(bmp.getWidth()/10*s[i],0,bmp.getWidth()/10*s[i]+bmp.getWidth()/10,bmp.getHeight()),
						new Rect(tempX + i*w - w*(5-digits)/2, tempY, tempX + i*w + w - w*(5-digits)/2, tempY + bmp.getHeight()),
						fadeX,fadeY,startFrame,startAlpha,endAlpha, canvas);
		}
	}
	
	
	public void drawLifeForCalcPwithOperator( //数字を画像から取り出して描画
			final Bitmap bmpNumber,
			final Bitmap bmpMark,
			int mod,
			int n,
			int tempX,
			int tempY,
			int fadeX,
			int fadeY,
			int startFrame,
			int startAlpha,
			int endAlpha,
			Canvas canvas){
		drawLifeForCalcP(bmpNumber, n, tempX, tempY, fadeX, fadeY, startFrame, startAlpha, endAlpha, canvas);
		int w = bmpNumber.getWidth()/10;	//一つの数字の幅？の数量取得
		int digits = String.valueOf(n).length();
		Rect oprRect;
		if(mod == 0){
			// The operator bitmap holds two glyphs side by side; mod 0 picks the right half, any
			// other value picks the left half.
			oprRect = new Rect(bmpMark.getWidth() /2, 0, bmpMark.getWidth() , bmpMark.getHeight() );
		}else{
			oprRect = new Rect(0, 0, bmpMark.getWidth() /2, bmpMark.getHeight() );
		}
		// Puts the operator right before the first drawn digit: for 42 with w=20 the first digit
		// starts at tempX+30, and the mark spans from tempX+30 minus half the mark width to
		// tempX+30.
		int tmpLefttopX = tempX - bmpMark.getWidth() /2 + w*(5-digits)/2;
		fade(bmpMark, oprRect, new Rect(tmpLefttopX, tempY, tmpLefttopX+bmpMark.getWidth() /2, tempY + bmpMark.getHeight() ),
				fadeX, fadeY, startFrame, startAlpha, endAlpha, canvas);
	}
}
