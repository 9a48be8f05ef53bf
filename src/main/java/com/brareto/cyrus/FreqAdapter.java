/*
 * Fills each freq_item row from a FreqCalc: the name in 【】 brackets, then the first four
 * subtraction values and the first four addition values, each after a label string resource.
 */
package com.brareto.cyrus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FreqAdapter extends ArrayAdapter<FreqCalc> {
    private LayoutInflater layoutinflater;

    public FreqAdapter(Context context, int textViewResourceId, List<FreqCalc> objects){
        super(context, textViewResourceId, objects);
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        FreqCalc item = getItem(position);
        if(convertView == null){
            // A reused row keeps its views, and all three texts are overwritten below.
            convertView = layoutinflater.inflate(R.layout.freq_item, null);
        }
        TextView fname = (TextView)convertView.findViewById(R.id.FreqName);
        String s = "【" + item.getName() + "】";
        fname.setText(s);

        TextView fm = (TextView)convertView.findViewById(R.id.freqmins);
        s = convertView.getContext().getString(R.string.freqmins);

        String s2 = "";
        // Reads indices 0 to 3, so the item needs at least four values in each list; for example
        // 500, 1000, 1500 and 2000 give "500 1000 1500 2000 " with a trailing space.
        for(int i = 0; i< 4; i++)
            s2 = s2 + Integer.toString(item.getMin(i))+" ";
        fm.setText(s + s2);

        fm = (TextView)convertView.findViewById(R.id.freqplss);
        s = convertView.getContext().getString(R.string.freqplss);
        s2 = "";
        // Every value gets a "+" in front, even zero or a negative one; 300 becomes "+300 " and
        // -100 becomes "+-100 ".
        for(int i = 0; i< 4; i++)
            s2 = s2 + "+" + Integer.toString(item.getPls(i))+" ";
        fm.setText(s + s2);

        return convertView;
    }

}
