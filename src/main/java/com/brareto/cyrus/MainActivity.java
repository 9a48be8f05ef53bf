/*
 * Runs the life-point screen for two players: a full-screen custom surface view with a hidden list
 * of life-change log entries laid over it. onCreate builds the layout, reads the starting lives
 * from the default preferences, seeds the log with one reset entry, and loads the default sounds
 * and frequent-value sets. onResume restores lives, log, frequent-value sets, the duel record in
 * progress and display options from preferences and private files. onPause writes them back and
 * merges the duel records finished by resets into the saved record list, which is capped at
 * MAX_RECORD. The options menu opens the reset and life-set dialogs, and the back key returns to
 * home mode or, pressed twice within 1.5 s, leaves.
 */
package com.brareto.cyrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	
    /**
     * Draws and computes the lives; onResume pushes settings into its calc, home, coin, dice and
     * log members.
     */
    MySurfaceView myView;
    ListView loglv; //ログ用ListViewの定義
    /**
     * The adapter wraps this same list; onResume and onPause replace it with a deserialized list
     * and build a new adapter on it, so the field and the adapter stay paired.
     */
    List<LpLog> Log_list; //ListViewのアイテムを格納するArrayList

    DuelRecord current_DRec; //現在のデュエルの記録を保存するためのクラス
    /**
     * Duel records finished by a reset since the last pause; onPause prepends them to DRec_list
     * and clears this list.
     */
    List<DuelRecord> tmp_DRec_list; //デュエルの記録を一時的に保存しておくList
    /**
     * Filled from dreclist.dat during onPause, newest record first.
     */
    List<DuelRecord> DRec_list; //既存のデュエルの記録
    
    LogAdapter myadapter; //個別の試合ログを定めるアダプタ
    FrameLayout flayout;
    /**
     * Opens a 1.5 s window in which a second back press in home mode leaves the activity.
     */
    private CountDownTimer keyEventTimer; //キーが連打されているかを判定
	/**
	 * Upper bound for both tmp_DRec_list and DRec_list.
	 */
	public static int MAX_RECORD = 100;
    private Time time;
    float scale;
    private AudioManager am;
 	/**
 	 * Gates playSE; read from the "SE" preference in onResume.
 	 */
 	private boolean se_on;
    private int def_p1_life;
	private int def_p2_life;
    private SoundPool mSoundPool;
   private int se1,se2,se3,se4;
    /**
     * True after the first back press in home mode, until keyEventTimer finishes.
     */
    private boolean pressed=false;
	/**
	 * Set by the average button in the life-set dialog; both the OK and cancel buttons clear it.
	 */
	private boolean yujyo;
	/**
	 * Read in onResume; when true, opening the menu drops fullscreen until the menu closes.
	 */
	private boolean statusbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Holds the screen density only until addLogListView overwrites it with the fit ratio.
		scale = getResources().getDisplayMetrics().density; 
		
	   //戻るキーの連続押下を判定するタイマー
		keyEventTimer = new CountDownTimer(1500, 100) {
        	  @Override
        	  public void onFinish() {
        		  pressed=false;
        	  }
        	  @Override
        	  public void onTick(long millisUntilFinished) {
        	  }
        };
        flayout= new FrameLayout(this);
		 // The surface view is added first, so the list, added later to the FrameLayout, draws on
		 // top of it. Both must exist before initLog, which uses myadapter and loglv.
		 addMySV(); //MySurfaceViewの追加
		 addLogListView(); //Listviewの追加
		 // The starting lives are read here, so that the starting entry holds them.
		 SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 def_p1_life=pref.getInt(SettingActivity.DEFAULT_LP1_KEY,MySurfaceView.DEFAULT_LIFE);
		 def_p2_life=pref.getInt(SettingActivity.DEFAULT_LP2_KEY,MySurfaceView.DEFAULT_LIFE);
		 initLog(); //デフォルトライフやLogサイズの再定義の後、記録を行う。
		 setContentView(flayout);
		// Up to four sounds at once; the default set is loaded here, and onResume reloads the set
		// chosen in the preferences.
		mSoundPool = new SoundPool(4,AudioManager.STREAM_MUSIC, 0);
		loadSoundEffect(false);
		// Used by playSE to read the current music stream volume.
		am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
			
		//頻出値セットの初期化
		ArrayList<Integer> min;
		ArrayList<Integer> pls;
				 
		// Both frequent-value slots start with the default set; onResume replaces them if both
		// saved files can be read.
		min=new ArrayList<Integer>(FreqSettingActivity.DEFAULT_FREQ_MIN);
		pls=new ArrayList<Integer>(FreqSettingActivity.DEFAULT_FREQ_PLS);

		FreqCalc calc_tmp=new FreqCalc(FreqSettingActivity.DEFAULT_FREQSETNAME,min,pls);
		myView.calc.setFreq(calc_tmp, calc_tmp);	
		// Shared Time object: refreshTime updates it, and the reset dialog uses it as the end
		// time.
		time  = new Time();//時刻を記録するためのオブジェクトの作成
		time.setToNow(); //時刻をアプリ開始時点に定義
	    
		current_DRec = new DuelRecord(); //現在記録中のデュエル記録オブジェクト
		tmp_DRec_list = new ArrayList<DuelRecord>();
		//既存のデュエルの記録
		DRec_list = new ArrayList<DuelRecord>();
		
		// Start time of the first duel; refreshTime may move it while the log is still short.
		current_DRec.setStartTime(time); //その時点の開始時間定義。
		
	}

	/**
	 * Sizes the log list against a logical DISP_X by DISP_Y canvas scaled to fit the display. For
	 * example, if bai_w is 1.5 and bai_h is 2.0, scale is 1.5, giving 45 px side and bottom
	 * margins, a 195 px top margin and a 495 px height.
	 */
	private void addLogListView() {
	    loglv = new ListView(this);
	    
	    Display display = getWindowManager().getDefaultDisplay();
	    int display_width = display.getWidth();
		int display_height = display.getHeight();
		//拡大率を定義 横幅と高さの
		float bai_w = display_width/(float)MySurfaceView.DISP_X;
		float bai_h = display_height/(float)MySurfaceView.DISP_Y;
		
		//全比になるようにする
		if(display_width*MySurfaceView.DISP_Y <= display_height*MySurfaceView.DISP_X){
			scale = bai_w;
		}else{
			scale = bai_h;
		}
	    int margin = (int)(30.0f*scale);
	    FrameLayout.LayoutParams loglistparams = new FrameLayout.LayoutParams(
				(int)(MySurfaceView.DISP_X*scale)-2*margin,(int)(330.0f*scale));
	    loglistparams.setMargins(margin, (int)(130.0f*scale), margin, margin); 
	    
	    loglv.setLayoutParams(loglistparams);//レイアウトの設定
	    Log_list = new ArrayList<LpLog>();
	    myadapter = new LogAdapter(this,0,Log_list);
	     loglv.setAdapter(myadapter);
	     loglv.setVisibility(View.GONE);
	     loglv.setScrollingCacheEnabled(false);
	     loglv.setSoundEffectsEnabled(false);
	     // Tapping any entry other than the reset entry flips its valid flag, and reCalc then
	     // recomputes the lives. The sound and the view refresh happen on every tap.
	     loglv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> list, View view,int position, long arg3) {
				LpLog log_item=(LpLog)list.getItemAtPosition(position);
				//変化ログでなければ、無効にする
				if(log_item.getCategory()!=LpLog.RESET){

					if(log_item.isValid()==true){
						log_item.setValid(false);	
					}else{
						log_item.setValid(true);        				
					}
		   			myadapter.reCalc();
				}
		   			playSE(1);
   				myadapter.notifyDataSetChanged(); //Viewの更新をする
			}
			
	     });
	     flayout.addView(loglv);
	  }
	
	//最後の有効なログを無効にする。
	public void setInvalidLastLog(){
		int s=Log_list.size();
		for(int i=0;i<s;){
		   LpLog log=Log_list.get(s-1-i);
		   if(s-1-i==0){
			   break;
		   }
		   if(log.isValid()==true){
			   log.setValid(false);
			   myadapter.reCalc(); //計算をする
			   myadapter.notifyDataSetChanged(); //Viewの更新をする
			   break;
		   }else{
			   i++;
		   }
	   }
		
	}
	
   /**
    * Appends the starting entry: both players, a change of 0, and each life at its default both
    * before and after. It goes through the adapter, so Log_list grows by one. After
    * Log_list.clear() it is the only entry.
    */
   private void initLog(){
	   //開始のログを定義
		   LpLog init_log = new LpLog(LpLog.BOTHPLAYER,0,def_p1_life,def_p1_life,def_p2_life,
				   def_p2_life,LpLog.RESET);
		   
		   // The list scrolls to the new last row so the latest entry stays visible.
		   myadapter.add(init_log);
		   int idx_bottom=loglv.getCount();
		   loglv.setSelection(idx_bottom-1); //最下段へスクロールさせる。
		   }
    

	private void addMySV() {
		myView = new MySurfaceView(this);
		FrameLayout.LayoutParams svparams2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		myView.setLayoutParams(svparams2);
		flayout.addView(myView);
		}
	/**
	 * Gives code outside the activity a way to open the options menu.
	 */
	public void openMenu(){
		openOptionsMenu();	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

    @Override
     public boolean onMenuOpened(int featureId,Menu menu){
		 if(statusbar){
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		 }
		 return super.onMenuOpened(featureId, menu);
    }
    @Override
    public void onOptionsMenuClosed(Menu menu){
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		super.onOptionsMenuClosed(menu);
    }
    
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item){
		super.onMenuItemSelected(featureId, item);
	 switch(item.getItemId()){
		 case R.id.Setting:

				//設定画面へ移行
				startActivity(new Intent(this,SettingActivity.class));
               myView.setCnt(0);

				break;
		 case R.id.DuelRecordManager:
			 startActivity(new Intent(this,DuelRecordManagerActivity.class));
			 myView.setCnt(0);
			 break;
		 case R.id.Reset:
			 showResetDialog();
				break; 
		 case R.id.Lifeset:
			 showLifesetDialog2();
			 break;
		}
	 
		return true;
	}
	
	/**
	 * While the log holds at most the starting entry and one change, each call also moves the duel
	 * start time to now.
	 */
	void refreshTime(){
		time.setToNow();
		if(Log_list.size()<=2){
			current_DRec.setStartTime(time);
		}
	}
	//Reset用のダイアログを表示
    private void showResetDialog(){
       AlertDialog.Builder alertDlg= new AlertDialog.Builder(this);
       final CheckBox checkView = new CheckBox(this);
       checkView.setText(R.string.DuelRecord_check);
       alertDlg.setTitle(R.string.Reset_title);
       alertDlg.setMessage(R.string.Reset_message);
       alertDlg.setView(checkView);
       if(Log_list.size()<2){
    	   checkView.setText(R.string.DuelRecord_check_err);
    	   checkView.setEnabled(false);
       }
       alertDlg.setPositiveButton(
    		   R.string.OK,
    		   new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//今の情報をクラスに格納
					//デュエルレコードの終了時刻を再定義
					current_DRec.setEndTime(time);
					current_DRec.setLogList((ArrayList<LpLog>)Log_list);
					//デュエルレコードのtmpリストへの追加。
					   //ログに何もいなかったら、保存しない
					   if(Log_list.size()>1){
						   tmp_DRec_list.add(current_DRec);
					   }

					//MAX_RECORD件を超えたら古いものから削除する。
			        if(tmp_DRec_list.size()>MAX_RECORD){
			        	tmp_DRec_list.remove(0);
			        }
			   	  //新しいデュエルレコードを作成		
				      current_DRec= new DuelRecord();
					//ライフやログの無効化を行う
					 myView.setPlayerLife(1,def_p1_life);
					 myView.setPlayerLife(2,def_p2_life);
					 
					 Log_list.clear();
                 	 initLog();
					 myView.setCnt(0);
					///強制描画
					 myView.forceDoDraw();
					 
					 // The flg_rename extra tells the record manager that it was opened right
					 // after a save.
					 if(checkView.isChecked()){
						 Intent myintent = new Intent(MainActivity.this,DuelRecordManagerActivity.class);
						 myintent.putExtra("flg_rename", true);
						 startActivity(myintent);
					 }
				}
    			   
    		   });
       alertDlg.setNeutralButton(
    		   R.string.only_reset, 
    		   new DialogInterface.OnClickListener() {				
				@Override
				//デュエルレコードは保存しない
				public void onClick(DialogInterface dialog, int which) {					
					//新しいデュエルレコードを作成		
				      current_DRec= new DuelRecord();
				//ライフやログの無効化を行う
					 myView.setPlayerLife(1,def_p1_life);
					 myView.setPlayerLife(2,def_p2_life);
					 Log_list.clear();
                 	 initLog();
					 myView.setCnt(0);
					///強制描画
					 myView.forceDoDraw();
					
				}
       });

       alertDlg.setNegativeButton(
    		   R.string.NG,
    		   new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
    			   
    		   });
       alertDlg.show();
       
    }
   /** ライフセット用のダイアログを表示*/
   private void showLifesetDialog2(){
	AlertDialog.Builder alertDlg2= new AlertDialog.Builder(this);
	 alertDlg2.setTitle(R.string.Lifeset);
	 LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	 final View layout = inflater.inflate(R.layout.lifeset2, (ViewGroup)findViewById(R.id.lifeset2_root));
	 final Button yujyobutton=(Button)layout.findViewById(R.id.yujyo_button);
	 yujyobutton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					EditText a_input=(EditText)layout.findViewById(R.id.lifeset2_p1edit);
					EditText b_input=(EditText)layout.findViewById(R.id.lifeset2_p2edit);
				    // Integer division: lives of 8000 and 3001 give 11001 / 2 = 5500.
				    int yujyo_life=(myView.getPlayerLife(1)+myView.getPlayerLife(2))/2;
					a_input.setText(Integer.toString(yujyo_life));
					b_input.setText(Integer.toString(yujyo_life));
					yujyo=true;

					
				}});
	 alertDlg2.setView(layout);
	 alertDlg2.setPositiveButton(
  		   R.string.OK,
  		   new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
		       //edittextからデータを取ってくる
				EditText a_input=(EditText)layout.findViewById(R.id.lifeset2_p1edit);
				EditText b_input=(EditText)layout.findViewById(R.id.lifeset2_p2edit);
				// Once the average button was pressed, the typed values are ignored and YUJYO is
				// applied. Both buttons clear the flag again.
				if(yujyo){
				   myView.calcPlayerLife(LpLog.BOTHPLAYER,-9999,LpLog.YUJYO);

				}else{
				//ライフ計算にでーたを連携する
				if(a_input.getText().toString().equals("")==false){
				   // Passes the difference from the current life, as a SET, not the typed
				   // value. An empty field leaves that player unchanged.
				   myView.calcPlayerLife(1,
				    Integer.valueOf(a_input.getText().toString())
				    -myView.getPlayerLife(1),LpLog.SET);				
				}
				// Example: with a current life of 8000, typing 5000 passes -3000.
				if(b_input.getText().toString().equals("")==false){
				    myView.calcPlayerLife(2,
				    Integer.valueOf(b_input.getText().toString())
				    -myView.getPlayerLife(2),LpLog.SET);				
				}
				}
				// Cleared so the next dialog starts without the average mode.
				yujyo=false;
				myView.setCnt(0);
						///強制描画
					 myView.forceDoDraw();						
			}
  			   
  		   });
	 alertDlg2.setNegativeButton(
	   R.string.NG,
	   new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				yujyo=false;
				
			}
  			   
  		   });
  alertDlg2.show();
  
   }
   
	////画面の復帰の際に、前回終了時の情報を呼び出して復元させる。
	@Override
	protected void onResume(){
		super.onResume();
		//デフォルトの値を取得
				SharedPreferences pref=
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
     		    def_p1_life=pref.getInt(SettingActivity.DEFAULT_LP1_KEY,MySurfaceView.DEFAULT_LIFE);
				
				def_p2_life=pref.getInt(SettingActivity.DEFAULT_LP2_KEY,MySurfaceView.DEFAULT_LIFE);
				myView.setPlayerLife(1,pref.getInt("p1Life", def_p1_life));
				myView.setPlayerLife(2,pref.getInt("p2Life", def_p2_life));
				
		try{
			// If the file is missing or unreadable, the log and adapter built in onCreate stay in
			// use.
			FileInputStream fls = openFileInput("lplog.dat");
			ObjectInputStream ois = new ObjectInputStream(fls);
			Log_list=(ArrayList<LpLog>) ois.readObject();
			ois.close();
			//ログ用アダプタの再定義
			myadapter = new LogAdapter(this,0,Log_list);
			loglv.setAdapter(myadapter);
			//リストを一番下にする。
			int idx_bottom=loglv.getCount();
			   loglv.setSelection(idx_bottom-1);
			}  catch (Exception e){
				Log.d("onResume()","Error");

		}
		try{
			// Both files are read before setFreq, so if either one fails, neither slot changes.
			FileInputStream fls = openFileInput(FreqSettingActivity.FREQ1_FILE);
			ObjectInputStream ois = new ObjectInputStream(fls);
			FreqCalc tmp_calc1=(FreqCalc) ois.readObject();
			ois.close();
            fls = openFileInput(FreqSettingActivity.FREQ2_FILE);
			ois = new ObjectInputStream(fls);
			FreqCalc tmp_calc2=(FreqCalc) ois.readObject();
			ois.close();
			//頻出値セットの情報をMyView側に渡す
			myView.calc.setFreq(tmp_calc1,tmp_calc2);
Log.d("onResume()","fileInput");
			}  catch (Exception e){
				Log.d("onResume()","Error");

		}
	    try{
			FileInputStream fls = openFileInput("tmpdrec.dat");
			ObjectInputStream ois = new ObjectInputStream(fls);
			// Replaces the record created in onCreate, so the duel started before the pause keeps
			// its start time and data.
			current_DRec=(DuelRecord) ois.readObject();
			ois.close();
	
	Log.d("onResume()","fileInput");
			}  catch (Exception e){
				Log.d("onResume()","Error");

		}
	    // The screen is kept on unless the "Light" preference is turned off.
	    if(pref.getBoolean("Light", true)){
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    }else{
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    }
	    
	    
	   boolean assist = pref.getBoolean("Assist",false);
	    //計算アシストモードについても、ここにおいて追加する。
		myView.calc.setAssist(assist);
		boolean swipe = pref.getBoolean("Swipe", true);
		myView.calc.setSwipe(swipe);
		boolean swipeCheck=pref.getBoolean("SwipeCheck", false);
		myView.calc.setSwipeCheck(swipeCheck);

	   // The sound flag is given to each mode of the view as well as to playSE.
	   se_on = pref.getBoolean("SE", false);
	   myView.home.setSoundEffect(se_on);
	   myView.calc.setSoundEffect(se_on);
	   myView.coin.setSoundEffect(se_on);
	   myView.dice.setSoundEffect(se_on);
	   myView.log.setSoundEffect(se_on);
	   loadSoundEffect(pref.getBoolean("SE_dev", false));

	   // The "NULL" fallback string is passed to the view unchanged when no background has been
	   // chosen.
	   String bgpath=pref.getString(SettingActivity.BGPATH_KEY,"NULL");
	   myView.setUserBackground(bgpath);
	   
	   int coinLang=
			      pref.getInt(SettingActivity.COIN_KEY, 0);	    
		myView.coin.setCoinLang(coinLang);

		//ステータスバーを消すか表示するか
		statusbar=pref.getBoolean("statusbar", false);

	    // The view's counter is reset each time the screen returns.
	    myView.setCnt(0);
	

	}
	@Override
	protected void onPause(){
		super.onPause();
	    //退避するためのSharedPreferencesの定義。DefaultSharePreferencesを上書きする
	    //形にしている。
	    SharedPreferences pref=
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    //各種情報を記録する	
	    pref.edit().putInt("p1Life", myView.getPlayerLife(1)).commit();
	    pref.edit().putInt("p2Life", myView.getPlayerLife(2)).commit();

	    //ログファイルの書き込み
	    try{
			FileOutputStream fos = openFileOutput("lplog.dat",MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(Log_list);
			oos.close();
	    }catch(Exception e){
	    	Log.d("onPause()","Error");
	    }
	   //ログファイルの読み込み
		try{
			// Reading the file back makes Log_list the deserialized list and binds a new adapter
			// to it. If the write failed, this reads whatever file was there before, or leaves the
			// list as it was.
			FileInputStream fls = openFileInput("lplog.dat");
			ObjectInputStream ois = new ObjectInputStream(fls);
			Log_list=(ArrayList<LpLog>) ois.readObject();
			ois.close();
			//ログ用アダプタの再定義
			myadapter = new LogAdapter(this,0,Log_list);
			loglv.setAdapter(myadapter);
			//リストを一番下にする。
			int idx_bottom=loglv.getCount();
			   loglv.setSelection(idx_bottom-1);
			}  catch (Exception e){
				Log.d("onResume()","Log_list Error");

		}		
		//デュエル記録の書き込み
		
		try{   
			// Saved so onResume can restore the duel in progress.
			FileOutputStream fos2= openFileOutput("tmpdrec.dat",MODE_PRIVATE);
			ObjectOutputStream oos2 = new ObjectOutputStream(fos2);
			oos2.writeObject(current_DRec);
			oos2.close();
		}catch(Exception e){
			Log.d("onPause()","Duel Record　Write Error");
			
		}
	   try{   
			FileInputStream fls2 = openFileInput("dreclist.dat");
			ObjectInputStream ois2 = new ObjectInputStream(fls2);
			DRec_list=(ArrayList<DuelRecord>) ois2.readObject();
			ois2.close();
	     Log.d("onResume()","fileInput");
			}  catch (Exception e){
				// A missing record file is treated as empty and is then written below with only the
				// pending records. An unreadable one is left as it is, and the pending records wait
				// in tmp_DRec_list for the next pause.
				if(!(e instanceof FileNotFoundException)) return;
				// Only a missing file reaches this line; any other read error has already
				// returned, skipping the merge and leaving tmp_DRec_list as it is.
				DRec_list=new ArrayList<DuelRecord>();
				Log.d("onResume()","Error");

		} 

	      // Each pending record is inserted at the front in order, so the newest ends up first.
	      // Example: pending [A, B] with saved [X] becomes [A, X], then [B, A, X]. Past
	      // MAX_RECORD, one record is dropped from the end for each insert.
	      for(int i=0;i<tmp_DRec_list.size();i++){
	    	  DRec_list.add(0,tmp_DRec_list.get(i));
	    	  if(DRec_list.size()>MAX_RECORD){
	    		  DRec_list.remove(MAX_RECORD);
	    	  }
	      }
	      // Cleared so the same records are not merged again on the next pause.
	      tmp_DRec_list.clear();
			try{
				FileOutputStream fos3 = openFileOutput("dreclist.dat",MODE_PRIVATE);
				ObjectOutputStream oos3 = new ObjectOutputStream(fos3);
				oos3.writeObject(DRec_list);
				oos3.close();
			}catch(Exception e){
					Log.d("onPause()","Error");
	     }
    }
	  
	      @Override
	   protected void onStop(){
		super.onStop();
	}
	     /**
	      * Numbers 1 to 4 pick se1 to se4, and any other number falls back to se1. Nothing plays
	      * unless se_on is set. The current music stream volume is used for both channels, with
	      * priority 1, no loop and normal rate.
	      */
	     public void playSE(int num){
			float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int se=0;
		   switch(num){
		   case 1:	se=se1;
		   break;
		   case 2:	se=se2;
		   break;
		   case 3:	se=se3;
		   break;
		   case 4:	se=se4;
		   break;
		   default: se=se1;				   
		   }
		   if(se_on){
			   mSoundPool.play(se, volume, volume, 1, 0, 1.0f);    	
		   }

	   }

	   //戻るキーの処理
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	boolean b = true;
	switch (event.getKeyCode()) {
	case KeyEvent.KEYCODE_BACK:
		if (event.getAction() == KeyEvent.ACTION_UP) {	
			if(myView.getCurrentMode().equals(myView.home)==false){
				myView.getCurrentMode().backToHome();
				b=false;
			}else{
				if(pressed==false){
				   // Cancelling first makes each new first press restart the full 1.5 s window.
				   keyEventTimer.cancel();
				   keyEventTimer.start();
				   Toast toast = Toast.makeText(this, R.string.app_finish,Toast.LENGTH_SHORT);
				   toast.show();
				   pressed=true;
				   b=false;
		    	 }else{
		    	    b=super.dispatchKeyEvent(event);
		    	    
				 }
			   }
		    }else{
		    b=super.dispatchKeyEvent(event);	
		 }
		break;
	default:
		b = super.dispatchKeyEvent(event);
	}
	return b;
	}

	   
 /**
  * Runs from onCreate and again on every onResume, so the sound IDs are replaced each time with
  * the set the preference selects; the samples loaded before are unloaded first. In the default
  * set, se3 reuses the second sound and se4 is silent.
  */
 private void loadSoundEffect(boolean pref){
	  mSoundPool.unload(se1); mSoundPool.unload(se2); mSoundPool.unload(se3); mSoundPool.unload(se4);
	  if(pref){
			// The preferred set uses four separate sounds, which playSE selects by the numbers 1
			// to 4.
			se1= mSoundPool.load(getApplicationContext(), R.raw.pi1, 0);
			se2= mSoundPool.load(getApplicationContext(), R.raw.pi2, 1);
			se3=mSoundPool.load(getApplicationContext(), R.raw.pi8, 2);
			se4=mSoundPool.load(getApplicationContext(),R.raw.beep,3);
	  }	   else {
	    	    se1= mSoundPool.load(getApplicationContext(),R.raw.adcse1,0);
			se2= mSoundPool.load(getApplicationContext(),R.raw.adcse2,1);
			se3=mSoundPool.load(getApplicationContext(),R.raw.adcse2,2);
		  	se4=mSoundPool.load(getApplicationContext(),R.raw.nosound,3);
	   }
	    }
	   	    
	  
}
