/*
 * Loads the saved DuelRecord list from the private file dreclist.dat in onResume, shows it through
 * a DuelRecordAdapter, and writes the list back in onPause. A tap opens a dialog for renaming a
 * record and viewing its log, and a long press asks whether to remove it. The detail dialog's
 * remove button opens the same confirmation. showingDRec holds the record that the open dialogs
 * act on, and every rename or removal changes DRec_list in place and then calls
 * notifyDataSetChanged. A rename request in the starting intent opens the first record with its
 * name field focused.
 */
package com.brareto.cyrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 対戦記録の表示,
 * ログの名前変更, 消去
 */
public class DuelRecordManagerActivity extends Activity {
    /* List for DuelRecord*/
    List<DuelRecord> DRec_list;	//Binary save
    List<DuelRecord> tmp_DRec_list;

    /* AlertDialog */
    private AlertDialog.Builder alertDialog;
    /**
     * Wraps DRec_list itself, so changes made to that list show after notifyDataSetChanged.
     */
    private DuelRecordAdapter adapter;
    private DuelRecord showingDRec;
    /**
     * Kept so a confirmed removal can close the detail dialog of the record just removed.
     */
    private AlertDialog showingDRecDialog;

    /**
     * Read from the intent's "flg_rename" extra and honoured in one onResume only.
     */
    private boolean rename_flg = false;
    /**
     * Set when the file exists but could not be read, so onPause will not overwrite it with an
     * empty list.
     */
    private boolean unreadable_flg = false;
    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duelrecordmanager);

        lv = (ListView) findViewById(R.id.drec_listview);

        Intent intent = getIntent();
        rename_flg = intent.getBooleanExtra("flg_rename", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A record file that onResume could not read is left as it is.
        if(unreadable_flg) return;

        try{
            // MODE_PRIVATE replaces the file, so each pause writes the whole current list.
            FileOutputStream fileOut = openFileOutput("dreclist.dat", Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(DRec_list);
            out.close();
        }catch(Exception e){
            Log.d("onPause()", "Error");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try{
            FileInputStream fileIn = openFileInput("dreclist.dat");
            ObjectInputStream in = new ObjectInputStream(fileIn);
            // Reads the file written in onPause. Any failure, such as no file yet or a class that
            // no longer matches, starts an empty list. Only a missing file is then saved over.
            DRec_list = (ArrayList<DuelRecord>)in.readObject();
            in.close();
            unreadable_flg = false;
            Log.d("onResume()", "fileInput");
        }catch(Exception e){
            unreadable_flg = !(e instanceof FileNotFoundException);
            DRec_list = new ArrayList<DuelRecord>();
            Log.d("onResume()", "Error");
        }

        // A new adapter is built on each resume because DRec_list is replaced by the read above.
        adapter = new DuelRecordAdapter(this, 0, DRec_list);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                DuelRecord item = (DuelRecord)parent.getItemAtPosition(position);

                //ダイアログを表示する
                showDuelRecordDialog(item);
            }
        });
        lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
                DuelRecord item = (DuelRecord)parent.getItemAtPosition(position);

                showRemoveDuelRecordDialog(item);

                // Consumed, so that the item click does not follow the long press.
                return true;
            }
        });

        // Opens the first record for renaming. This must run before rename_flg is cleared, because
        // showDuelRecordDialog reads the flag to focus and select the name field.
        if(rename_flg){
            DuelRecord item = (DuelRecord)lv.getItemAtPosition(0);
            showDuelRecordDialog(item);
        }
        rename_flg = false;
    }

    public void showDuelRecordDialog(DuelRecord duelRecord){
        showingDRec = duelRecord;
        alertDialog = new AlertDialog.Builder(this);
        LayoutInflater lif = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // drec_dialog is inflated fresh for each call, so every dialog gets its own name field and
        // log list.
        final View view = lif.inflate(R.layout.drec_dialog, (ViewGroup)findViewById(R.id.drec_dialog_root));
        alertDialog.setView(view);

        Button remove_button = (Button)view.findViewById(R.id.btn_remove);
        remove_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Uses the field rather than the parameter, so it targets the record most recently
                // set by either dialog method.
                showRemoveDuelRecordDialog(showingDRec);
            }
        });

        TextView tv = (TextView)view.findViewById(R.id.drec_dialog_time);
        final EditText et = (EditText)view.findViewById(R.id.drec_dialog_title_edit);
        String s = duelRecord.getName();
        et.setText(s);
        tv.setText(duelRecord.getTimeInfo());
        // Selecting all on focus lets typing replace the old name at once.
        et.setSelectAllOnFocus(true);

        if(rename_flg){
            et.requestFocus();
            et.selectAll();
            et.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                @Override
                public void onFocusChange(View v, boolean hasFocus){
                    // The keyboard is forced visible only when the field gains focus in rename
                    // mode.
                    if(hasFocus) getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
        }

        ListView logv = (ListView)view.findViewById(R.id.drec_dialog_listview);
        ArrayList<LpLog> dlog = duelRecord.getDuellog();
        // Each row of the log list is drawn by DRecLogAdapter from this record's own LpLog list.
        DRecLogAdapter logadapter = new DRecLogAdapter(this, 0, dlog);
        logv.setAdapter(logadapter);

        alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // setName turns an empty entry into DEFAULT_NAME, and notifyDataSetChanged redraws
                // the row with the new name.
                showingDRec.setName(et.getText().toString());
                adapter.notifyDataSetChanged();
            }
        });

        alertDialog.setNegativeButton(R.string.NG, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.create();
        // show() returns the dialog it created, and that dialog is what a later removal cancels.
        showingDRecDialog = alertDialog.show();

    }

    public void showRemoveDuelRecordDialog(DuelRecord duelRecord){
        showingDRec = duelRecord;
        alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.remove_drec_title);
        alertDialog.setMessage(R.string.remove_drec_message);

        alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // DuelRecord defines no equals, so this removes the exact object shown in the
                // dialog, which is its first occurrence in the list.
                DRec_list.remove(showingDRec);
                adapter.notifyDataSetChanged();
                // A long-press opens no record dialog, and cancel leaves a closed one as it is.
                if(showingDRecDialog != null) showingDRecDialog.cancel();
            }
        });

        alertDialog.setNegativeButton(R.string.NG, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.create();
        alertDialog.show();
    }

}
