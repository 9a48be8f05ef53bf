/*
 * Keeps named sets of four minus and four plus values, lists them, and lets the user choose which
 * set each of two players uses. onCreate builds the list with one default set and links the list
 * and the create button to dialogs. onResume then replaces that list and both player sets from
 * private files through Java serialization. onPause writes them back, and also saves the two shown
 * set names in the default shared preferences. The check dialog assigns or deletes the tapped set,
 * and the create dialog builds a new set through checkNewFreq, which normalises the input.
 */
package com.brareto.cyrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FreqSettingActivity extends Activity {
	
	public static final String DEFAULT_FREQSETNAME = "Basic";
	/**
	 * Each player's chosen set is serialized alone into one of these two files, apart from the
	 * list file.
	 */
	public static final String FREQ1_FILE = "freq1.dat";
	public static final String FREQ2_FILE = "freq2.dat";
	private static final String FILENAME = "freqcalclist.dat";
	/**
	 * Each default list holds four entries, the count that showFreqCheckDialog reads with indexes
	 * 0 to 3. setDefaultFreq copies both lists into new ArrayLists, so the shared constants are
	 * never handed to a FreqCalc.
	 */
	public static final List<Integer> DEFAULT_FREQ_MIN = Arrays.asList(-2000, -1000, -800, -500);
	public static final List<Integer> DEFAULT_FREQ_PLS = Arrays.asList(1000, 500, 0, 0);
	
	private AlertDialog.Builder alertDialog; // ダイアログを生成
	private AlertDialog checkDialog; // 表示中の確認ダイアログ
	List<FreqCalc> FreqCalcList; //頻出値セットのリスト
	ListView freqlv;
    FreqAdapter fadapter;
    private TextView p1FreqName;
    private TextView p2FreqName;
    /**
     * Holds the set tapped last, because the delete button and the OK listener run later and read
     * it from here.
     */
    private FreqCalc selectingFreq;
    /**
     * Written by checkNewFreq and then appended by the create dialog's OK listener, in that order.
     */
    private FreqCalc newFreq;
    private FreqCalc p1Freq;
    private FreqCalc p2Freq;
    /**
     * Set when the list file exists but could not be read. onPause then skips writing the list, so
     * the unreadable file is kept rather than overwritten by the default list.
     */
    private boolean unreadable_flg = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freqsetting);
		p1FreqName = (TextView)findViewById(R.id.p1Freq);
		p2FreqName = (TextView)findViewById(R.id.p2Freq);
		FreqCalcList = new ArrayList<FreqCalc>();
		// This must run after both name views are found, since setDefaultFreq sets their text.
		setDefaultFreq();
	    fadapter = new FreqAdapter(this, 0, FreqCalcList);
	    freqlv=(ListView)findViewById(R.id.FreqList);
		freqlv.setAdapter(fadapter);
	    freqlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final FreqCalc freq = (FreqCalc)parent.getItemAtPosition(position);
                showFreqCheckDialog(freq);
                // This runs as soon as the dialog is shown, not when it closes, so a deletion
                // relies on the delete button's own notify call.
                fadapter.notifyDataSetChanged();
            }
        });
	    
	    //button
		Button create_new = (Button) findViewById(R.id.create_new);
		create_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFreqCreateDialog();
			}
		});
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        
        // Saved names override the default name that setDefaultFreq put into the views in
        // onCreate.
        SharedPreferences dataStore = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(dataStore.contains("p1FreqName"))
        	p1FreqName.setText(dataStore.getString("p1FreqName","NULL"));
        if(dataStore.contains("p2FreqName"))
        	p2FreqName.setText(dataStore.getString("p2FreqName","NULL"));
        
        //設定シートの復元
        try {
        	FileInputStream fileInput = openFileInput(FILENAME);
        	ObjectInputStream objInput = new ObjectInputStream(fileInput);
        	// readObject yields a new list object, while the adapter from onCreate still wraps the
        	// old one. A new adapter is therefore needed, or the list view would keep showing the
        	// default list.
        	FreqCalcList = (ArrayList<FreqCalc>) objInput.readObject();
        	objInput.close();
        	unreadable_flg = false;
        	
        	fadapter = new FreqAdapter(this, 0, FreqCalcList);
            freqlv.setAdapter(fadapter);

        	Log.d("onResume()", "fileInput");
        }
        catch (Exception e){
        	// On the first run the file does not exist, and unreadable data also lands here. In
        	// both cases the list set up in onCreate stays, but an unreadable file is not saved over.
        	unreadable_flg = !(e instanceof FileNotFoundException);
        	Log.d("onResume()", "Error");
        }
        
        //各プレイヤーの頻出値セットの復元
        try{
        	// Both player sets are read in one try block, so if the first read fails the second is
        	// not attempted, and whatever is unread keeps its current value. Because each set
        	// comes from its own stream, it is a separate object from any entry in FreqCalcList.
        	FileInputStream fileInput = openFileInput(FREQ1_FILE);
        	ObjectInputStream objInput = new ObjectInputStream(fileInput);
        	p1Freq = (FreqCalc) objInput.readObject();
        	objInput.close();
        	
        	fileInput = openFileInput(FREQ2_FILE);
        	objInput = new ObjectInputStream(fileInput);
        	p2Freq = (FreqCalc) objInput.readObject();
        	objInput.close();

        	Log.d("onResume()", "fileInput");
        }
        catch (Exception e){
        	Log.d("onResume()", "Error");
        }
        
        
        // An empty restored list gets the default set. This also points both players at that set
        // and resets both names, replacing the sets just restored.
        if(FreqCalcList.isEmpty())
        	setDefaultFreq();
	}
	
	@Override
	protected void onPause() {
		SharedPreferences dataStore = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The names are read back in onResume. Each edit is committed on its own, synchronously,
		// before the files are written.
		dataStore.edit().putString("p1FreqName", (String) p1FreqName.getText()).commit();
		dataStore.edit().putString("p2FreqName", (String) p2FreqName.getText()).commit();

        //設定シートの保存
        if(!unreadable_flg) try {
        	FileOutputStream fileOutput = openFileOutput( FILENAME, MODE_PRIVATE  );
        	ObjectOutputStream objFOpen = new ObjectOutputStream(fileOutput);
        	objFOpen.writeObject( FreqCalcList );
        	objFOpen.close();
    	
        	Log.d("onPause()", "fileOutput");
        }
        catch (Exception e){
    	  // 書き込みエラー
    	  Log.d("onPause()", "Error");
        }
        
        // If writing player 1's set throws, player 2's set is not written.
        try{
        	FileOutputStream fileOutput = openFileOutput( FREQ1_FILE, MODE_PRIVATE  );
        	ObjectOutputStream objFOpen = new ObjectOutputStream(fileOutput);
        	objFOpen.writeObject( p1Freq );
        	objFOpen.close();
        	
        	fileOutput = openFileOutput( FREQ2_FILE, MODE_PRIVATE  );
        	objFOpen = new ObjectOutputStream(fileOutput);
        	objFOpen.writeObject( p2Freq );
        	objFOpen.close();
    	
        	Log.d("onPause()", "fileOutput");
        }
        catch (Exception e){
    	  // 書き込みエラー
    	  Log.d("onPause()", "Error");
        }
		
		super.onPause();
	}

	/**
	 * Appends a fresh default set to the current list without clearing it, points both players at
	 * that same object and shows its name. It is called from onCreate and whenever the list ends
	 * up empty.
	 */
	private void setDefaultFreq(){
		ArrayList<Integer> min = new ArrayList<Integer>(DEFAULT_FREQ_MIN);
		ArrayList<Integer> pls = new ArrayList<Integer>(DEFAULT_FREQ_PLS);
		FreqCalc cl = new FreqCalc(DEFAULT_FREQSETNAME, min,pls);
		this.FreqCalcList.add(cl);
		this.p1Freq = cl;
		this.p2Freq = cl;
    	this.p1FreqName.setText(cl.getName());
    	this.p2FreqName.setText(cl.getName());
	}
	
	/**
	 * Shows the tapped set's values after the string resources. For the default set the rows read
	 * "-2000 -1000 -800 -500 " and "+1000 +500 +0 +0 ", with a plus added before every plus value,
	 * including zeros.
	 */
	private void showFreqCheckDialog(FreqCalc freq){
		selectingFreq = freq;
	    alertDialog = new AlertDialog.Builder(this);
	    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    final View layout = inflater.inflate(R.layout.freq_check, (ViewGroup) findViewById(R.id.freqcheck_root));
	    alertDialog.setView(layout);
	    
	    TextView tv = (TextView)layout.findViewById(R.id.SelectingFreqName);
	    tv.setText(freq.getName());
	    tv = (TextView)layout.findViewById(R.id.freqcheck_mins);
	    String freqele = getString(R.string.freqmins);
	    String ins = "";
    	for(int i = 0; i < 4; i++)
    		ins = ins + Integer.toString(freq.getMin(i)) + " ";
    	tv.setText(freqele + ins);
       	tv = (TextView)layout.findViewById(R.id.freqcheck_plss);
       	freqele = getString(R.string.freqplss);
       	ins = "";
    	for(int i = 0; i < 4; i++)
    		ins = ins + "+" + Integer.toString(freq.getPls(i)) + " ";
    	tv.setText(freqele + ins);
	    
    	// The delete button is part of the inflated layout, not a dialog button, so it must close
    	// the dialog itself through checkDialog.
    	Button del_btn = (Button)layout.findViewById(R.id.btn_freq_delete);
    	del_btn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Only the list changes here. p1Freq, p2Freq and the shown names stay as they are,
    			// even if they refer to the deleted set.
    			FreqCalcList.remove(selectingFreq);
    			if(FreqCalcList.isEmpty())
    				setDefaultFreq();
    			fadapter.notifyDataSetChanged();
    			if(checkDialog != null)
    				checkDialog.dismiss();
    		}
    	});
	    
	    // OKボタン
	    alertDialog.setPositiveButton(R.string.OK, 
	      new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	        // ボタンをクリックしたときの動作
	        Log.d("AlertDialog", "Positive which :" + which);
	        CheckBox chk1 = (CheckBox)layout.findViewById(R.id.p1freqcheck);
	        CheckBox chk2 = (CheckBox)layout.findViewById(R.id.p2freqcheck);
	        // Both boxes may be ticked, which gives the set to both players. If neither is ticked,
	        // OK changes nothing.
	        if(chk1.isChecked()){
	        	p1Freq = selectingFreq;
            	p1FreqName.setText(p1Freq.getName());
	        }
	        if(chk2.isChecked()){
	        	p2Freq = selectingFreq;
            	p2FreqName.setText(p2Freq.getName());
	        }
	      }
	    });
	    // NGボタン
	    alertDialog.setNegativeButton(R.string.NG, 
	      new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	        // ボタンをクリックしたときの動作
	        Log.d("AlertDialog", "Negative which :" + which);
	      }
	    });
	    // The dialog returned by show() is kept in checkDialog so the delete listener can dismiss
	    // it.
	    alertDialog.create();
	    // 表示
	    checkDialog = alertDialog.show();
	}
	
	/**
	 * On OK the typed fields become a new set appended to the list. A name already in the list is
	 * added again as a separate entry, and cancel discards the input.
	 */
	private void showFreqCreateDialog(){
	    alertDialog = new AlertDialog.Builder(this);
	    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    final View layout = inflater.inflate(R.layout.freq_create, (ViewGroup) findViewById(R.id.freqcreate_root));
	    alertDialog.setView(layout);
	    
	    // OKボタン
	    alertDialog.setPositiveButton(R.string.OK, 
	      new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	        // ボタンをクリックしたときの動作
	        Log.d("AlertDialog", "Positive which :" + which);
	        // This must come first, because it fills newFreq, which the next line adds.
	        checkNewFreq(layout);
	        FreqCalcList.add(newFreq);
	        fadapter.notifyDataSetChanged();
	      }
	    });
	    // NGボタン
	    alertDialog.setNegativeButton(R.string.NG, 
	      new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	        // ボタンをクリックしたときの動作
	        Log.d("AlertDialog", "Negative which :" + which);
	      }
	    });
	    alertDialog.create();
	    // 表示
	    alertDialog.show();
	}
	
	/**
	 * Tries to start another app's activity by its explicit class name. If that activity is not
	 * installed, ActivityNotFoundException leads to an ACTION_VIEW intent on a store details URI
	 * instead.
	 */
	private void showDonationDialog(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.donation_title);
		ad.setMessage(R.string.donation_message);
		ad.setPositiveButton(R.string.donation_button, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Intent intent = new Intent();
				intent.setClassName("com.brareto.androidduelcalculator", "com.brareto.androidduelcalculator.MainActivity");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) { 
					Uri uri = Uri.parse("market://details?id=com.brareto.androidduelcalculator");
					Intent intent2 = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(intent2);
				}
			}
		});
		ad.setNegativeButton(R.string.NG, new DialogInterface.OnClickListener()
		{	
			public void onClick(DialogInterface dialog, int whichButton) 
			{}
		});
		ad.show();
	}
	
	/**
	 * An empty title becomes "No Title" and an empty number field becomes 0. Minus values are
	 * forced to zero or below, so 500 becomes -500, and plus values are forced to zero or above,
	 * so -300 becomes 300. The number fields take digits only (freq_create.xml), so a lone "-"
	 * never reaches Integer.valueOf; a number beyond the int range also becomes 0.
	 */
	private void checkNewFreq(View v){
		EditText et = (EditText)v.findViewById(R.id.newfreq_title);
		// EditText.length counts characters, so a title made only of spaces is kept as typed.
		String title = (et.length() != 0)?et.getText().toString():"No Title";
		List<EditText> l = new ArrayList<EditText>();
		// mins
		l.add((EditText)v.findViewById(R.id.newfreq_min1));
		l.add((EditText)v.findViewById(R.id.newfreq_min2));
		l.add((EditText)v.findViewById(R.id.newfreq_min3));
		l.add((EditText)v.findViewById(R.id.newfreq_min4));
    	// Values are added in field order, so field 1 becomes index 0, matching getMin(i) in the
    	// check dialog.
    	ArrayList<Integer> min = new ArrayList<Integer>();
		for(EditText i : l){
			int temp = 0;
			if(i.length() != 0){
				try {
					temp = Integer.valueOf(i.getText().toString());
				} catch (NumberFormatException e) {
					// A number too long for an int counts as an empty field.
				}
				if(temp > 0)
					temp = temp * (-1);
			}
			min.add(temp);
		}
		// plss
		l.clear();
		l.add((EditText)v.findViewById(R.id.newfreq_pls1));
		l.add((EditText)v.findViewById(R.id.newfreq_pls2));
		l.add((EditText)v.findViewById(R.id.newfreq_pls3));
		l.add((EditText)v.findViewById(R.id.newfreq_pls4));
    	ArrayList<Integer> pls = new ArrayList<Integer>();
		for(EditText i : l){
			int temp = 0;
			if(i.length() != 0){
				try {
					temp = Integer.valueOf(i.getText().toString());
				} catch (NumberFormatException e) {
					// A number too long for an int counts as an empty field.
				}
				if(temp < 0)
					temp = temp * (-1);
			}
			pls.add(temp);
		}
		
		// The result goes into a field rather than a return value, and the create listener reads
		// it right after this call.
		this.newFreq = new FreqCalc(title, min, pls);
		return;
	}
}
