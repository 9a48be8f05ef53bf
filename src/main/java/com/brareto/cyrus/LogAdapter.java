/*
 * Shows each life-point log entry as one list row, giving both players' current values and the
 * change made, and recalculates the whole log after entries change. getView reuses or inflates a
 * row and fills it through setTexts, which builds labels from the entry's category and player and
 * greys out invalid entries. reCalc walks the list from the second entry and rebuilds each valid
 * entry from the previous valid one. It pushes every result to the view taken from MainActivity.
 */
package com.brareto.cyrus;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class LogAdapter extends ArrayAdapter<LpLog> {
	
	private LayoutInflater layoutinflater;
	private MySurfaceView mSV;
	private List<LpLog> loglist;
	
	public LogAdapter(Context context, int textViewResourceId, List<LpLog> objects){
		super(context, textViewResourceId, objects);
		layoutinflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		loglist = objects;
		// The context must be a MainActivity whose myView is already set, since that view is read
		// once here and reused by reCalc.
		mSV = ((MainActivity)context).myView;
	}
	
	public void setTexts(View convertView, LpLog log){ //ViewにTextをセットする
		int p = log.getPlayer();
		TextView p1_nLP = (TextView)convertView.findViewById(R.id.p1_newLP);
		TextView p1_cP = (TextView)convertView.findViewById(R.id.p1_calcP);
		TextView p2_nLP = (TextView)convertView.findViewById(R.id.p2_newLP);
		TextView p2_cP = (TextView)convertView.findViewById(R.id.p2_calcP);
		
		String str2 = "";
		String sign2 = "";
		String str1 = "";
		String sign1 = "";
		
		// HALF, SET and YUJYO wrap the change in a label and parentheses. For example, a HALF
		// entry with change -4000 shows "÷2", a line break, then "(-4000)".
		if(log.getCategory() == LpLog.HALF){
			str1 = "÷2" + "\n" + "(";
			str2 = ")";
		}
		else if(log.getCategory() == LpLog.SET){
			str1 = "SET " + log.getNewLP(p) + "\n" + "(";
			str2 = ")";
		}
		else if(log.getCategory() == LpLog.YUJYO){
			str1 = getContext().getString(R.string.lifeset2_yujyo) + "\n" + "(";
			str2 = ")";
		}
		
		// Only a positive change gets a "+"; negative numbers carry their own minus, and zero gets
		// no sign.
		if(log.getCalcP() > 0)
			sign1 = "+";
		p1_nLP.setText(log.getNewLP(1) + "");
		p2_nLP.setText(log.getNewLP(2) + "");
		if(p == 1){
			p1_cP.setText(str1 + sign1 + log.getCalcP() + str2);
			p2_cP.setText("");
		}
		else if(p == 2){
			p1_cP.setText("");
			p2_cP.setText(str1 + sign1 + log.getCalcP() + str2);
		}
		else if(p == LpLog.BOTHPLAYER){
			// For YUJYO each side shows its own new minus old value. From 8000 and 2000 to 5000
			// each, the rows show -3000 and +3000; sign1 is reset because it was set from calcP
			// above.
			if(log.getCategory() == LpLog.YUJYO){
				int i, j;
				i = log.getNewLP(1) - log.getOldLP(1);
				j = log.getNewLP(2) - log.getOldLP(2);
				if(i > 0)
					sign1 = "+";
				else
					sign1 = "";
				if(j > 0)
					sign2 = "+";
				p1_cP.setText(str1 + sign1 + i + str2);
				p2_cP.setText(str1 + sign2 + j + str2);
			}
			else{
				p1_cP.setText("");
				p2_cP.setText("");
			}
		}
		
		// Both branches set every color because reused rows may still carry the other color.
		if(log.isValid() == false){
			p1_nLP.setTextColor(Color.DKGRAY);
			p2_nLP.setTextColor(Color.DKGRAY);
			p1_cP.setTextColor(Color.DKGRAY);
			p2_cP.setTextColor(Color.DKGRAY);
		}
		else{
			p1_nLP.setTextColor(Color.WHITE);
			p2_nLP.setTextColor(Color.WHITE);
			p1_cP.setTextColor(Color.WHITE);
			p2_cP.setTextColor(Color.WHITE);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LpLog log = getItem(position);
		
		if(convertView == null){
			convertView = layoutinflater.inflate(R.layout.log_item, null);
		}
		setTexts(convertView, log);
		
		return convertView;
	}
	
	/**
	 * ListC 再計算
	 */
	void reCalc(){
		int rowlp = 0, now_player = 0;
		// The first entry is the fixed starting point and is never recalculated, so the list must
		// have at least one entry.
		LpLog oLog = loglist.get(0);
		LpLog nLog = loglist.get(0);
		mSV.setPlayerLife(1, nLog.getNewLP(1));//最初の行を表示
		mSV.setPlayerLife(2, nLog.getNewLP(2));//最初の行を表示
		{ //１行ごとのlp変化
			for(int i = 1;i < loglist.size();i++){
				nLog = loglist.get(i);
				
				// A skipped entry never becomes oLog, so the next valid entry builds on the last
				// valid one.
				if(nLog.isValid() == false) //無効な行は飛ばす
					continue;
				
				now_player = nLog.getPlayer(); //今何かしらのLPを変化
				
				int oLP = oLog.getNewLP(now_player);
				
				//世紀末ターンで使用
				if(nLog.getCategory() == LpLog.HALF){ //世紀末
					// A HALF entry takes off half the previous value, truncated toward zero: 7999
					// gives -3999, leaving 4000.
					rowlp = oLP * -1 / 2;
					nLog.setCalcP(rowlp); //操作LPを再セット
				}
				else if(nLog.getCategory() == LpLog.SET){
					// A SET entry keeps its stored target and derives the change again: from 8000
					// set to 3000, the change is -5000.
					rowlp = nLog.getNewLP(now_player) - oLP;
					nLog.setCalcP(rowlp);//操作LPを再セット
				}
				else if(nLog.getCategory() == LpLog.YUJYO){
					nLog.setOldLP(1, oLog.getNewLP(1));
					nLog.setOldLP(2, oLog.getNewLP(2));
				}
				else
					rowlp = nLog.getCalcP(); //通常ログならLPはそのまま
				
				oLP += rowlp;
				// Copying both previous values first lets the player not acted on carry over
				// unchanged.
				nLog.setNewLP(1, oLog.getNewLP(1)); //世紀末のとき相方のLPリセットを防ぐ
				nLog.setNewLP(2, oLog.getNewLP(2));
				
				if(nLog.getCategory() == LpLog.YUJYO){
					// The average truncates: 8000 and 2001 both become 5000.
					oLP = (oLog.getNewLP(1) + oLog.getNewLP(2)) / 2;
					nLog.setNewLP(1, oLP);
					nLog.setNewLP(2, oLP);
				}
				else
					nLog.setNewLP(now_player, oLP); //操作プレイヤーのLPを再セット
				
				// The view is updated at each step, so it ends on the last valid entry.
				mSV.setPlayerLife(1, nLog.getNewLP(1)); //ListCと現在のlpが食い違う場合表示を反映する
				mSV.setPlayerLife(2, nLog.getNewLP(2));
				oLog = nLog;
			}
		}
	}

}
