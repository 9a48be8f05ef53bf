/*
 * Runs the life-point calculator screen as a four-state machine: start menu, drag input,
 * confirmation check and numeric keypad. Each state has its own touch-region list, and changeState
 * swaps that list into the inherited region field. Touch handlers compare the hit Rect by value
 * with the stored button rects and build a signed pending amount in calcP from a grid cell, a
 * FreqCalc preset box or typed digits; calcLP then hands that amount to the surface view for the
 * selected player. draw paints the shared frame and then the layer for the current state.
 * loadBitmap must run before setTouchRegion, because the rects are sized from the bitmaps, and
 * setFreq must supply both FreqCalc objects before a + or - drag.
 */
package com.brareto.cyrus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ModeCalc extends Mode {
	/**
	 * Current screen, one of the STATE_ constants; it is assigned only in changeState, so it
	 * always matches the active touch list.
	 */
	private int state = 0;
	/**
	 * Pending signed change: positive adds and negative subtracts. Every entry into STATE_START
	 * resets it to 0, and a value of 0 at release tells doTouchUp that a drag picked nothing.
	 */
	private int calcP = 0;
	/**
	 * Step used by a tap on the amount in CHECK. Its sign flips after each tap, so a second tap
	 * undoes the first, and entering STATE_CHECK resets it to 50.
	 */
	private int add50 = ADD50_DEFAULT;
	/**
	 * One of MIN, PLS or DIV. It chooses the sign of typed numbers, which FreqCalc column is
	 * offered and which formula gridToPoint uses.
	 */
	private int operator;
	public static final int MIN = 0;
	public static final int PLS = 1;
	public static final int DIV = 2;
	/**
	 * START is the menu, INPUT the drag over the grid or the preset boxes, CHECK the confirmation,
	 * and INPUT2 the keypad.
	 */
	public static final int STATE_START = 0;
	public static final int STATE_INPUT = 1;
	public static final int STATE_CHECK = 2;
	public static final int STATE_INPUT2 = 3;
	/**
	 * Set when ÷ is pressed; calcLP reads it to choose the HALF category and then clears it.
	 */
	private boolean isHalf = false;
	/**
	 * Also cleared by every touch-down, after which drawCommon draws the frame at full alpha with
	 * no offset.
	 */
	private boolean fromOtherMode = true; //他モードから来たときtrue

	//簡易計算ができるかできないか決める
	private boolean assist_mode;
	//スワイプ入力ができるかできないか決める
	private boolean swipe;
	/**
	 * When true, ending a drag with a nonzero value opens STATE_CHECK for confirmation; when
	 * false, the value is applied at once.
	 */
	private boolean swipecheck;

	public void setAssist(boolean b) {
		assist_mode = b;
	}

	/**
	 * With swipe off, only the ÷ button starts a drag from the menu; + and - then reach the keypad
	 * only by a tap.
	 */
	public void setSwipe(boolean b) {
		swipe = b;
	}

	public void setSwipeCheck(boolean b) {
		swipecheck = b;
	}

	//Bitmap
	Bitmap grid, bar_over, calcwindow, calcplayer, title,
			btn_pls, btn_min, btn_div, btn_clr, btn_del, btn_hlf, guide, icon_return,//共通
			p1text, p2text, lpboxmini, lpmini, //START
			ope_l, ope_s, ope_ss, lpcalc_l, lpcalc_s, lpcalc_ss, pointer, equal, //CHECK
			btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn00, btneq, //INPUT2
			freqbox;//INPUT

	//タッチ領域
	List<Rect> region_start, region_input, region_check, region_input2;

	//Rect
	Rect return_r;
	Rect p1sele_r, p2sele_r, btn_pls_r, btn_min_r, btn_div_r; //めにゅーせんたく
	Rect grid_r; //ぐりっど
	/**
	 * btn_clr_r sits bottom right for CHECK and btn_clr_r2 top right for INPUT2. add50_r covers
	 * the amount that drawCHECK draws at (300,140).
	 */
	Rect btn_clr_r, btn_clr_r2, equal_r, add50_r;//けいさんけっか,INPUT2のCLRボタン

	//Freqのめにゅー
	private int selefreq;
	/**
	 * Fixed 200 by 80 highlight boxes used only by drawFreq. The MIN boxes step down from the top
	 * and the PLS boxes step up from the bottom, matching the flipped heights below.
	 */
	private static final Rect F_MIN1 = new Rect(500, 95, 500 + 200, 95 + 80), F_MIN2 = new Rect(420, 195, 420 + 200, 195 + 80), F_MIN3 = new Rect(300, 295, 300 + 200, 295 + 80), F_MIN4 = new Rect(130, 385, 130 + 200, 385 + 80);
	private static final Rect F_PLS1 = new Rect(500, 385, 500 + 200, 385 + 80), F_PLS2 = new Rect(420, 285, 420 + 200, 285 + 80), F_PLS3 = new Rect(300, 185, 300 + 200, 185 + 80), F_PLS4 = new Rect(130, 95, 130 + 200, 95 + 80);
	/**
	 * Codes stored in selefreq: 0 means no box, 1 to 4 are the MIN boxes and 5 to 8 the PLS boxes.
	 * freqToPoint maps each one to index 0 to 3 of its FreqCalc.
	 */
	private static final int FREQ_NONE = 0;
	private static final int FREQ_MIN1 = 1, FREQ_MIN2 = 2, FREQ_MIN3 = 3, FREQ_MIN4 = 4;
	private static final int FREQ_PLS1 = 5, FREQ_PLS2 = 6, FREQ_PLS3 = 7, FREQ_PLS4 = 8;
	/**
	 * Both operators share the x values. The M heights serve MIN and the P heights serve PLS, and
	 * the P heights are the M heights in reverse, so each fan of boxes starts beside its own
	 * button.
	 */
	private static final int FREQ_W0 = 550, FREQ_H0M = 95, FREQ_H0P = 385;
	private static final int FREQ_W1 = 470, FREQ_H1M = 195, FREQ_H1P = 285;
	private static final int FREQ_W2 = 350, FREQ_H2M = 295, FREQ_H2P = 185;
	private static final int FREQ_W3 = 180, FREQ_H3M = 385, FREQ_H3P = 95;
	private static final int FREQBOX_W = 200, FREQBOX_H = 80;
	/**
	 * Preset values for each player, supplied by setFreq and read by freqToPoint and drawFreq.
	 */
	private FreqCalc p1Freq, p2Freq;

	//Calc時のぐりっどの計算結果
	private int cgridX;
	private int cgridY;

	//ope_ssの記号一つ分の幅
	private static final int OPE_SS_W = 50;

	//INPUT2時のrect
	Rect btn0_r, btn1_r, btn2_r, btn3_r, btn4_r;
	Rect btn5_r, btn6_r, btn7_r, btn8_r, btn9_r;
	Rect btn00_r, btneq_r, btn_del_r;

	private static final int ADD50_DEFAULT = 50;

	public ModeCalc(MySurfaceView s, Resources r) {
		super(s, r);
	}

	/**
	 * Decodes every bitmap this screen uses. It must run before setTouchRegion, which takes sizes
	 * from icon_return, calcplayer, the buttons, grid, equal, lpcalc_s and btn0.
	 */
	void loadBitmap(Resources r) {
		bar_over = BitmapFactory.decodeResource(r, R.drawable.bar_over);
		grid = BitmapFactory.decodeResource(r, R.drawable.grid);
		calcwindow = BitmapFactory.decodeResource(r, R.drawable.calcwindow);
		calcplayer = BitmapFactory.decodeResource(r, R.drawable.calcplayer);
		title = BitmapFactory.decodeResource(r, R.drawable.mode_calc);
		btn_pls = BitmapFactory.decodeResource(r, R.drawable.calcbutton_plus);
		btn_min = BitmapFactory.decodeResource(r, R.drawable.calcbutton_min);
		btn_div = BitmapFactory.decodeResource(r, R.drawable.calcbutton_div);
		btn_clr = BitmapFactory.decodeResource(r, R.drawable.calcbutton_clr);
		btn_del = BitmapFactory.decodeResource(r, R.drawable.calcbutton_del);
		btn_hlf = BitmapFactory.decodeResource(r, R.drawable.btn_half);
		guide = BitmapFactory.decodeResource(r, R.drawable.guide);
		icon_return = BitmapFactory.decodeResource(r, R.drawable.icon_return);
		p1text = BitmapFactory.decodeResource(r, R.drawable.textplayer1);
		p2text = BitmapFactory.decodeResource(r, R.drawable.textplayer2);
		lpboxmini = BitmapFactory.decodeResource(r, R.drawable.lpboxmini);
		lpmini = BitmapFactory.decodeResource(r, R.drawable.lpm);
		ope_l = BitmapFactory.decodeResource(r, R.drawable.ope_l);
		ope_s = BitmapFactory.decodeResource(r, R.drawable.ope_s);
		ope_ss = BitmapFactory.decodeResource(r, R.drawable.ope_ss);
		lpcalc_l = BitmapFactory.decodeResource(r, R.drawable.lpc);
		lpcalc_s = BitmapFactory.decodeResource(r, R.drawable.lpc2);
		lpcalc_ss = BitmapFactory.decodeResource(r, R.drawable.lpc_ss);
		pointer = BitmapFactory.decodeResource(r, R.drawable.pointer);
		equal = BitmapFactory.decodeResource(r, R.drawable.equal);
		btn0 = BitmapFactory.decodeResource(r, R.drawable.btn0);
		btn1 = BitmapFactory.decodeResource(r, R.drawable.btn1);
		btn2 = BitmapFactory.decodeResource(r, R.drawable.btn2);
		btn3 = BitmapFactory.decodeResource(r, R.drawable.btn3);
		btn4 = BitmapFactory.decodeResource(r, R.drawable.btn4);
		btn5 = BitmapFactory.decodeResource(r, R.drawable.btn5);
		btn6 = BitmapFactory.decodeResource(r, R.drawable.btn6);
		btn7 = BitmapFactory.decodeResource(r, R.drawable.btn7);
		btn8 = BitmapFactory.decodeResource(r, R.drawable.btn8);
		btn9 = BitmapFactory.decodeResource(r, R.drawable.btn9);
		btn00 = BitmapFactory.decodeResource(r, R.drawable.btn00);
		btneq = BitmapFactory.decodeResource(r, R.drawable.btneq);
		freqbox = BitmapFactory.decodeResource(r, R.drawable.freqbox);
	}

	/**
	 * The shared frame is drawn first so that the state layer paints on top of it.
	 */
	void draw(Canvas c) {
		drawCommon(c);
		if (state == STATE_START) drawSTART(c);
		else if (state == STATE_INPUT) drawINPUT(c);
		else if (state == STATE_CHECK) drawCHECK(c);
		else if (state == STATE_INPUT2) drawINPUT2(c);
	}

	/**
	 * All four lists are built up front, so changeState only swaps references; START is the first
	 * list in use.
	 */
	void setTouchRegion() {
		setStartRegion();
		setInputRegion();
		setCheckRegion();
		setInput2Region();
		region = region_start;
	}

	private void setStartRegion() {
		region_start = new ArrayList<>();
		// Every set*Region rebuilds return_r with the same coordinates. Rect.equals compares
		// coordinates, so the check in doTouchUp matches the return button in any state.
		return_r = new Rect(400 + 300, 0, 400 + 300 + icon_return.getWidth(), icon_return.getHeight());
		p1sele_r = new Rect(0, 175, 0 + 350, 175 + calcplayer.getHeight());
		p2sele_r = new Rect(400 + 50, 175, 400 + 50 + 350, 175 + calcplayer.getHeight());
		btn_min_r = new Rect(10, 95, 10 + btn_min.getWidth(), 95 + btn_min.getHeight());
		btn_pls_r = new Rect(10, 385, 10 + btn_pls.getWidth(), 385 + btn_pls.getHeight());
		btn_div_r = new Rect(705, 95, 705 + btn_div.getWidth(), 95 + btn_div.getHeight());
		region_start.add(return_r);
		region_start.add(p1sele_r);
		region_start.add(p2sele_r);
		region_start.add(btn_min_r);
		region_start.add(btn_pls_r);
		region_start.add(btn_div_r);
	}

	private void setInputRegion() {
		region_input = new ArrayList<>();
		return_r = new Rect(400 + 300, 0, 400 + 300 + icon_return.getWidth(), icon_return.getHeight());
		grid_r = new Rect(0, 80, 0 + grid.getWidth(), 80 + grid.getHeight());
		region_input.add(return_r);
		region_input.add(grid_r);
	}

	private void setCheckRegion() {
		region_check = new ArrayList<>();
		return_r = new Rect(400 + 300, 0, 400 + 300 + icon_return.getWidth(), icon_return.getHeight());
		btn_clr_r = new Rect(705, 385, 705 + btn_clr.getWidth(), 385 + btn_clr.getHeight());
		equal_r = new Rect(315, 385, 315 + equal.getWidth(), 385 + equal.getHeight());
		add50_r = new Rect(300, 140, 300 + lpcalc_s.getWidth(), 140 + lpcalc_s.getHeight());
		region_check.add(return_r);
		region_check.add(btn_clr_r);
		region_check.add(equal_r);
		region_check.add(add50_r);
	}

	private void setInput2Region() {
		region_input2 = new ArrayList<>();
		return_r = new Rect(400 + 300, 0, 400 + 300 + icon_return.getWidth(), icon_return.getHeight());
		btn_clr_r2 = new Rect(705, 95, 705 + btn_clr.getWidth(), 95 + btn_clr.getHeight());
		btn_del_r = new Rect(705, 385, 705 + btn_del.getWidth(), 385 + btn_del.getHeight());
		// Rebuilds btn_min_r and btn_pls_r with the same coordinates as setStartRegion, so the
		// rects already held in region_start still compare equal to these fields.
		btn_min_r = new Rect(10, 95, 10 + btn_min.getWidth(), 95 + btn_min.getHeight());
		btn_pls_r = new Rect(10, 385, 10 + btn_pls.getWidth(), 385 + btn_pls.getHeight());

		// The keypad is a 3 by 4 grid of btn0-sized cells starting at (100,100), laid out 7-8-9,
		// 4-5-6, 1-2-3, 0-00-=. With 100-pixel keys, btn5_r spans (200,200) to (300,300).
		int width = btn0.getWidth(), height = btn0.getHeight();//画像サイズ取得
		btn7_r = new Rect(100 + width * 0, 100 + height * 0, 100 + width * 1, 100 + height * 1);
		btn8_r = new Rect(100 + width * 1, 100 + height * 0, 100 + width * 2, 100 + height * 1);
		btn9_r = new Rect(100 + width * 2, 100 + height * 0, 100 + width * 3, 100 + height * 1);
		btn4_r = new Rect(100 + width * 0, 100 + height * 1, 100 + width * 1, 100 + height * 2);
		btn5_r = new Rect(100 + width * 1, 100 + height * 1, 100 + width * 2, 100 + height * 2);
		btn6_r = new Rect(100 + width * 2, 100 + height * 1, 100 + width * 3, 100 + height * 2);
		btn1_r = new Rect(100 + width * 0, 100 + height * 2, 100 + width * 1, 100 + height * 3);
		btn2_r = new Rect(100 + width * 1, 100 + height * 2, 100 + width * 2, 100 + height * 3);
		btn3_r = new Rect(100 + width * 2, 100 + height * 2, 100 + width * 3, 100 + height * 3);
		btn0_r = new Rect(100 + width * 0, 100 + height * 3, 100 + width * 1, 100 + height * 4);
		btn00_r = new Rect(100 + width * 1, 100 + height * 3, 100 + width * 2, 100 + height * 4);
		btneq_r = new Rect(100 + width * 2, 100 + height * 3, 100 + width * 3, 100 + height * 4);

		region_input2.add(return_r);
		region_input2.add(btn_clr_r2);
		region_input2.add(btn_del_r);
		region_input2.add(btn_pls_r);
		region_input2.add(btn_min_r);
		region_input2.add(btn0_r);
		region_input2.add(btn1_r);
		region_input2.add(btn2_r);
		region_input2.add(btn3_r);
		region_input2.add(btn4_r);
		region_input2.add(btn5_r);
		region_input2.add(btn6_r);
		region_input2.add(btn7_r);
		region_input2.add(btn8_r);
		region_input2.add(btn9_r);
		region_input2.add(btn00_r);
		region_input2.add(btneq_r);
	}

	/**
	 * In the menu, a press on + or - only records the operator for a later drag or release. ÷ also
	 * sets isHalf and enters STATE_INPUT at once, so the drag begins while the finger is still
	 * down.
	 */
	@Override
	void doTouchDown(Rect r) {
		fromOtherMode = false;//かえってきたのでfalse
		if (state == STATE_START) {
			if (r.equals(btn_min_r) || r.equals(btn_pls_r) || r.equals(btn_div_r)) {
				if (r.equals(btn_pls_r)) {
					operator = PLS;
				} else if (r.equals(btn_min_r)) {
					operator = MIN;
				} else if (r.equals(btn_div_r)) {
					isHalf = true;
					operator = DIV;
					changeState(STATE_INPUT);
				}
			}
		}
	}

	/**
	 * Leaves for the home mode and resets this screen. fromOtherMode goes back to true so the next
	 * entry fades in, the latest calc value is set to 0, and the state returns to START, which
	 * also zeroes calcP.
	 */
	void backToHome() {
		mSV.changeMode(MySurfaceView.MODE_HOME);
		fromOtherMode = true;//戻ったのでtrue
		isHalf = false;
		mSV.setCalcPLatest(0);
		changeState(STATE_START);
		playSE(1);
	}

	@Override
	void doTouchUp(Rect r) {
		// se chooses the sound played at the end: 1 for ordinary taps and 3 when a change is
		// applied.
		int se = 1;
		int calcP_temp;

		// Return is checked before the state branches, so it works in every state.
		if (r.equals(return_r)) {
			backToHome();
			return;
		}

		if (state == STATE_START) {//メニューせんたく
			if (r.equals(p1sele_r)) {
				mSV.setSelectedPlayer(MySurfaceView.PLAYER1);
			} else if (r.equals(p2sele_r)) {
				mSV.setSelectedPlayer(MySurfaceView.PLAYER2);
			} else if (r.equals(btn_min_r) || r.equals(btn_pls_r)) {
				changeState(STATE_INPUT2);
			}
			se = 1;
		} else if (state == STATE_INPUT) {//-::::::::::::::::::::::ぐりっど
			if (r.equals(grid_r)) {
				// calcP is still 0 here when the drag never reached a preset box or the zone
				// gridToPoint accepts, because freqToPoint and gridToPoint return 0 there.
				if (calcP == 0) {//ぐりっどをドラッグせずにタッチ→隅ならINPUT2、それ以外はみにゅーにもどる
					calcCgrid(fingerX, fingerY);
					// x 0–1 with y 0–1 is the top-left corner beside the - button, and y 7–8 is
					// the bottom-left corner beside +. A release at (40,160) gives cell (0,0) and
					// opens the keypad.
					boolean b1 = cgridX <= 1 && cgridY <= 1;
					boolean b2 = cgridX <= 1 && cgridY >= 7;
					if (b1 || b2) {
						changeState(STATE_INPUT2);
					} else {
						changeState(STATE_START);
					}
					isHalf = false;
					se = 1;
				} else {
					// calcLP must come before changeState(STATE_START), because that call zeroes
					// calcP.
					if (!swipecheck) {
						mSV.changeMode(MySurfaceView.MODE_HOME);
						calcLP();
						changeState(STATE_START);
						se = 3;
					} else {
						changeState(STATE_CHECK);
						se = 1;
					}
				}
			}
		} else if (state == STATE_CHECK) {//-::::::::::::::::::::::けいさんけっか
			if (r.equals(btn_clr_r)) {
				changeState(STATE_START);
				isHalf = false;
				se = 1;
			} else if (r.equals(equal_r)) {
				mSV.changeMode(MySurfaceView.MODE_HOME);
				calcLP();
				changeState(STATE_START);
				se = 3;
			} else if (r.equals(add50_r) && operator != DIV) {
				// Moves the amount 50 away from zero and then flips add50. 1000 becomes 1050 and
				// returns to 1000 on the next tap; -1000 becomes -1050 and then -1000.
				if (calcP >= 0) {
					calcP += add50;
				} else {
					calcP -= add50;
				}
				add50 *= -1;
				se = 1;
			}
		} else if (state == STATE_INPUT2) {//-::::::::::::::::::::::INPUT2
			if (r.equals(btn0_r) || r.equals(btn1_r) || r.equals(btn2_r) || r.equals(btn3_r) || r.equals(btn4_r)
					|| r.equals(btn5_r) || r.equals(btn6_r) || r.equals(btn7_r) || r.equals(btn8_r)
					|| r.equals(btn9_r) || r.equals(btn00_r)) {

				// Digits build on the magnitude, and the sign is reapplied from the operator
				// afterwards. With calcP 12, pressing 3 gives 123, and pressing 00 gives 1200 (12
				// * 10 * 10). A tap on + or - gives the value typed so far its sign at once.
				calcP_temp = Math.abs(calcP) * 10;
				if (r.equals(btn1_r)) calcP_temp += 1;
				else if (r.equals(btn2_r)) calcP_temp += 2;
				else if (r.equals(btn3_r)) calcP_temp += 3;
				else if (r.equals(btn4_r)) calcP_temp += 4;
				else if (r.equals(btn5_r)) calcP_temp += 5;
				else if (r.equals(btn6_r)) calcP_temp += 6;
				else if (r.equals(btn7_r)) calcP_temp += 7;
				else if (r.equals(btn8_r)) calcP_temp += 8;
				else if (r.equals(btn9_r)) calcP_temp += 9;
				else if (r.equals(btn00_r)) calcP_temp *= 10;
				// Caps the magnitude at five digits: 9999 followed by 00 gives 999900, which is
				// stored as 99999.
				if (calcP_temp >= 100000) {
					calcP_temp = 99999;
				}
				// Only MIN makes the result negative; any other operator leaves it positive.
				if (operator == MIN) calcP_temp *= -1;
				calcP = calcP_temp;
				se = 1;
			} else if (r.equals(btn_del_r)) {
				// Integer division truncates toward zero, so -123 becomes -12 and the sign is
				// kept.
				calcP /= 10;
				se = 1;
			} else if (r.equals(btn_clr_r2)) {
				calcP = 0;
				se = 1;
			} else if (r.equals(btneq_r)) {
				mSV.changeMode(MySurfaceView.MODE_HOME);
				// In assist mode, short entries count as hundreds: 15 becomes 1500 and -8 becomes
				// -800. 50, 0 and anything of 100 or more pass unchanged.
				if (assist_mode && Math.abs(calcP) < 100 && Math.abs(calcP) != 50) calcP *= 100; //簡易計算
				calcLP();
				changeState(STATE_START);
				se = 3;
			} else if (r.equals(btn_pls_r)) {
				operator = PLS;
				calcP = Math.abs(calcP);
				se = 1;
			} else if (r.equals(btn_min_r)) {
				operator = MIN;
				calcP = -Math.abs(calcP);
				se = 1;
			}
		}

		playSE(se);
	}

	/**
	 * Passes the HALF category when ÷ was used and NORMAL otherwise, then clears the flag so the
	 * next calculation starts without halving.
	 */
	private void calcLP() {
		int p = mSV.getSelectedPlayer();
		int category = isHalf ? LpLog.HALF : LpLog.NORMAL;
		mSV.calcPlayerLife(p, calcP, category);
		mSV.setCalcPLatest(calcP);
		isHalf = false;
	}

	/**
	 * Turns a grid cell into a signed amount. For PLS, every two columns add 100 and every two
	 * rows up from the bottom add 1000, so cell (5,2) gives 2*100 + 3*1000 = 3200. For MIN, rows
	 * count down from the top and the sum is negated, so (5,6) gives -3200. For DIV, cells with x
	 * 8 to 12 and y 6 or more give minus half the selected player's life, truncated (8000 gives
	 * -4000); every other cell gives 0.
	 */
	private int gridToPoint(int ope, int i, int j) {
		if (ope == PLS) {
			return (i / 2 * 100) + ((8 - j) / 2) * 1000;
		} else if (ope == MIN) {
			return ((i / 2 * 100) + ((j / 2) * 1000)) * -1;
		} else if (ope == DIV) {
			if (i >= 8 && i <= 12 && j >= 6) {
				return mSV.getSelectedPlayer() == MySurfaceView.PLAYER1 ? -mSV.getPlayerLife(1) / 2 : -mSV.getPlayerLife(2) / 2;
			} else {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Cells are 35 pixels wide with the grid origin at (25,140), and results out of range are
	 * clamped. A touch at (200,300) gives (175/35, 160/35) = (5,4), while (900,50) gives (20,0).
	 */
	private void calcCgrid(int x, int y) {//x:左から0~20,y:上から0~8
		cgridX = (x - 25) / 35;
		cgridY = (y - 140) / 35;
		if (cgridX < 0) {
			cgridX = 0;
		}
		if (cgridX > 20) {
			cgridX = 20;
		}
		if (cgridY < 0) {
			cgridY = 0;
		}
		if (cgridY > 8) {
			cgridY = 8;
		}
	}

	/**
	 * Builds the four box rects for the current operator, sized by the freqbox bitmap. It returns
	 * the code of the first box that contains the point and also stores it in selefreq for
	 * drawFreq's highlight. Boxes are tested from 1 to 4, so an overlap goes to the lower number,
	 * and FREQ_NONE is returned when no box contains the point.
	 */
	private int calcFreqPosition(int x, int y) {//オペランドプラスの場合は高さが逆さま
		int s1, s2, s3, s4;
		int bw = freqbox.getWidth(), bh = freqbox.getHeight();
		if (operator == MIN) {
			s1 = FREQ_H0M;
			s2 = FREQ_H1M;
			s3 = FREQ_H2M;
			s4 = FREQ_H3M;
		} else {
			s1 = FREQ_H0P;
			s2 = FREQ_H1P;
			s3 = FREQ_H2P;
			s4 = FREQ_H3P;
		}
		Rect r1 = new Rect(FREQ_W0, s1, FREQ_W0 + bw, s1 + bh);
		Rect r2 = new Rect(FREQ_W1, s2, FREQ_W1 + bw, s2 + bh);
		Rect r3 = new Rect(FREQ_W2, s3, FREQ_W2 + bw, s3 + bh);
		Rect r4 = new Rect(FREQ_W3, s4, FREQ_W3 + bw, s4 + bh);
		if (r1.contains(x, y)) {
			return selefreq = operator == MIN ? FREQ_MIN1 : FREQ_PLS1;
		} else if (r2.contains(x, y)) {
			return selefreq = operator == MIN ? FREQ_MIN2 : FREQ_PLS2;
		} else if (r3.contains(x, y)) {
			return selefreq = operator == MIN ? FREQ_MIN3 : FREQ_PLS3;
		} else if (r4.contains(x, y)) {
			return selefreq = operator == MIN ? FREQ_MIN4 : FREQ_PLS4;
		}
		return selefreq = FREQ_NONE;
	}

	/**
	 * Maps a code to the value in the selected player's FreqCalc. FREQ_NONE or any unknown code
	 * gives 0, so moving off every box clears calcP.
	 */
	private int freqToPoint(int i) {
		FreqCalc f = mSV.getSelectedPlayer() == MySurfaceView.PLAYER1 ? p1Freq : p2Freq;
		int point = 0;
		switch (i) {
			case FREQ_MIN1:
				point = f.getMin(0);
				break;
			case FREQ_MIN2:
				point = f.getMin(1);
				break;
			case FREQ_MIN3:
				point = f.getMin(2);
				break;
			case FREQ_MIN4:
				point = f.getMin(3);
				break;
			case FREQ_PLS1:
				point = f.getPls(0);
				break;
			case FREQ_PLS2:
				point = f.getPls(1);
				break;
			case FREQ_PLS3:
				point = f.getPls(2);
				break;
			case FREQ_PLS4:
				point = f.getPls(3);
				break;
		}
		return point;
	}

	/**
	 * In the menu, a drag off ÷ always starts grid input. A drag off - or + starts preset input
	 * only when swipe is on and the finger has left the corner cell beside that button: (0,0) for
	 * - and (0,8) for +. While the finger stays in that cell, the screen remains in the menu.
	 */
	void doTouchMove(Rect r) {
		if (state == STATE_START) {
			calcCgrid(fingerX, fingerY);
			boolean b1 = r.equals(btn_div_r);
			boolean b2 = r.equals(btn_min_r) && (cgridX >= 1 || cgridY >= 1);
			boolean b3 = r.equals(btn_pls_r) && (cgridX >= 1 || cgridY <= 7);
			if (b1) {
				operator = DIV;
				changeState(STATE_INPUT);
			} else if ((b2 || b3) && swipe) {
				changeState(STATE_INPUT);
			}
		} else if (state == STATE_INPUT) {
			// While in input, every move recomputes calcP: ÷ uses the grid cell under the finger,
			// and + or - uses the box under it.
			if (operator == DIV) {
				calcCgrid(fingerX, fingerY);
				calcP = gridToPoint(operator, cgridX, cgridY);
			} else {
				calcP = freqToPoint(calcFreqPosition(fingerX, fingerY));
			}
		}
	}

	/**
	 * Every state change passes through here so that state and the active touch list stay in step.
	 * Entering START discards any pending amount, and entering CHECK resets the ±50 step.
	 */
	protected void changeState(int i) {
		super.changeState(i);
		state = i;
		switch (i) {
			case STATE_START:
				calcP = 0;
				region = region_start;
				break;
			case STATE_CHECK:
				add50 = ADD50_DEFAULT;
				region = region_check;
				break;
			case STATE_INPUT:
				region = region_input;
				break;
			case STATE_INPUT2:
				region = region_input2;
				break;
		}
	}

	/**
	 * fromOtherMode chooses the values passed to fade for the title, return icon and window. Right
	 * after arrival from another mode they get an alpha start of 0 and small offsets; once a touch
	 * has happened here they get full alpha and no offset.
	 */
	private void drawCommon(Canvas c) {
		int tempY, windowY, a1;
		tempY = fromOtherMode ? -5 : 0;
		windowY = fromOtherMode ? 10 : 0;
		a1 = fromOtherMode ? 0 : 255;//他のモードから来たときはalpha0から

		fade(bar_over, 0, 0, 0, 0, 0, 255, 255, c);
		fade(title, 30, 10, tempY, 0, 10, a1, 255, c);
		fade(icon_return, 400 + 300, 0, 0, 0, 0, a1, 255, c);
		fade(calcwindow, 0, 80, 0, windowY, 0, a1, 255, c);
	}

	/**
	 * The selected player's calcplayer image, label and life are drawn at alpha 255 and the other
	 * player's at 50; the grid is passed alpha 0 to 0.
	 */
	private void drawSTART(Canvas c) {
		int a1, a2;
		boolean b = mSV.getSelectedPlayer() == MySurfaceView.PLAYER1;
		a1 = b ? 255 : 50;
		a2 = b ? 50 : 255;
		fade(grid, 0, 80, 0, 10, 0, 0, 0, c);
		fade(btn_min, 10, 95, 0, 0, 5, 0, 255, c);
		fade(btn_pls, 10, 385, 0, 0, 5, 0, 255, c);
		fade(btn_div, 705, 95, 0, 0, 5, 0, 255, c);
		fade(btn_clr, 705, 385, 0, 0, 5, 0, 50, c);
		fade(calcplayer, 15, 175, 0, 0, 5, 0, a1, c);
		fade(calcplayer, 400 + 355, 175, 0, 0, 5, 0, a2, c);
		fade(p1text, 55, 195, 0, 0, 5, 0, a1, c);
		fade(p2text, 465, 195, 0, 0, 5, 0, a2, c);
		fade(lpboxmini, 45, 230, 0, 0, 5, 0, a1, c);
		fade(lpboxmini, 445, 230, 0, 0, 5, 0, a2, c);
		drawLife(lpmini, mSV.getPlayerLife(1), 45, 230, 0, 0, 5, 0, a1, c);
		drawLife(lpmini, mSV.getPlayerLife(2), 445, 230, 0, 0, 5, 0, a2, c);
	}

	/**
	 * ÷ is lit only while dividing. For ÷, btn_hlf is drawn near the bottom centre, and a line
	 * runs from the ÷ button's centre to the finger with a copy of the button under the finger.
	 * btn_hlf is highlighted once calcP is nonzero.
	 */
	private void drawINPUT(Canvas c) {
		int a2 = 50;
		drawInputCommon(c);
		if (operator == DIV) {
			a2 = 255;
			fade(btn_hlf, 400 - btn_hlf.getWidth() / 2, 400 - 15, 0, 0, 5, 0, 255, c);
			drawDragLine(705 + btn_div.getWidth() / 2, 95 + btn_div.getHeight() / 2, fingerX, fingerY, c);
			fade(btn_div, fingerX - btn_div.getWidth() / 2, fingerY - btn_div.getHeight() / 2, 0, 0, 5, 0, 255, c);
			drawHighLight(new Rect(705, 95, 705 + btn_div.getWidth(), 95 + btn_div.getHeight()), c);
			if (calcP != 0) {
				drawHighLight(new Rect(400 - btn_hlf.getWidth() / 2, 400 - 15, 400 + btn_hlf.getWidth() / 2,
						400 - 15 + btn_hlf.getHeight()), c);
			}
		}
		fade(btn_div, 705, 95, 0, 0, 5, 255, a2, c);
		fade(btn_clr, 705, 385, 0, 0, 5, 50, 50, c);
		if (operator != DIV) drawFreq(c);
	}

	/**
	 * Keys are drawn on the same btn0-sized cells as the rects from setInput2Region, so each image
	 * sits under its touch area. Only the fifth fade argument changes from key to key: 0 for 7 and
	 * 8, then rising by 2 up to 20 for =.
	 */
	private void drawINPUT2(Canvas c) {
		drawInputCommon(c);
		fade(btn_clr, 705, 95, 0, 0, 5, 50, 255, c);
		fade(btn_del, 705, 385, 0, 0, 5, 50, 255, c);

		int width = btn0.getWidth(), height = btn0.getHeight();//画像サイズ取得
		fade(btn7, 100 + width * 0, 100, 0, -5, 0, 0, 255, c);
		fade(btn8, 100 + width * 1, 100, 0, -5, 0, 0, 255, c);
		fade(btn9, 100 + width * 2, 100, 0, -5, 2, 0, 255, c);

		fade(btn4, 100 + width * 0, 100 + height * 1, 0, -5, 4, 0, 255, c);
		fade(btn5, 100 + width * 1, 100 + height * 1, 0, -5, 6, 0, 255, c);
		fade(btn6, 100 + width * 2, 100 + height * 1, 0, -5, 8, 0, 255, c);

		fade(btn1, 100 + width * 0, 100 + height * 2, 0, -5, 10, 0, 255, c);
		fade(btn2, 100 + width * 1, 100 + height * 2, 0, -5, 12, 0, 255, c);
		fade(btn3, 100 + width * 2, 100 + height * 2, 0, -5, 14, 0, 255, c);

		fade(btn0, 100 + width * 0, 100 + height * 3, 0, -5, 16, 0, 255, c);
		fade(btn00, 100 + width * 1, 100 + height * 3, 0, -5, 18, 0, 255, c);
		fade(btneq, 100 + width * 2, 100 + height * 3, 0, -5, 20, 0, 255, c);
	}

	/**
	 * The left box shows the selected player's current life and the right box shows the life after
	 * the change, t + calcP; 8000 with -1050 shows 8000 and 6950. The symbol is the left 80-pixel
	 * cell of ope_s for PLS and the next cell otherwise, and the magnitude is drawn at (300,140),
	 * the area add50_r covers.
	 */
	private void drawCHECK(Canvas c) {
		int d, t, a1, a2;
		boolean b = mSV.getSelectedPlayer() == MySurfaceView.PLAYER1;
		t = b ? mSV.getPlayerLife(1) : mSV.getPlayerLife(2);
		a1 = b ? 255 : 50;
		a2 = b ? 50 : 255;
		d = b ? 0 : 1;

		fade(btn_min, 10, 95, 0, 0, 5, 255, 50, c);
		fade(btn_pls, 10, 385, 0, 0, 5, 255, 50, c);
		fade(btn_div, 705, 95, 0, 0, 5, 255, 50, c);
		fade(btn_clr, 705, 385, 0, 0, 5, 50, 255, c);
		fade(pointer, 350, 230, 0, 0, 5, 0, 255, c);
		fade(lpboxmini, 45, 230, 0, 0, 5, 0, 255, c);
		fade(lpboxmini, 445, 230, 0, 0, 5, 0, 255, c);
		fade(equal, 315, 385, 0, 0, 5, 0, 255, c);

		fade(d == 0 ? p1text : p2text, 55, 195, 0, 0, 5, 0, 255, c);
		drawLife(lpmini, t, 45, 230, 0, 0, 5, 0, 255, c);
		drawLife(lpmini, t + calcP, 445, 230, 0, 0, 5, 0, 255, c);

		Rect r1, r2;
		r1 = operator == PLS ? new Rect(0, 0, 80, 100) : new Rect(80, 0, 160, 100);
		r2 = new Rect(255, 140, 255 + 80, 140 + 100);
		fade(calcplayer, 15, 175, 0, 0, 5, 0, a1, c);
		fade(calcplayer, 400 + 355, 175, 0, 0, 5, 0, a2, c);
		drawLife(lpcalc_s, Math.abs(calcP), 300, 140, 0, 0, 5, 0, 255, c);
		fade(ope_s, r1, r2, 0, 0, 5, 0, 255, c);
	}

	/**
	 * Draws the preset drag for + or -. It draws a line and a highlight from the starting button,
	 * four boxes showing the selected player's preset magnitudes with the operator, and the button
	 * image under the finger. It then highlights the box whose code selefreq holds from the last
	 * calcFreqPosition call.
	 */
	private void drawFreq(Canvas canvas) {
		Bitmap temp; //今むーぶしてるボタンを格納
		int drag_x, drag_y, highlight_y, a, f0, f1, f2, f3;
		FreqCalc f = mSV.getSelectedPlayer() == MySurfaceView.PLAYER1 ? p1Freq : p2Freq;
		drag_x = 10 + btn_min.getWidth() / 2;
		if (operator == PLS) {
			f0 = f.getPls(0);
			f1 = f.getPls(1);
			f2 = f.getPls(2);
			f3 = f.getPls(3);
			temp = btn_pls;
			drag_y = 385 + btn_min.getHeight() / 2;
			highlight_y = 385;
			a = 255;
		} else { //MINUS操作時
			f0 = f.getMin(0);
			f1 = f.getMin(1);
			f2 = f.getMin(2);
			f3 = f.getMin(3);
			temp = btn_min;
			drag_y = 95 + btn_min.getHeight() / 2;
			highlight_y = 95;
			a = 255;
		}
		drawDragLine(drag_x, drag_y, fingerX, fingerY, canvas);
		drawHighLight(new Rect(10, highlight_y, 10 + btn_min.getWidth(), highlight_y + btn_min.getHeight()), canvas);

		int d0 = operator == PLS ? FREQ_H0P : FREQ_H0M;
		int d1 = operator == PLS ? FREQ_H1P : FREQ_H1M;
		int d2 = operator == PLS ? FREQ_H2P : FREQ_H2M;
		int d3 = operator == PLS ? FREQ_H3P : FREQ_H3M;
		// Boxes are drawn half an ope_ss width to the left of their x, while the values are drawn
		// at the x itself.
		int ox = ope_ss.getWidth() / 2;
		fade(freqbox, FREQ_W0 - ox, d0, 10, 0, 5, 0, 255, canvas);
		fade(freqbox, FREQ_W1 - ox, d1, 10, 0, 10, 0, 255, canvas);
		fade(freqbox, FREQ_W2 - ox, d2, 10, 0, 15, 0, 255, canvas);
		fade(freqbox, FREQ_W3 - ox, d3, 10, 0, 20, 0, 255, canvas);

		drawLifeForCalcPwithOperator(lpcalc_ss, ope_ss, operator, Math.abs(f0), FREQ_W0, d0, 10, 0, 5, 0, a, canvas);
		drawLifeForCalcPwithOperator(lpcalc_ss, ope_ss, operator, Math.abs(f1), FREQ_W1, d1, 10, 0, 10, 0, a, canvas);
		drawLifeForCalcPwithOperator(lpcalc_ss, ope_ss, operator, Math.abs(f2), FREQ_W2, d2, 10, 0, 15, 0, a, canvas);
		drawLifeForCalcPwithOperator(lpcalc_ss, ope_ss, operator, Math.abs(f3), FREQ_W3, d3, 10, 0, 20, 0, a, canvas);
		fade(temp, fingerX - temp.getWidth() / 2, fingerY - temp.getHeight() / 2, 0, 0, 0, 0, 255, canvas);

		// Stays empty for FREQ_NONE, and the guard below then skips the highlight.
		Rect highlight_rect = new Rect(0, 0, 0, 0);
		switch (selefreq) {
			case FREQ_NONE:
				break;
			case FREQ_MIN1:
				highlight_rect = F_MIN1;
				break;
			case FREQ_MIN2:
				highlight_rect = F_MIN2;
				break;
			case FREQ_MIN3:
				highlight_rect = F_MIN3;
				break;
			case FREQ_MIN4:
				highlight_rect = F_MIN4;
				break;
			case FREQ_PLS1:
				highlight_rect = F_PLS1;
				break;
			case FREQ_PLS2:
				highlight_rect = F_PLS2;
				break;
			case FREQ_PLS3:
				highlight_rect = F_PLS3;
				break;
			case FREQ_PLS4:
				highlight_rect = F_PLS4;
				break;
		}
		if (selefreq != FREQ_NONE) drawHighLight(highlight_rect, canvas);
	}

	/**
	 * Shared by both input states. It draws the calcplayer images dimmed as in the menu and the
	 * selected player's life at the top, then the operator cell of ope_ss and |calcP| beside it.
	 * PLS lights the + button and MIN the - button. Any other operator dims both and uses the same
	 * ope_ss cell as MIN.
	 */
	private void drawInputCommon(Canvas c) {
		int a1, a2, seleP;
		boolean b = mSV.getSelectedPlayer() == MySurfaceView.PLAYER1;
		a1 = b ? 255 : 50;
		a2 = b ? 50 : 255;
		seleP = b ? 1 : 2;

		fade(calcplayer, 15, 175, 0, 0, 5, a1, a1, c);
		fade(calcplayer, 400 + 355, 175, 0, 0, 5, a2, a2, c);
		drawLife(lpcalc_ss, mSV.getPlayerLife(seleP), 360, 0, 0, 0, 5, 0, 255, c);
		Rect r1, r2;
		if (operator == PLS) {
			r1 = new Rect(0, 0, 0 + OPE_SS_W, 80);
			a1 = 255;
			a2 = 50;
		} else if (operator == MIN) {
			r1 = new Rect(OPE_SS_W, 0, OPE_SS_W + OPE_SS_W, 80);
			a1 = 50;
			a2 = 255;
		} else {
			r1 = new Rect(OPE_SS_W, 0, OPE_SS_W + OPE_SS_W, 80);
			a1 = 50;
			a2 = 50;
		}
		fade(btn_min, 10, 95, 0, 0, 5, 255, a2, c);
		fade(btn_pls, 10, 385, 0, 0, 5, 255, a1, c);
		r2 = new Rect(510, 0, 510 + OPE_SS_W, 80);
		fade(ope_ss, r1, r2, 0, 0, 5, 0, 255, c);
		drawLifeForCalcP(lpcalc_ss, Math.abs(calcP), 560, 0, 0, 0, 5, 0, 255, c);
	}

	/**
	 * Must be called before a + or - drag, because freqToPoint and drawFreq dereference these.
	 */
	public void setFreq(FreqCalc f1, FreqCalc f2) {
		p1Freq = f1;
		p2Freq = f2;
	}

	/**
	 * Draws the segment twice with one Paint. The first pass is a plain 4-pixel line; the second
	 * turns on anti-aliasing, round caps and a 5-pixel blur and draws the same line again to give
	 * it a soft edge.
	 */
	public void drawDragLine(int dragLine_x, int dragLine_y, int fingerX, int fingerY, Canvas canvas) {
		Paint p = new Paint();
		p.setColor(MySurfaceView.THEMECOLOR);
		p.setAlpha(255);
		p.setStrokeWidth(4.0f);
		canvas.drawLine(dragLine_x, dragLine_y, fingerX, fingerY, p);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
		canvas.drawLine(dragLine_x, dragLine_y, fingerX, fingerY, p);
	}

	/**
	 * Fills the rect with half-transparent white (alpha 128) softened by a 2-pixel blur, on top of
	 * whatever was drawn before it.
	 */
	public void drawHighLight(Rect r, Canvas canvas) {
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setAlpha(128);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
		canvas.drawRect(r, p);
	}

}
