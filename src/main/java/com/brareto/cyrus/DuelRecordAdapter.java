/*
 * Fills each drec_item row from a DuelRecord with a numbered name line and the record's time range
 * from getTimeInfo.
 */
package com.brareto.cyrus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DuelRecordAdapter extends ArrayAdapter<DuelRecord> {
    private LayoutInflater layoutinflater;

    public DuelRecordAdapter(Context context, int textViewResourceId, List<DuelRecord> objects){
        super(context, textViewResourceId, objects);
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        DuelRecord item = getItem(position);
        // A recycled row is reused as is; both texts are overwritten below, so nothing from the
        // previous item remains.
        if(convertView == null){
            convertView = layoutinflater.inflate(R.layout.drec_item, null);
        }
        TextView n = (TextView)convertView.findViewById(R.id.record_name);
        String s = item.getName();

        // The number is one-based and padded to two digits, so position 0 with the default name
        // shows "01 - Log".
        n.setText(String.format("%02d",position+1) + " - " + s);
        TextView t = (TextView)convertView.findViewById(R.id.record_time);
        t.setText(item.getTimeInfo());

        return convertView;
    }

}
