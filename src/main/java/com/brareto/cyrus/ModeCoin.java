/*
 * Runs the coin-toss screen, where one to three coins are shown face up and a tap on the roll
 * button or the coin area tosses them, playing a short rising-and-falling animation before the new
 * faces appear. The screen is in one of two states, STOP or ROLL. changeState switches the
 * touch-region list that the base Mode uses, and on entering ROLL it picks new random faces;
 * setCount returns to STOP after ROLL_FRAME ticks. loadBitmap must run before setTouchRegion,
 * because every button rect is sized from its bitmap. draw paints the shared frame first, then the
 * layer for the current state.
 */
package com.brareto.cyrus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ModeCoin extends Mode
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
  Bitmap coinimg;
  Rect return_r;
  Rect rollbtn_r;
  Rect pls_r;
  Rect min_r;
  Rect rollarea_r;

  Bitmap coinroll;

  /**
   * Touch lists assigned to the inherited region field: region_stop holds all five targets, while
   * region_roll lists only the return icon during a toss.
   */
  List<Rect> region_stop;
  List<Rect> region_roll;

  public static final int STATE_STOP = 0;
  public static final int STATE_ROLL = 1;

  private int  state = STATE_STOP;

  /**
   * With the arc formula in drawROLL, the coin is back at its resting height exactly when count
   * reaches this value.
   */
  private static final int ROLL_FRAME = 50;	//ROLLINGアニメフレーム数


  public static final int COIN_HEADS = 0;
  public static final int COIN_TAILS = 1;
  /**
   * Faces are 0 (heads) or 1 (tails), and the value also selects the left or right half of
   * coinimg.
   */
  private int coin1 = (int)(Math.random()*2);
  private int coin2 = (int)(Math.random()*2);
  private int coin3 = (int)(Math.random()*2);
  /**
   * Kept within 1..3 by plsNumCoin and minNumCoin.
   */
  private int NumOfCoin = 1;

  private int coin_lang;	//言語設定
  /**
   * True after construction and after backToHome, false from the first toss on; while true, the
   * draw methods pass fade an alpha of 0 and shifted offsets.
   */
  private boolean fromOtherMode;	//ほかのModeから来ているか


  public ModeCoin( MySurfaceView mdc , Resources res )
  {
  	super( mdc, res );
  	// Every coin starts on heads, with a single coin shown.
  	coin1=0;
  	coin2=0;
  	coin3=0;
  	NumOfCoin=1;
  	fromOtherMode = true;
  }


  void loadBitmap(Resources res)
  {
  	bar_over = BitmapFactory.decodeResource(res , R.drawable.bar_over);
  	calcwindow = BitmapFactory.decodeResource(res ,R.drawable.calcwindow );
  	icon_return = BitmapFactory.decodeResource(res ,R.drawable.icon_return );
  	rollbtn = BitmapFactory.decodeResource(res ,R.drawable.push_coin );
  	title = BitmapFactory.decodeResource(res ,R.drawable.mode_coin );
  	btn_pls = BitmapFactory.decodeResource(res ,R.drawable.calcbutton_plus );
  	btn_min = BitmapFactory.decodeResource(res ,R.drawable.calcbutton_min );
  	// coin_lang is 0 unless setCoinLang ran earlier, so by default the _eng image pair is loaded.
  	reloadCoinImage( res );
  }


  void draw( Canvas c )
  {
  	drawCommon( c );

  	if(state == STATE_STOP)        drawSTOP( c );
  	else if(state == STATE_ROLL) drawROLL( c );
  }


  /**
   * Must follow loadBitmap, since the rects take their sizes from bitmap widths and heights.
   */
  void setTouchRegion()
  {
  	setStopRegion();
  	setRollRegion();
  	region = region_stop;	//最初は止まっているのでSTOP状態の領域リストを使う
  }

  //*******************
  //*　止まっている時のタッチ領域*
  //*******************
  private void setStopRegion()
  {
  	region_stop = new ArrayList<Rect>();

  	// return_r is rebuilt in setRollRegion; Rect.equals compares coordinates, so doTouchUp matches
  	// whichever instance is passed.
  	return_r = new Rect( 700 , 0 , 700+icon_return.getWidth() , 0+icon_return.getHeight() );
  	rollbtn_r = new Rect( 315 , 385 , 315+rollbtn.getWidth() , 385+rollbtn.getHeight() );
  	pls_r = new Rect( 705 , 385 , 705+btn_pls.getWidth() , 385+btn_pls.getHeight() );
  	min_r = new Rect( 10 , 385 , 10+btn_min.getWidth() , 385+btn_min.getHeight() );

  	// Covers the area where the coins are drawn, so tapping the coins themselves also tosses them.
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


  private void coinToss()
  {
  	// Truncating Math.random()*2 gives 0 or 1 with equal chance.
  	coin1 = (int)(Math.random()*2);	//コインの結果をランダムに決める
  	coin2 = (int)(Math.random()*2);	//コインの結果をランダムに決める
  	coin3 = (int)(Math.random()*2);	//コインの結果をランダムに決める
  }


  //*******************
  //*　タッチダウン　　*
  //*******************
  void doTouchDown( Rect r )
  {


  }


  //*******************
  //*　ホーム画面に戻る*
  //*******************
  void backToHome()
  {
  	mSV.changeMode( MySurfaceView.MODE_HOME );
  	fromOtherMode = true;
  	// Returning to STOP restores region_stop, so the next visit starts with the full touch list.
  	changeState( STATE_STOP );
  	playSE( 1 );
  }


  //*****************
  //*　タッチアップ*
  //*****************
  void doTouchUp( Rect r )
  {
  	// Checked before the state test, so the return icon works in both STOP and ROLL.
  	if( r.equals(return_r) )
  	{
  		backToHome();
  		return;
  	}

  	int se=1;
  	if( state == STATE_STOP )
      {
      	// Only handled in STOP; any other tap plays sound 1 and changes nothing.
      	if( r.equals(rollbtn_r) || r.equals( rollarea_r ) )
      	{
      		se = 2;
      		// Cleared before changeState, so the results drawn after this toss skip the entry
      		// values passed to fade.
      		fromOtherMode = false;
      		changeState( STATE_ROLL );
      	}
      	else
      	{
      		if(r.equals(pls_r)){
              plsNumCoin();
              }
              else if(r.equals(min_r)){
                minNumCoin();
              }
      		se = 1;
      	}
      }
  	playSE( se );
  }

  private void plsNumCoin()
  {
  	NumOfCoin +=1;
  	// Clamp example: at 3 coins, plus gives 4, which is set back to 3; drawCommon then dims the
  	// plus button.
  	if(NumOfCoin>3)NumOfCoin=3;
  }
  private void minNumCoin()
  {
  	NumOfCoin -=1;
  	if(NumOfCoin<1)NumOfCoin=1;
  }

  //*******************
  //*　オーバーライド　*
  //*******************
  //ステート変更
  protected void setCount(int i){
  	super.setCount(i);
  	// Once count reaches 50 during a roll, it is reset to 0 and the state returns to STOP, so each
  	// toss lasts 50 ticks.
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
   		// The faces are chosen as the roll starts; drawROLL ignores them, and drawSTOP shows them
   		// once the roll ends.
   		coinToss();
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
    // On first entry, the title gets an x offset of -5, the calc window a y offset of 10, and all
    // three get alpha 0.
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
  	// A button is dimmed to alpha 50 at its limit: minus at 1 coin, plus at 3.
  	if(NumOfCoin==1){
  	  alpha3=50;
  	  alpha4=50;
  	}
  	else if(NumOfCoin==3){
  	  alpha1=50;
  	  alpha2=50;
  	}
  	fade(btn_min,10,385,0,0,5,alpha3,alpha4, c );
  	fade(btn_pls,705,385,0,0,5,alpha1,alpha2, c );

  }

  private void drawSTOP( Canvas c )
  {

  	// coinimg holds two faces side by side, so coin value 0 takes the left half and 1 the right.
  	int coinimg_w = coinimg.getWidth()/2;
  	int coinimg_h = coinimg.getHeight();
  	int a = 0;
  	int alpha = 255;
  	if(fromOtherMode){
  		a =10;
  		alpha =0;
  	}
  	//ロールボタンとコイン
    fade( rollbtn ,315,385,0,0, a,0,255 , c );
  	if(NumOfCoin==1){
  	    // Each coin fills a 180x180 box at y 200..380: one coin at x 310; two at 160 and 460;
  	    // three at 310, 110 and 510.
  	    fade(coinimg,new Rect(coinimg_w*coin1,0,coinimg_w*(coin1+1),coinimg_h)
        ,new Rect(310,200,490,380),0,0,10,alpha,255,c);
  	}
  	else if(NumOfCoin==2){
  	    fade(coinimg,new Rect(coinimg_w*coin1,0,coinimg_w*(coin1+1),coinimg_h)
        ,new Rect(160,200,340,380),0,0,10,alpha,255,c);
  	    fade(coinimg,new Rect(coinimg_w*coin2,0,coinimg_w*(coin2+1),coinimg_h)
        ,new Rect( 460,200,640,380),0,0,10,alpha,255,c);
  	}
  	else if(NumOfCoin==3){
  	    fade(coinimg,new Rect(coinimg_w*coin1,0,coinimg_w*(coin1+1),coinimg_h)
        ,new Rect(310,200,490,380),0,0,10,alpha,255,c);
  	    fade(coinimg,new Rect(coinimg_w*coin2,0,coinimg_w*(coin2+1),coinimg_h)
        ,new Rect(110,200,290,380),0,0,10,alpha,255,c);
  	    fade(coinimg,new Rect(coinimg_w*coin3,0,coinimg_w*(coin3+1),coinimg_h)
        ,new Rect(510,200,690,380),0,0,10,alpha,255,c);
  	  }
  }

  private void drawROLL( Canvas c )
  {
  	fade( rollbtn ,315,385,0,0,0,255,0 , c );

    // For counts 0..5, ic goes 0,1,2,3,2,1, swinging back and forth across the four frames in
    // coinroll.
    int ic = count%6;
    if(ic>3) ic = 6-ic;
  	// Parabolic lift, 0 at count 0 and 50 and 100 at count 25; at count 10 it is
  	// (100-500)*-100/625 = 64, subtracted from y so the coins rise and fall.
  	int heightChange = (count*count-ROLL_FRAME*count)*-100/625;
  	int coin_w = coinroll.getWidth()/4;
  	int coin_h = coinroll.getHeight();
  	if(NumOfCoin==1){
  	    fade(coinroll,new Rect(coin_w*ic,0,coin_w*(ic+1),coin_h)
        ,new Rect(310,200-heightChange,490,380-heightChange),0,0,10,255,255,c);
  	  }
  	  else if(NumOfCoin==2){
  	    fade(coinroll,new Rect(coin_w*ic,0,coin_w*(ic+1),coin_h)
        ,new Rect(160,200-heightChange,340,380-heightChange),0,0,10,255,255,c);
  	    fade(coinroll,new Rect(coin_w*ic,0,coin_w*(ic+1),coin_h)
        ,new Rect( 460,200-heightChange,640,380-heightChange),0,0,10,255,255,c);
  	  }
  	  else if(NumOfCoin==3){
  	    fade(coinroll,new Rect(coin_w*ic,0,coin_w*(ic+1),coin_h)
        ,new Rect(310,200-heightChange,490,380-heightChange),0,0,10,255,255,c);
  	    fade(coinroll,new Rect(coin_w*ic,0,coin_w*(ic+1),coin_h)
        ,new Rect(110,200-heightChange,290,380-heightChange),0,0,10,255,255,c);
  	    fade(coinroll,new Rect(coin_w*ic,0,coin_w*(ic+1),coin_h)
        ,new Rect(510,200-heightChange,690,380-heightChange),0,0,10,255,255,c);
  	  }
  }

  //言語設定変更
  public void setCoinLang(int lang){
  	coin_lang = lang;
  	// Reloaded right away so the next draw uses the new pair.
  	reloadCoinImage( mSV.getResources() );
  }
  private void reloadCoinImage( Resources res )
  {
  	// Language 1 selects coin and coinroll; any other value falls through to the _eng pair.
  	if( coin_lang == 1 )
  	{
  		coinimg = BitmapFactory.decodeResource(res ,R.drawable.coin );
  		coinroll = BitmapFactory.decodeResource(res ,R.drawable.coinroll );
  	}
  	else
  	{
  		coinimg = BitmapFactory.decodeResource(res ,R.drawable.coin_eng );
  		coinroll = BitmapFactory.decodeResource(res ,R.drawable.coinroll_eng );
  	}
  }


	void doTouchMove(Rect r) {
		
	}
}
