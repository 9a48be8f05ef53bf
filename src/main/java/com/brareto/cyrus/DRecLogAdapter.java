package com.brareto.cyrus;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one LpLog as a row: both players' new LP, plus the change text under the player who acted.
 */
public class DRecLogAdapter extends ArrayAdapter<LpLog>{
    private LayoutInflater layoutinflater;
    private List<LpLog> loglist;

    public DRecLogAdapter(Context context, int textViewResourceId, List<LpLog> objects){
        super(context,textViewResourceId,objects);
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loglist = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LpLog item = getItem(position);
        if(convertView == null){
            // Rows are recycled, so setTexts must set every text and color each time or old values
            // would remain.
            convertView = layoutinflater.inflate(R.layout.log_item_dialog, null);
        }
        setTexts(convertView, item);

        return convertView;
    }

    public void setTexts(View v, LpLog item){
        int player = item.getPlayer();

        TextView p1LP    = (TextView)v.findViewById(R.id.p1_newLP);
        TextView p1Calc  = (TextView)v.findViewById(R.id.p1_calcP);
        TextView p2LP    = (TextView)v.findViewById(R.id.p2_newLP);
        TextView p2Calc  = (TextView)v.findViewById(R.id.p2_calcP);

        String s_c = "";
        String sc1 = ")";
        // Category picks a prefix that opens a parenthesis closed by sc1: HALF shows "÷2", SET
        // shows "SET" and the new LP, YUJYO shows a string resource. Any other category leaves only the
        // signed change. For example, category SET, new LP 4000 and calcP -4000 give "SET
        // 4000\n(-4000)".
        if(item.getCategory() == LpLog.HALF){
            s_c = "÷2\n(";
        }else if(item.getCategory() == LpLog.SET){
            s_c = "SET " + item.getNewLP(player) + "\n(";
        }else if(item.getCategory() == LpLog.YUJYO){
            s_c = getContext().getString(R.string.lifeset2_yujyo) + "\n(";
        }else{
            s_c = "";
            sc1  = "";
        }

        String plus ="";
        // Only positive values get "+"; negatives already carry "-", and zero shows as "0".
        if(item.getCalcP() > 0) plus = "+";

        p1LP.setText(item.getNewLP(1) + "");
        p2LP.setText(item.getNewLP(2)+ "");

        if(player == 1){
            p1Calc.setText(s_c+plus+item.getCalcP()+sc1);
            p2Calc.setText("");
        }else if(player == 2){
            p1Calc.setText("");
            p2Calc.setText(s_c+plus+item.getCalcP()+sc1);
        }else if(player == LpLog.BOTHPLAYER){
            // With BOTHPLAYER, only YUJYO shows changes, each taken as new minus old LP for
            // that player. For example, 8000 to 6000 gives "-2000". Other categories clear both.
            if(item.getCategory() == LpLog.YUJYO){
                int p1cp = item.getNewLP(1) - item.getOldLP(1);
                String s1 = "";
                if(p1cp > 0) s1="+";
                s1 = s_c+s1+p1cp+sc1;

                int p2cp = item.getNewLP(2) - item.getOldLP(2);
                String s2 = "";
                if(p2cp > 0) s2="+";
                s2 = s_c+s2+p2cp+sc1;

                p1Calc.setText(s1);
                p2Calc.setText(s2);

            }else{
                p1Calc.setText("");
                p2Calc.setText("");
            }
        }

        // The white branch is needed too, because a recycled row may still be gray.
        if(item.isValid() == false){
            p1LP.setTextColor(Color.DKGRAY);
            p2LP.setTextColor(Color.DKGRAY);
            p1Calc.setTextColor(Color.DKGRAY);
            p2Calc.setTextColor(Color.DKGRAY);
        }else{
            p1LP.setTextColor(Color.WHITE);
            p2LP.setTextColor(Color.WHITE);
            p1Calc.setTextColor(Color.WHITE);
            p2Calc.setTextColor(Color.WHITE);
        }
    }

}
