/*
 * Runs the settings screen for background image, coin-toss language, a frequency screen and each
 * player's starting LP. onCreate loads the stored values into fields and hooks a click listener to
 * each preference. The listeners open dialogs or the image picker, and these only change the
 * fields. onPause writes every field back to the default shared preferences. So a choice takes
 * effect in storage only once the screen is left.
 */
package com.brareto.cyrus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

public class SettingActivity extends PreferenceActivity {
	/**
	 * Request code for the image picker; onActivityResult acts only on results carrying this code.
	 */
	static final int MY_INTENT_GALLERY = 1;
	String bgpath;	// 選択された画像のパス
	Bitmap bg;

	public static final String BGPATH_KEY = "bgpath_key";
	/**
	 * Stored under BGPATH_KEY in place of a file path to mean the default background, both when
	 * nothing is saved and when the Default button is pressed.
	 */
	public static final String BGDEFAULT = "bgdefault";
	// コイントスでの表示言語
	public static final String COIN_KEY = "coin_key";
	/**
	 * Saved index into items; 0 when nothing is stored.
	 */
	int coin_checked;
	/**
	 * Pending choice while the coin dialog is open, copied into coin_checked only when OK is
	 * pressed.
	 */
	int coin_checking;
	
	// 初期LP
	public static final String DEFAULT_LP1_KEY = "def_lp1_key";
	public static final String DEFAULT_LP2_KEY = "def_lp2_key";
	int def_lp1;
	int def_lp2;
	
	/**
	 * Kept as a field because the OK listener runs after showLPSettingDialog returns and reads
	 * this instead of the argument.
	 */
	int settingplayer;	// どちらのプレイヤーのLPを設定しているのか

	/**
	 * The position of the chosen entry is what gets saved under COIN_KEY.
	 */
	public static final CharSequence[] items = {
			"Heads or Talis (English)",
			"表 or 裏 (日本語)"};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource must hold preferences keyed FreqSetting, Background, Coin and both LP keys,
		// because each findPreference result below is used directly.
		addPreferencesFromResource(R.xml.preference);

		// frequency setting
		Preference freqset = findPreference("FreqSetting");
		OnPreferenceClickListener lis_freq = new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(SettingActivity.this,
						FreqSettingActivity.class);
				startActivity(intent);
				return true;
			}
		};
		freqset.setOnPreferenceClickListener(lis_freq);
		
		// 壁紙設定
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// These fields are the working copy for the whole visit and are written back in onPause.
		bgpath = sp.getString(BGPATH_KEY, BGDEFAULT);
		coin_checked = sp.getInt(COIN_KEY, 0);
		Preference bgpreference = findPreference("Background");
		OnPreferenceClickListener listener_bg = new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showBackgroundDialog();
				return true;
			}
		};
		bgpreference.setOnPreferenceClickListener(listener_bg);
		
		// コイントス設定
		Preference coin = findPreference("Coin");
		OnPreferenceClickListener listener_coin = new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showCoinSettingDialog();
				return true;
			}
		};
		coin.setOnPreferenceClickListener(listener_coin);
		
		// 初期LP設定
		// If no LP has been saved yet, both players start at 8000.
		def_lp1 = sp.getInt(DEFAULT_LP1_KEY, MySurfaceView.DEFAULT_LIFE);
		def_lp2 = sp.getInt(DEFAULT_LP2_KEY, MySurfaceView.DEFAULT_LIFE);
		findPreference(DEFAULT_LP1_KEY).setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				showLPSettingDialog(1);
				return true;
			}
		});
		findPreference(DEFAULT_LP2_KEY).setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				showLPSettingDialog(2);
				return true;
			}
		});
		// Sets both LP titles from the loaded values so they show the current numbers straight
		// away.
		refreshDefaultLife();
	}
	
	/**
	 * Puts each player's starting LP into its preference title. With def_lp1 at 4000, the first
	 * title becomes its string resource followed by ": 4000".
	 */
	void refreshDefaultLife(){
		Preference lp1 = findPreference(DEFAULT_LP1_KEY);
		Preference lp2 = findPreference(DEFAULT_LP2_KEY);
		String prefix1 = getString(R.string.def_lp1_title);
		String prefix2 = getString(R.string.def_lp2_title);
		lp1.setTitle(prefix1 + ": " + def_lp1);
		lp2.setTitle(prefix2 + ": " + def_lp2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes pass through with only the superclass handling.
		if (requestCode == MY_INTENT_GALLERY) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String[] columns = { MediaStore.MediaColumns.DATA };
				Cursor cursor = getContentResolver().query(uri, columns, null,
						null, null);
				// The DATA column of the picked media row holds a file path. It is kept in bgpath
				// and saved on the next pause. Without a cursor or a row, bgpath stays as it was.
				if(cursor != null){
					if(cursor.moveToFirst()) bgpath = cursor.getString(0);
					cursor.close();
				}
				// Shows the resulting path, which is the previous one if the lookup returned
				// nothing.
				Toast.makeText(this, bgpath, Toast.LENGTH_LONG).show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "CANCEL", Toast.LENGTH_LONG).show();
			}
		}

	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// 背景を書き込み
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Every pause writes all four fields back; onCreate read each of them from the stored
		// values, so a visit that changes one keeps the others.
		sp.edit().putString(BGPATH_KEY, bgpath).commit();
		// coin言語を書き込み
		sp.edit().putInt(COIN_KEY, coin_checked).commit();
		// 初期LPを書き込み
		sp.edit().putInt(DEFAULT_LP1_KEY, def_lp1).commit();
		sp.edit().putInt(DEFAULT_LP2_KEY, def_lp2).commit();
	}
	
	/**
	 * Custom hands off to the picker, and the result arrives in onActivityResult. Default only
	 * resets the field, so nothing is stored until onPause.
	 */
	private void showBackgroundDialog(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.bg_dialog_title);
		ad.setMessage(R.string.bg_dialog_message);
		
		ad.setPositiveButton(R.string.Custom, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
				// The result is delivered with MY_INTENT_GALLERY so onActivityResult can recognise
				// it.
				startActivityForResult(intent, MY_INTENT_GALLERY);
			}
		});
		ad.setNegativeButton(R.string.Default, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bgpath = BGDEFAULT;
			}
		});
		ad.show();
	}

	private void showCoinSettingDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.coin_dialog_title);
		// Passing -1 leaves no entry preselected; each tap overwrites coin_checking.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				coin_checking = which;
			}
		});
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				coin_checked = coin_checking;
			}
		});
		// A null listener just closes the dialog, leaving coin_checked unchanged.
		builder.setNegativeButton(R.string.NG, null);
		builder.show();
	}
	
	/**
	 * An n of 1 edits player 1, and any other value edits player 2.
	 */
	private void showLPSettingDialog(int n){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.lp_dialog_title);
		final EditText et = new EditText(this);
		// The number input class opens a numeric keyboard for the LP value.
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		if(n == 1){
			et.setText(String.valueOf(def_lp1));
		}
		else{
			et.setText(String.valueOf(def_lp2));
		}
		builder.setView(et);

		// Records which player this dialog edits, for the OK listener to read.
		settingplayer = n;
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				// Empty input, or a number too long for an int, is ignored and the previous LP is kept.
				if(et.getText().toString().isEmpty()){
					return;
				}
				try{
					if(settingplayer == 1){
						def_lp1 = Integer.valueOf(et.getText().toString());
					}
					else{
						def_lp2 = Integer.valueOf(et.getText().toString());
					}
				}catch(NumberFormatException e){
					return;
				}
				// Reached only after a successful parse, so the titles change only when a value
				// actually changed.
				refreshDefaultLife();
			}
		});

		builder.setNegativeButton(R.string.NG, null);
		builder.show();
	}
}
