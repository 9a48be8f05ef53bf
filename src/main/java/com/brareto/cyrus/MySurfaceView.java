/*
 * Hosts the drawing surface and the shared game state: each player's life points, the selected
 * player, the latest change and one instance of each mode, with mMode the current one. The thread
 * in run advances a frame counter paced to FPS, hands it to the current mode and draws the
 * background and the mode. It stops itself once the count passes the mode's count_end. changeMode
 * resets the counter and starts a fresh thread when the old one has ended. Touches are scaled into
 * the 800x480 design space for the current mode, and calcPlayerLife applies life changes and logs
 * them to the activity's list.
 */
package com.brareto.cyrus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Design resolution that all modes draw and test touches in; scale maps it onto the real
	 * surface.
	 */
	public static final int DISP_X = 800, DISP_Y = 480;
	
	public static final int MODE_HOME = 0, MODE_CALC = 1, MODE_COIN = 2, MODE_DICE = 3, MODE_LOG = 4;
	public static final int PLAYER1 = 1, PLAYER2 = 2;
	
	public static final int DEFAULT_LIFE = 8000;
	
	public static final int THEMECOLOR = Color.rgb(169, 255, 255);

	//FPS
	public static final long FPS = 60;
	
	//常に1/FPS秒で1フレームが進む
	public static final long FRAME_TIME = 1000/FPS;
	
	
	//画面サイズの倍率
	private float scale;
	
	//ユーザのタッチ座標
	private int fingerX, fingerY;
	
	//画像
	Bitmap bg;
	Bitmap bg_user;
	
	//描画用オブジェクト
	private Mode mMode;

	//現在選択中のカウンタのプレイヤー番号、ライフポイント、差分ライフポイント
	private int selectedPlayer;
	private int p1LP;
	private int p2LP;
	/**
	 * Change held for the home screen's sliding life display; ModeHome clears it once the slide is
	 * over.
	 */
	private int calcP_Latest;
	
	ModeHome home;
	ModeCalc calc;
	ModeCoin coin;
	ModeDice dice;
	ModeLog log;
	
	//SurfaceHolder
	private SurfaceHolder mSurfaceHolder;

	//Thread
	private Thread thread;
	
	//Thread制御用フラグ
	private final Object mRunLock = new Object();
	/**
	 * Written only under mRunLock in setRunning. The loop reads it without the lock, so volatile
	 * makes a stop from another thread visible.
	 */
	private volatile boolean mRun = false;
	
	//Context
	private Context mContext;
	
	//現在のFrameカウンタ
	private int cnt;
	/**
	 * Frame n is due at startTime + n * FRAME_TIME. FRAME_TIME is 1000 / 60 truncated to 16 ms, so
	 * the pace is about 62.5 frames per second.
	 */
	private long startTime, waitTime;

	public MySurfaceView(Context context) {
		super(context);
		mContext = context;
		// カウンタ用の処理系を初期化
		setCnt(0);
		
		selectedPlayer = PLAYER1;
		p1LP = DEFAULT_LIFE;
		p2LP = DEFAULT_LIFE;
		calcP_Latest = 0;
		
		//各モード用のオブジェクトを生成
		Resources res = getResources();
		home = new ModeHome(this, res);
		calc = new ModeCalc(this, res);
		coin = new ModeCoin(this, res);
		dice = new ModeDice(this, res);
		log = new ModeLog(this, res);
		mMode = home;

		//ビットマップの取得
		loadBitmap();

		//SurfaceHolder
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);

		//Thread
		thread = new Thread(this);

		//細かい設定
		setFocusable(true);
	}

	//ビットマップの取得
	private void loadBitmap() {
		//Resourceを得る
		Resources res = getResources();

		//各Bitmapを用意
		bg = BitmapFactory.decodeResource(res, R.drawable.bg);
	}

	public void setUserBackground(String path) {
	
		Resources res = getResources();
		
		// The bundled image is loaded first, so a default path or a file that decodes to null
		// leaves it as the background.
		bg = BitmapFactory.decodeResource(res, R.drawable.bg);
		if (path != SettingActivity.BGDEFAULT) {
			bg_user = BitmapFactory.decodeFile(path);
			if (bg_user != null) {
				bg = this.bg_user;
			}
		}	
	}
	
	
	//Runメソッド　ここにスレッド処理を記述
	@Override
	public void run() {
		// Draws before the loop so the surface shows the current mode before the first paced
		// frame.
		forceDoDraw(); // 初回描画時にホームが表示されるようにする
		waitTime = 0;
		startTime = System.currentTimeMillis();
		while (mRun) {
			// Once cnt passes count_end the run flag is cleared, so this frame skips doDraw under
			// the lock and the loop then exits.
			cnt++;
			//スレッド終了条件
			if(cnt > mMode.count_end) setRunning(false);
			//描画が予定時刻より遅れている場合はこのフレームを飛ばす
			waitTime = FRAME_TIME*cnt - (System.currentTimeMillis()-startTime);
			// A negative wait means the frame is late; it is skipped without drawing or sleeping,
			// and cnt advances again. With cnt 10 due at 160 ms and 175 ms elapsed, the wait is
			// -15, so cnt 11, due at 176 ms, is drawn next.
			if(waitTime<0) continue;
			Canvas canvas = null;
			
			try{
				canvas = mSurfaceHolder.lockCanvas(null);
				synchronized(mSurfaceHolder){
					// 描画系の処理
					updateParam();
					synchronized (mRunLock) {
						// Rechecking under the lock keeps a stop from surfaceDestroyed from being
						// followed by another draw.
						if(mRun) {
							doDraw(canvas);
						}
					}
				}
			} finally {
				//描画が終わったらCanvasを解放
				if(canvas != null) mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
			
			try{
				// 再描画時刻になるまで待機
				waitTime = FRAME_TIME*cnt - (System.currentTimeMillis()-startTime);
				if(waitTime>0) {
					Thread.sleep(waitTime);
				}
			} catch(Exception e) {}
		}
		// Runs once the loop ends; if either life is 0 or below while home is current, sound 4
		// plays.
		if((p1LP <= 0 || p2LP<= 0) && mMode.equals(home)) {
			((MainActivity) mContext).playSE(4);
		}
	}

	private void updateParam(){
		mMode.setCount(cnt);
	}

	/**
	 * Scaling the canvas lets modes draw in design coordinates, and the black fill covers any area
	 * outside the background.
	 */
	private void doDraw(Canvas c) {
		float s = scale;
		c.scale(s, s);
		c.drawColor(Color.BLACK);
		c.drawBitmap(bg, 0, 0, null);
		mMode.draw(c);
	}

	// タッチイベント処理、ModeClassに処理を移す
	public boolean onTouchEvent(MotionEvent event) {
		// Dividing by scale turns screen pixels into design coordinates.
		fingerX = (int) (event.getX() / scale);
		fingerY = (int) (event.getY() / scale);
		mMode.doTouchEvent(event, fingerX, fingerY);
		return true;
	}

	public void changeMode(int dst) {
		// The counter and its start time reset even when dst matches no case and the mode stays
		// the same.
		setCnt(0);
		switch(dst) {
		case MODE_HOME:
			mMode = home;
			break;
		case MODE_CALC:
			mMode = calc;
			break;
		case MODE_COIN:
			mMode = coin;
			break;
		case MODE_DICE:
			mMode = dice;
			break;
		case MODE_LOG:
			setLogVisibility(VISIBLE);
			mMode = log;
			break;
		}
		mMode.setCount(cnt); // mMode.drawのcountが0であることを保証するため
		// The thread ends after count_end frames, so a mode change must start a new one. A thread
		// that has passed count_end but not yet ended is waited for first.
		if(!mRun) try { thread.join(); } catch (InterruptedException e) {}
		if(thread.getState() == Thread.State.TERMINATED) setNewThread(); // スレッドが終了していれば再開する
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// サーフェスサイズを設定する
		holder.setFixedSize(width, height);

		//幅・高さのスケーリングを計算する
		float xScale = (float)width / DISP_X;
		// The smaller ratio fits the whole design area on screen. At 1280x720, x gives 1.6 and y
		// gives 1.5; since 1280*480 exceeds 720*800, scale is 1.5 and the drawn width is 1200.
		float yScale = (float)height / DISP_Y;

		//プレビューサイズのアスペクト比がディスプレイサイズより横長の場合は、スケーリング後の高さが画面に収まるように横幅も比をあわせる
		if(width*DISP_Y <= height*DISP_X)
			scale = xScale;
		else
			scale = yScale;
	}
	
	public float getScale() {
		return scale;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can be started only once, so a terminated one is replaced first.
		if(thread.getState()==Thread.State.TERMINATED) {
			thread = new Thread(this);
			setRunning(true);
			thread.start();
		} else {
			setRunning(true);
			thread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		setRunning(false);
		boolean retry = true;
		// The join is retried until it completes without interruption, so the thread no longer
		// uses the surface after this returns.
		while(retry){
			try{
				if(thread.getState() != Thread.State.TERMINATED) thread.join();
				retry=false;
			}catch (InterruptedException e){
				// interrupted　を捕捉するが何もしない
			}
		}
	}
	
	public void setRunning(boolean run) {
		// Ignored once the thread has terminated, so callers create the new Thread before calling
		// this.
		if(thread.getState() != Thread.State.TERMINATED) {
			synchronized (mRunLock) {
				mRun = run;
			}
		}
	}
	
	public int getPlayerLife(int p) {
		// Any p other than PLAYER1 means player 2.
		if(p == PLAYER1) {
			return p1LP;
		} else {
			return p2LP;
		}
	}
	
	public void setPlayerLife(int p, int lp) {
		if(p == PLAYER1) {
			p1LP = lp;
		} else {
			p2LP = lp;
		}
	}

	// ライフポイントを計算してログに追加する
	public void calcPlayerLife(int p, int c, int category) {

		int lastP1LP = p1LP;
		int lastP2LP = p2LP;
		
		
		LpLog lp = null;
		// c is added to the chosen player's life, and each entry records both players' life before
		// and after. For YUJYO both lives become their truncated average: 8000 and 3001 give 5500.
		if(p == LpLog.BOTHPLAYER) {
			if(category == LpLog.YUJYO) {
				int average = (p1LP + p2LP)/2;
				lp = new LpLog(p, c, lastP1LP, average, lastP2LP, average, category);
				p1LP = average;
				p2LP = average;
			} else {
				// Other whole-game categories are logged with the life points unchanged.
				lp = new LpLog(p, c, lastP1LP, p1LP, lastP2LP, p2LP, category);
			}
		} else if(p == PLAYER1) {
			lp = new LpLog(p, c, lastP1LP, p1LP + c, lastP2LP, p2LP, category);
			p1LP += c;
		} else {
			lp = new LpLog(p, c, lastP1LP, p1LP, lastP2LP, p2LP + c, category);
			p2LP += c;
		}

		((MainActivity) mContext).myadapter.add(lp);
		// Selecting the last row scrolls the list to the newest entry.
		int end = ((MainActivity) mContext).loglv.getCount();
		((MainActivity) mContext).loglv.setSelection(end - 1);
		((MainActivity) mContext).refreshTime();
	}
	
	public void setSelectedPlayer(int p) {
		selectedPlayer = p;
	}
	
	public int getSelectedPlayer() {
		return selectedPlayer;
	}
	
	public void setCalcPLatest(int l) {
		calcP_Latest = l;
	}
	
	public int getCalcPLatest() {
		return calcP_Latest;
	}
	
	public void showToast(String message) {
		Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void setCnt(int n) {
		cnt = n;
		// Frame 1 is then due one FRAME_TIME after this call.
		startTime = System.currentTimeMillis(); // モードが変わったらすぐに次のフレームを描画する
	}

	public void setLogVisibility(int v) {
		((MainActivity)getContext()).loglv.setVisibility(v);
	}
	
	public Thread getThread() {
		return thread;
	}

	public void setNewThread() {
		// Does nothing while the current thread has not terminated.
		if(thread.getState() == Thread.State.TERMINATED) {
			thread = new Thread(this);
			setRunning(true);
			thread.start();
		}
	}
	
	public void forceDoDraw() {
		// Draws the current mode without advancing its count.
		Canvas c = mSurfaceHolder.lockCanvas(null);
		doDraw(c);
		mSurfaceHolder.unlockCanvasAndPost(c);
	}
	
	public Mode getCurrentMode() {
		return mMode;
	}
}
