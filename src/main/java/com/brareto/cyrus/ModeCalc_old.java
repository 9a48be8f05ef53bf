/*
 * Runs a life-point calculator screen as a small state machine kept in state. In the start state
 * the user picks a player and an operator. In the input state a finger drag over a grid sets a
 * signed amount, calcP. In the check state the before and after life is shown, a 50 step can be
 * toggled, and equals applies the amount through mSV and returns home. Touch rectangles for each
 * state are built once and swapped into the inherited region by changeState, so the touch handlers
 * only receive rectangles of the current state.
 */
package com.brareto.cyrus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ModeCalc_old extends Mode {
	Bitmap bar_over;
	Bitmap grid, calcwindow, calcplayer, title, btn_pls, btn_min, btn_div, btn_clr, icon_return,
	p1text, p2text, lpboxmini, lpmini, ope_l, ope_s, lpcalc_l, lpcalc_s, pointer, equal, btn_0;

	Rect return_r, grid_r, p1sele_r, p2sele_r, btn_pls_r, btn_min_r, btn_div_r, btn_clr_r, equal_r, add50_r;
	/**
	 * Touch lists for each state; region_input2 is left empty, so nothing in STATE_INPUT2 can be
	 * hit.
	 */
	List<Rect> region_start, region_input, region_check, region_input2;

	public static final int STATE_START = 0;
	public static final int STATE_INPUT = 1;
	public static final int STATE_CHECK = 2;
	public static final int STATE_INPUT2 = 3;
	/**
	 * Selects both the draw routine in draw and the branch taken in the touch handlers; change it
	 * only through changeState so region stays in step.
	 */
	private int state = STATE_START;

	private int cgridX, cgridY; //グリッド上の座標を扱う
	/**
	 * Set on touch down in the start state and read by gridToPoint while dragging.
	 */
	private int operator;
	private static final int MIN = 0;
	private static final int PLS = 1;
	private static final int DIV = 2;

	/**
	 * Signed amount to apply: positive for PLS, negative or zero for MIN and DIV; reset to 0
	 * whenever STATE_START is entered.
	 */
	private int calcP = 0;
	/**
	 * Flips sign on each tap so the 50 step toggles on and off: from 300, one tap gives 350 and
	 * the next gives 300 again; from -300, one tap gives -350 and the next gives -300.
	 */
	private int add50 = 50;
	
	/**
	 * True until the first touch down; drawCommon uses it to choose the entry values passed to
	 * fade.
	 */
	private boolean fromOtherMode = true;
	/**
	 * Raised when DIV is chosen and cleared on return, clear and equals.
	 */
	private boolean isHalf = false;


	public ModeCalc_old(MySurfaceView sv, Resources r) {
		super(sv, r);
	}

	@Override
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
		icon_return = BitmapFactory.decodeResource(r, R.drawable.icon_return);
		p1text = BitmapFactory.decodeResource(r, R.drawable.textplayer1);
		p2text = BitmapFactory.decodeResource(r, R.drawable.textplayer2);
		lpboxmini = BitmapFactory.decodeResource(r, R.drawable.lpboxmini);
		lpmini = BitmapFactory.decodeResource(r, R.drawable.lpm);
		ope_l = BitmapFactory.decodeResource(r, R.drawable.ope_l);
		ope_s = BitmapFactory.decodeResource(r, R.drawable.ope_s);
		lpcalc_l = BitmapFactory.decodeResource(r, R.drawable.lpc);
		lpcalc_s = BitmapFactory.decodeResource(r, R.drawable.lpc2);
		pointer = BitmapFactory.decodeResource(r, R.drawable.pointer);
		equal = BitmapFactory.decodeResource(r, R.drawable.equal);
		btn_0 = BitmapFactory.decodeResource(r, R.drawable.btn_num);
	}

	@Override
	void draw(Canvas canvas) {
		drawCommon(canvas);
		if(state == STATE_START) drawSTART(canvas);
		else if(state == STATE_INPUT) drawINPUT(canvas);
		else if(state == STATE_CHECK) drawCHECK(canvas);
		else if(state == STATE_INPUT2) drawINPUT2(canvas);
	}

	@Override
	void setTouchRegion() {
		// The rectangles are sized from bitmap widths and heights, so loadBitmap must have run
		// first.
		setStartRegion();
		setInputRegion();
		setCheckRegion();
		setInput2Region();
		// The screen opens in the start state with its touch list active.
		region = region_start;
	}

	private void setStartRegion() {
		region_start = new ArrayList<Rect>();
		// return_r is rebuilt with the same coordinates in each setter, and the last one is kept;
		// Rect.equals compares coordinates, so the copy stored in any list still matches.
		return_r = new Rect(700, 0, 700+icon_return.getWidth(), 0+icon_return.getHeight());
		p1sele_r = new Rect(0, 175, 350, 175+calcplayer.getHeight());
		p2sele_r = new Rect(450, 175, 800, 175+calcplayer.getHeight());
		btn_min_r = new Rect(10, 95, 10+btn_min.getWidth(), 95+btn_min.getHeight());
		btn_pls_r = new Rect(10, 385, 10+btn_pls.getWidth(), 385+btn_pls.getHeight());
		btn_div_r = new Rect(705, 95, 705+btn_div.getWidth(), 95+btn_div.getHeight());
		region_start.add(return_r);
		region_start.add(p1sele_r);
		region_start.add(p2sele_r);
		region_start.add(btn_min_r);
		region_start.add(btn_pls_r);
		region_start.add(btn_div_r);
	}
	
	private void setInputRegion() {
		region_input = new ArrayList<Rect>();
		return_r = new Rect(700, 0, 700+icon_return.getWidth(), 0+icon_return.getHeight());
		grid_r = new Rect(0, 80, 0+grid.getWidth(), 80+grid.getHeight());
		region_input.add(return_r);
		region_input.add(grid_r);
	}
	private void setCheckRegion() {
		region_check = new ArrayList<Rect>();
		return_r = new Rect(700, 0, 700+icon_return.getWidth(), 0+icon_return.getHeight());
		btn_clr_r = new Rect(705, 385, 705+btn_clr.getWidth(), 385+btn_clr.getHeight());
		equal_r = new Rect(315, 385, 315+equal.getWidth(), 385+equal.getHeight());
		// The band starts where drawCHECK draws the amount at (300, 140) and is as tall as that
		// bitmap.
		add50_r = new Rect(300, 140, 2300, 140+lpcalc_s.getHeight());
		region_check.add(return_r);
		region_check.add(btn_clr_r);
		region_check.add(equal_r);
		region_check.add(add50_r);
	}
	private void setInput2Region() {
		region_input2 = new ArrayList<Rect>();
	}

	@Override
	void doTouchDown(Rect targetRegion) {
		// Any touch down ends the entry effect in drawCommon.
		fromOtherMode = false;
		if(state == STATE_START) {
			// Only operator buttons leave the start state; player selection is handled on touch
			// up.
			if(targetRegion.equals(btn_min_r) || targetRegion.equals(btn_pls_r) || targetRegion.equals(btn_div_r)) {
				changeState(STATE_INPUT);
				if(targetRegion.equals(btn_pls_r)) operator = PLS;
				else if(targetRegion.equals(btn_min_r)) operator = MIN;
				else if(targetRegion.equals(btn_div_r)) {
					isHalf = true;
					operator = DIV;
				}
			}
		}
	}

	@Override
	void doTouchUp(Rect targetRegion) {
		// Checked before the state, so return works in every state whose list holds return_r; it
		// also clears the latest calculated value stored in mSV.
		if(targetRegion.equals(return_r)) {
			mSV.changeMode(MySurfaceView.MODE_HOME);
			fromOtherMode = true;
			isHalf = false;
			mSV.setCalcPLatest(0);
			changeState(STATE_START);
		} else if(state == STATE_START) {
			if(targetRegion.equals(p1sele_r)) {
				mSV.setSelectedPlayer(1);
			} else if(targetRegion.equals(p2sele_r)) {
				mSV.setSelectedPlayer(2);
			}
		} else if(state == STATE_INPUT) {
			if(targetRegion.equals(grid_r)) {
				// Lifting with a zero amount, for example DIV outside its zone, goes back to start
				// instead of check.
				if(calcP==0) changeState(STATE_START);
				else	changeState(STATE_CHECK);
			}
		} else if(state == STATE_CHECK) {
			if(targetRegion.equals(btn_clr_r)) {
				changeState(STATE_START);
				isHalf = false;
			} else if(targetRegion.equals(equal_r)) {
				// The player is read before switching mode, then calcP is applied to that player
				// and recorded as the latest value.
				int playerNum = mSV.getSelectedPlayer();
				mSV.changeMode(MySurfaceView.MODE_HOME);
				mSV.calcPlayerLife(playerNum, calcP, 1);
				mSV.setCalcPLatest(calcP);
				isHalf = false;
				changeState(STATE_START);
			} else if(targetRegion.equals(add50_r)) {
				if(calcP >= 0)	calcP+=add50;
				else	calcP-=add50;
				add50 *= -1;
			}
		}
	}

	@Override
	void doTouchMove(Rect targetRegion) {
		if(state == STATE_INPUT) {
			// fingerX and fingerY are inherited from Mode.
			calcCgrid(fingerX, fingerY);
			// Clamping keeps gridToPoint within a 21 by 9 cell range; PLS then tops out at 10*100
			// + 4*1000 = 5000.
			if(cgridX<0) cgridX = 0;
			if(cgridX>20) cgridX = 20;
			if(cgridY<0) cgridY = 0;
			if(cgridY>8) cgridY = 8;
			calcP = gridToPoint(operator, cgridX, cgridY);
		}
	}

	private void calcCgrid(int fx, int fy) {
		// Cells are 35 pixels square with their origin at (25, 140); a finger at (200, 300) gives
		// cell (5, 4). Java division truncates toward zero, so points just left of or above the
		// origin still give 0.
		cgridX = (fx-25)/35;
		cgridY = (fy-140)/35;
	}

	@Override
	protected void changeState(int state) {
		// The base class runs first, then the local state and touch list are updated.
		super.changeState(state);
		this.state = state;
		if(state == STATE_START) {
			calcP = 0;
			region = region_start;
		} else if(state == STATE_INPUT) {
			region = region_input;
		} else if(state == STATE_CHECK) {
			// Each entry into check starts the 50 toggle from +50.
			add50 = 50;
			region = region_check;
		}
	}


	private void drawCommon(Canvas canvas) {
		// When arriving from another mode the fade calls get -5, 0 and 10 instead of 0, 255 and 0.
		int add_t=0, alp_w=255, add_y=0;
		if(fromOtherMode) {
			add_t = -5;
			alp_w = 0;
			add_y = 10;
		}
		fade(bar_over, 0, 0, 0, 0, 0, 255, 255, canvas);
		fade(title, 30, 10, add_t, 0, 10, alp_w, 255, canvas);
		fade(icon_return, 700, 0, 0, 0, 0, alp_w, 255, canvas);
		fade(calcwindow, 0, 80, 0, add_y, 0, alp_w, 255, canvas);
		// Buttons are tiled at multiples of the btn_0 size from (100, 100), giving twelve copies.
		int bmp_x = 100;
		int bmp_y = 100;
		// 3 x 4 number pad, drawn row by row
		for(int j=0; j<4; j++) {
			for(int i=0; i<3; i++) {
				fade(btn_0, bmp_x+(btn_0.getWidth()*i), bmp_y+(btn_0.getHeight()*j), 0, 0, 0, 0, 255, canvas);
			}
		}
	}
	private void drawSTART(Canvas canvas) {
		fade(grid, 0, 80, 0, 10, 0, 0, 0, canvas);
		fade(btn_min, 10, 95, 0, 0, 5, 0, 255, canvas);
		fade(btn_pls, 10, 385, 0, 0, 5, 0, 255, canvas);
		fade(btn_div, 705, 95, 0, 0, 5, 0, 255, canvas);
		fade(btn_clr, 705, 385, 0, 0, 5, 0, 50, canvas);
		int alpha_p1 = 255;
		int alpha_p2 = 50;
		// The selected player is drawn at alpha 255 and the other at 50; any value other than 1
		// highlights player 2.
		if(mSV.getSelectedPlayer() != 1) {
			alpha_p1 = 50;
			alpha_p2 = 255;
		}
		fade(calcplayer, 15, 175, 0, 0, 5, 0, alpha_p1, canvas);
		fade(calcplayer, 755, 175, 0, 0, 5, 0, alpha_p2, canvas);
		fade(p1text, 55, 195, 0, 0, 5, 0, alpha_p1, canvas);
		fade(p2text, 465, 195, 0, 0, 5, 0, alpha_p2, canvas);
		fade(lpboxmini, 45, 230, 0, 0, 5, 0, alpha_p1, canvas);
		fade(lpboxmini, 445, 230, 0, 0, 5, 0, alpha_p2, canvas);
		drawLife(lpmini, mSV.getPlayerLife(1), 45, 230, 0, 0, 5, 0, alpha_p1, canvas);
		drawLife(lpmini, mSV.getPlayerLife(2), 445, 230, 0, 0, 5, 0, alpha_p2, canvas);
	}
	private void drawINPUT(Canvas canvas) {
		fade(grid, 0, 80, 0, 0, 0, 0, 255, canvas);
		fade(btn_min, 10, 95, 0, 0, 5, 255, 255, canvas);
		fade(btn_pls, 10, 385, 0, 0, 5, 255, 255, canvas);
		fade(btn_div, 705, 95, 0, 0, 5, 255, 255, canvas);
		fade(btn_clr, 705, 385, 0, 0, 5, 50, 50, canvas);
		int alpha_p1 = 255;
		int alpha_p2 = 50;
		if(mSV.getSelectedPlayer() != 1) {
			alpha_p1 = 50;
			alpha_p2 = 255;
		}
		fade(calcplayer, 15, 175, 0, 0, 5, 0, alpha_p1, canvas);
		fade(calcplayer, 755, 175, 0, 0, 5, 0, alpha_p2, canvas);
		// The amount follows the finger and is drawn unsigned, since the operator buttons show the
		// sign.
		drawLife(lpmini, Math.abs(calcP), fingerX+50, fingerY-100, 0, 0, 5, 0, 255, canvas);
		drawLife(lpcalc_s, Math.abs(calcP), 300, 0, 0, 0, 5, 0, 255, canvas);
	}
	private void drawCHECK(Canvas canvas) {
		fade(grid, 0, 80, 0, 0, 0, 255, 0, canvas);
		fade(btn_min, 10, 95, 0, 0, 5, 255, 50, canvas);
		fade(btn_pls, 10, 385, 0, 0, 5, 255, 50, canvas);
		fade(btn_div, 705, 95, 0, 0, 5, 255, 50, canvas);
		fade(btn_clr, 705, 385, 0, 0, 5, 50, 255, canvas);
		fade(pointer, 350, 230, 0, 0, 5, 0, 255, canvas);
		fade(lpboxmini, 45, 230, 0, 0, 5, 0, 255, canvas);
		fade(lpboxmini, 445, 230, 0, 0, 5, 0, 255, canvas);
		fade(equal, 315, 385, 0, 0, 5, 0, 255, canvas);

		int alpha_p1 = 255;
		int alpha_p2 = 50;
		int lpplayer;
		Bitmap playertext;
		// Only the selected player's life and label are used in the check view.
		if(mSV.getSelectedPlayer() == 1) {
			lpplayer = mSV.getPlayerLife(1);
			playertext = p1text;
		} else {
			alpha_p1 = 50;
			alpha_p2 = 255;
			lpplayer = mSV.getPlayerLife(2);
			playertext = p2text;
		}
		fade(playertext, 55, 195, 0, 0, 5, 0, 255, canvas);
		drawLife(lpmini, lpplayer, 45, 230, 0, 0, 5, 0, 255, canvas);
		// The right box shows life after the change, for example 8000 + (-1500) = 6500.
		drawLife(lpmini, lpplayer+calcP, 445, 230, 0, 0, 5, 0, 255, canvas);

		fade(calcplayer, 15, 175, 0, 0, 5, 0, alpha_p1, canvas);
		fade(calcplayer, 755, 175, 0, 0, 5, 0, alpha_p2, canvas);
		drawLife(lpcalc_s, Math.abs(calcP), 300, 140, 0, 0, 5, 0, 255, canvas);
		Rect cutout;
		Rect pasteat;
		// ope_s is cut as two 80 by 100 cells side by side: the left for a non-negative amount and
		// the right for a negative one, both pasted at the same spot.
		if(calcP >= 0) {
			cutout = new Rect(0, 0, 80, 100);
			pasteat = new Rect(255, 140, 255+80, 240);
		} else {
			cutout = new Rect(80, 0, 160, 100);
			pasteat = new Rect(255, 140, 255+80, 240);
		}
		fade(ope_s, cutout, pasteat, 0, 0, 5, 0, 255, canvas);
	}
	private void drawINPUT2(Canvas canvas) {
		fade(grid, 0, 80, 0, 0, 0, 0, 255, canvas);
		fade(btn_min, 10, 95, 0, 0, 5, 255, 255, canvas);
		fade(btn_pls, 10, 385, 0, 0, 5, 255, 255, canvas);
		fade(btn_div, 705, 95, 0, 0, 5, 255, 255, canvas);
		fade(btn_clr, 705, 385, 0, 0, 5, 50, 50, canvas);
	}

	private int gridToPoint(int operator, int cgridX, int cgridY) {//old
		if(operator == PLS) {
			// Columns are paired into hundreds and rows, counted from the bottom, into thousands:
			// cell (7, 3) gives 3*100 + 2*1000 = 2300.
			return cgridX/2 * 100 + (8-cgridY) / 2 * 1000;
		} else if(operator == MIN) {
			// Rows are counted from the top and the sum is negated: cell (7, 3) gives -(300 +
			// 1000) = -1300.
			return (cgridX/2 * 100 + cgridY / 2 * 1000) * -1;
		} else if(operator == DIV && cgridX>=8 && cgridX<=12 && cgridY>=6) {
			return (mSV.getSelectedPlayer()==1) ? -mSV.getPlayerLife(1)/2 : -mSV.getPlayerLife(2)/2;
		}
		return 0;
	}

	/**
	 * Does nothing here; leaving the screen goes through the return region in doTouchUp.
	 */
	@Override
	void backToHome() {
	}
}
