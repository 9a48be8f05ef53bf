/*
 * Runs the dice screen, where one to three dice are shown and a tap on the roll button or the dice
 * area rolls them, cycling faces while they rise and fall before the new values appear. The screen
 * is in one of two states, STOP or ROLL. changeState switches which touch-region list the base
 * Mode uses and draws new values on entering ROLL; setCount returns to STOP after ROLL_FRAME
 * ticks. Because rects are sized from bitmaps, loadBitmap must precede setTouchRegion. draw paints
 * the shared frame and then the current state's layer.
 */
package com.brareto.cyrus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ModeDice extends Mode
{
	//COMMON
		Bitmap bar_over;
		Bitmap icon_return;
		Bitmap rollbtn;
		Bitmap calcwindow;
		Bitmap title;
		Bitmap btn_pls;
		Bitmap btn_min;
	//STOP
		Bitmap diceimg;
		Rect return_r;
		Rect rollbtn_r;
		Rect pls_r;
		Rect min_r;
	    Rect rollarea_r;

		/**
		 * Loaded from the same drawable as diceimg, so the rolling frames are the die faces
		 * themselves.
		 */
		Bitmap diceroll;

		List<Rect> region_stop;
		List<Rect> region_roll;

		public static final int STATE_STOP = 0;
		public static final int STATE_ROLL = 1;

		private int state = STATE_STOP;
		
		private static final int ROLL_FRAME = 50;	//ROLLINGアニメフレーム数


    public static final int DICE_1 = 0;
    public static final int DICE_2 = 1;
    public static final int DICE_3 = 2;
    public static final int DICE_4 = 3;
    public static final int DICE_5 = 4;
    public static final int DICE_6 = 5;
    /**
     * Each value is in 0..5, matching DICE_1..DICE_6 and the column index in the sheets.
     */
    private int dice1 = (int)(Math.random()*6);
    private int dice2 = (int)(Math.random()*6);
    private int dice3 = (int)(Math.random()*6);
    private int NumOfDice = 1;	//サイコロの数

    /**
     * True on construction and after backToHome, false after the first roll; while true,
     * drawCommon and drawSTOP pass fade alpha 0 and offsets.
     */
    private boolean fromOtherMode;

	public ModeDice( MySurfaceView mdc ,Resources res )
	{
		super( mdc, res );
		// Every die starts on its first face, with a single die shown.
		dice1 = DICE_1;
		dice2 = DICE_1;
		dice3 = DICE_1;
		NumOfDice = 1;
		fromOtherMode = true;
	}


	void loadBitmap(Resources res)
	{
		bar_over = BitmapFactory.decodeResource(res , R.drawable.bar_over);
		calcwindow = BitmapFactory.decodeResource(res ,R.drawable.calcwindow );
		icon_return = BitmapFactory.decodeResource(res ,R.drawable.icon_return );
		diceimg = BitmapFactory.decodeResource(res ,R.drawable.dice );
		diceroll = BitmapFactory.decodeResource(res ,R.drawable.dice );
		rollbtn = BitmapFactory.decodeResource(res ,R.drawable.push_dice );
		title = BitmapFactory.decodeResource(res ,R.drawable.mode_dice );
		btn_pls = BitmapFactory.decodeResource(res ,R.drawable.calcbutton_plus );
		btn_min = BitmapFactory.decodeResource(res ,R.drawable.calcbutton_min );
	}


	void draw( Canvas c )
	{
		drawCommon( c );

		if(state == STATE_STOP) 	  drawSTOP( c );	//STOP状態の描画
		else if(state == STATE_ROLL) drawROLL( c );	//ROLL状態の描画
	}


	void setTouchRegion()
	{
		// Must follow loadBitmap, because the rects use bitmap sizes.
		setStopRegion();
		setRollRegion();
		region = region_stop;		//最初は止まっているのでSTOP状態の領域リストを使う
	}


  //*******************
  //*　止まっている時のタッチ領域*
  //*******************
  private void setStopRegion()
  {
  region_stop = new ArrayList<Rect>();

  // Rebuilt in setRollRegion with equal coordinates; Rect.equals compares coordinates, so either
  // instance matches in doTouchUp.
  return_r = new Rect( 700 , 0 , 700+icon_return.getWidth() , 0+icon_return.getHeight() );
  rollbtn_r = new Rect( 315 , 385 , 315+rollbtn.getWidth() , 385+rollbtn.getHeight() );
  pls_r = new Rect( 705 , 385 , 705+btn_pls.getWidth() , 385+btn_pls.getHeight() );
  min_r = new Rect( 10 , 385 , 10+btn_min.getWidth() , 385+btn_min.getHeight() );

  // Covers the dice display area, so tapping the dice also rolls them.
  rollarea_r = new Rect( 120,95,680,385 );

  region_stop.add( return_r );
  region_stop.add( rollbtn_r );
  region_stop.add( pls_r );
  region_stop.add( min_r);
  region_stop.add(rollarea_r);
  }

  //*******************
  //*　回っている時のタッチ領域*
  //*******************
  private void setRollRegion()
  {
  region_roll = new ArrayList<Rect>();
  return_r = new Rect( 700 , 0 , 700+icon_return.getWidth() , 0+icon_return.getHeight() );
  region_roll.add( return_r );
  }

private void diceRoll()
{
  // Truncating Math.random()*6 gives each value 0..5 with equal chance.
  dice1 = (int)(Math.random()*6);
  dice2 = (int)(Math.random()*6);
  dice3 = (int)(Math.random()*6);
}


  //*******************
  //*　タッチダウン　　*
  //*******************
void doTouchDown( Rect r ){


}


//*******************
//*　ホーム画面に戻る*
//*******************
void backToHome()
{
mSV.changeMode( MySurfaceView.MODE_HOME );
fromOtherMode = true;
changeState( STATE_STOP );
playSE( 1 );
}


//*****************
//*　タッチアップ*
//*****************
void doTouchUp( Rect r )
{
  // Tested before the state check, so the return icon works in both states.
  if( r.equals(return_r) )
  {
  	backToHome();
  	return;
  }

  int se=1;
  if( state == STATE_STOP )
  {
  	// Rolling is only possible from STOP; in ROLL any tap other than return just plays sound 1.
  	if( r.equals(rollbtn_r) || r.equals( rollarea_r ) )
  	{
  		se = 2;
  		fromOtherMode = false;
  		changeState( STATE_ROLL );
  	}
  	else
  	{
  		if(r.equals(pls_r)){
          plsNumDice();
          }
          else if(r.equals(min_r)){
            minNumDice();
          }
  		se = 1;
  	}
  }
  playSE( se );
}

private void plsNumDice()
{
  NumOfDice +=1;
  // Clamp example: at 3 dice, plus gives 4, which is reset to 3.
  if(NumOfDice>3)NumOfDice=3;
}
private void minNumDice()
{
  NumOfDice -=1;
  if(NumOfDice<1)NumOfDice=1;
}

//*******************
//*　オーバーライド　*
//*******************
//ステート変更
protected void setCount(int i){
  	super.setCount(i);
  	// After 50 ticks of a roll, count is reset to 0 and STOP is restored.
  	if(count>=ROLL_FRAME && state == STATE_ROLL)
  	{
  		count=0;
  		changeState( STATE_STOP );
  	}
}

protected void changeState( int newstate)
{
	super.changeState(newstate);

	state = newstate;

	switch(newstate)
	{
	case STATE_STOP:
		region = region_stop;
		break;
	case STATE_ROLL:
		// The values are chosen as the roll begins; drawROLL ignores them, and drawSTOP shows them
		// afterwards.
		diceRoll();
		region = region_roll;
		break;
	}


}

//*******************
//*　　　描画　　　　*
//*******************

//共通描画
private void drawCommon(Canvas c){
    int titX=0;
    int calcY=0;
    int cmnChangeTime=10;
    int cmnAlpha=255;
    // Entry values: the title shifts -5 in x, the calc window 10 in y, and those and the return
    // icon get alpha 0.
    if(fromOtherMode){
    	titX=-5;
    	calcY=10;
    	cmnAlpha = 0;
    }
    int alpha1=cmnAlpha,alpha2=255,alpha3=cmnAlpha,alpha4=255;

    fade( bar_over ,0,0,0,0,0,255,255 , c );
  	fade( title ,30,10,titX,0,cmnChangeTime,cmnAlpha,255, c );
  	fade( icon_return ,700,0,0,0,0,cmnAlpha,255, c );
  	fade( calcwindow,0,80,0,calcY,0,cmnAlpha,255, c );
  	// Minus is dimmed to alpha 50 at 1 die, plus at 3.
  	if(NumOfDice==1){
  	  alpha3=50;
  	  alpha4=50;
  	}
  	else if(NumOfDice==3){
  	  alpha1=50;
  	  alpha2=50;
  	}
  	fade(btn_min,10,385,0,0,5,alpha3,alpha4, c );
  	fade(btn_pls,705,385,0,0,5,alpha1,alpha2, c );
}


private void drawSTOP( Canvas c )
{
	
// Width of one face column; for example, with a 600 px sheet each face is 100 px and dice1 = 2
// takes x 200..300.
int diceimg_w = diceimg.getWidth()/6;
int diceimg_h = diceimg.getHeight();
int a=0;
int alpha=255;
if(fromOtherMode){
  a=10;
  alpha=0;
}
//ロールボタン
fade( rollbtn ,315,385,0,0, a,0,255 , c );

if(NumOfDice==1){
    // Each destination box is one face in size at y 200: one die at x 320; two at 170 and 470;
    // three at 320, 120 and 520.
    fade(diceimg,new Rect(diceimg_w*dice1,0,diceimg_w*(dice1+1),diceimg_h)
        ,new Rect(320,200,diceimg_w+320,diceimg_h+200),0,0,10,alpha,255,c);
}
else if(NumOfDice==2){
    fade(diceimg,new Rect(diceimg_w*dice1,0,diceimg_w*(dice1+1),diceimg_h)
        ,new Rect(170,200,diceimg_w+320-150,diceimg_h+200),0,0,10,alpha,255,c);
    fade(diceimg,new Rect(diceimg_w*dice2,0,diceimg_w*(dice2+1),diceimg_h)
        ,new Rect(470,200,diceimg_w+320+150,diceimg_h+200),0,0,10,alpha,255,c);
}
else if(NumOfDice==3){
    fade(diceimg,new Rect(diceimg_w*dice1,0,diceimg_w*(dice1+1),diceimg_h)
        ,new Rect(320,200,diceimg_w+320,diceimg_h+200),0,0,10,alpha,255,c);
    fade(diceimg,new Rect(diceimg_w*dice2,0,diceimg_w*(dice2+1),diceimg_h)
        ,new Rect(120,200,diceimg_w+320-200,diceimg_h+200),0,0,10,alpha,255,c);
    fade(diceimg,new Rect(diceimg_w*dice3,0,diceimg_w*(dice3+1),diceimg_h)
        ,new Rect(520,200,diceimg_w+320+200,diceimg_h+200),0,0,10,alpha,255,c);
  }
}

private void drawROLL( Canvas c )
{
fade( rollbtn ,315,385,0,0,0,255,0 , c );

// Offsetting by 2 and 4 keeps the dice on different faces in the same tick; at count 7 they show
// columns 1, 3 and 5.
int ic = count%6;
int ic2 = (count+2)%6;
int ic3 = (count+4)%6;

// Same arc as the coin screen: 0 at counts 0 and 50, peaking at 100 at count 25.
int heightChange = (count*count-ROLL_FRAME*count)*-100/625;
int dice_w = diceroll.getWidth()/6;
int dice_h = diceroll.getHeight();
if(NumOfDice==1){
    fade(diceroll,new Rect(dice_w*ic,0,dice_w*(ic+1),dice_h)
        ,new Rect(320,200-heightChange,dice_w+320,dice_h+200-heightChange)
        ,0,0,10,255,255,c);
}
else if(NumOfDice==2){
    fade(diceroll,new Rect(dice_w*ic,0,dice_w*(ic+1),dice_h)
        ,new Rect(170,200-heightChange,dice_w+320-150,dice_h+200-heightChange),0,0,10,255,255,c);
    fade(diceroll,new Rect(dice_w*ic2,0,dice_w*(ic2+1),dice_h)
        ,new Rect(470,200-heightChange,dice_w+320+150,dice_h+200-heightChange),
         0,0,10,255,255,c);
}
else if(NumOfDice==3){
    fade(diceroll,new Rect(dice_w*ic,0,dice_w*(ic+1),dice_h)
        ,new Rect(320,200-heightChange,dice_w+320,dice_h+200-heightChange),
         0,0,10,255,255,c);
    fade(diceroll,new Rect(dice_w*ic2,0,dice_w*(ic2+1),dice_h)
        ,new Rect(120,200-heightChange,dice_w+320-200,dice_h+200-heightChange),
         0,0,10,255,255,c);
    fade(diceroll,new Rect(dice_w*ic3,0,dice_w*(ic3+1),dice_h)
        ,new Rect(520,200-heightChange,dice_w+320+200,dice_h+200-heightChange),
         0,0,10,255,255,c);
  }

}

void doTouchMove(Rect r) {
	
}
}
