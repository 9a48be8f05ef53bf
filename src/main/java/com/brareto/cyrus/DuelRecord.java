/*
 * Holds one saved duel: a display name, its own copy of the LpLog entries, and start and end
 * date-time fields read from android.text.format.Time. The time fields start at 9999 and 99, so
 * the getters show those numbers until setStartTime and setEndTime run. The day, time and weekday
 * getters each format one end of the duel, and getTimeInfo joins them for the list rows and the
 * detail dialog. Being Serializable lets the activity write whole lists of records to a file.
 */
package com.brareto.cyrus;

import android.text.format.Time;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class DuelRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_NAME = "Log";

    /**
     * Set only through setLogList, which stores a fresh ArrayList rather than the caller's list.
     */
    private ArrayList<LpLog> duellog;
    private String name;
    private int syy,smm,sdd,sww,sh,sm,ss;	//ここのsはstart
    private int eyy,emm,edd,eww,eh,em,es;	//ここのeはend

    public DuelRecord(){
        setName(DEFAULT_NAME);
        syy = 9999;
        smm = 99; sdd = 99; sww = 99; sh = 99; sm = 99; ss = 99;
        eyy = 9999;
        emm = 99; edd = 99; eww = 99; eh = 99; em = 99; es = 99;
    }

    /**
     * An empty name falls back to DEFAULT_NAME, so a cleared rename field still leaves "Log" as
     * the shown name.
     */
    void setName(String name){
        if(name.equals("")){
            this.name = DEFAULT_NAME;
        }else{
            this.name = name;
        }
    }
    /**
     * The copy means later adds or removes on the caller's list do not change this record, though
     * the LpLog objects themselves are shared.
     */
    void setLogList(ArrayList<LpLog> list){
        Log.d("setLogList", list.size()+"");
        duellog = new ArrayList<LpLog>(list);
    }
    /**
     * Time.month counts from 0, so the +1 stores 1 to 12. weekDay keeps Time's 0 = Sunday, which
     * the weekday switch below relies on.
     */
    void setStartTime(Time time){
        syy = time.year;
        smm = time.month +1;
        sdd = time.monthDay;
        sww = time.weekDay;
        sh = time.hour;
        sm = time.minute;
        ss = time.second;
    }
    void setEndTime(Time time){
        eyy = time.year;
        emm = time.month +1;
        edd = time.monthDay;
        eww = time.weekDay;
        eh = time.hour;
        em = time.minute;
        es = time.second;
    }

    public String toString(){
        return name+"\n"+syy+"-"+smm+"-"+sdd+" "+sh+":"+sm+":"+ss+"\n"+eyy+"-"+emm+"-"+edd+" "+eh+":"+em+":"+es+"\n"+"duellog.size()"+duellog.size();
    }

    public ArrayList<LpLog> getDuellog(){
        return duellog;
    }
    public String getName(){
        return name;
    }
    /**
     * %02d pads to at least two digits, so month 3 and day 7 become "03" and "07", while a
     * four-digit year is left unchanged.
     */
    public String getStartDay(){
        return String.format("%02d",syy)+"-"+
                String.format("%02d",smm)+"-"+
                String.format("%02d",sdd);
    }
    public String getStartTime(){
        return String.format("%02d",sh)+":"+
                String.format("%02d",sm);
    }
    public String getEndDay(){
        return String.format("%02d",eyy)+"-"+
                String.format("%02d",emm)+"-"+
                String.format("%02d",edd);
    }
    public String getEndTime(){
        return String.format("%02d",eh)+":"+
                String.format("%02d",em);
    }
    /**
     * Any value outside 0 to 6, such as the initial 99, matches no case and gives an empty string.
     */
    public String getStartDayofWeek(){
        String s = "";
        switch(sww){
            case 0:
                s = "(Sun)";
                break;
            case 1:
                s = "(Mon)";
                break;
            case 2:
                s = "(Tue)";
                break;
            case 3:
                s = "(Wed)";
                break;
            case 4:
                s = "(Thu)";
                break;
            case 5:
                s = "(Fri)";
                break;
            case 6:
                s = "(Sat)";
                break;
        }
        return s;
    }
    public String getEndDayofWeek(){
        String s = "";
        switch(eww){
            case 0:
                s = "(Sun)";
                break;
            case 1:
                s = "(Mon)";
                break;
            case 2:
                s = "(Tue)";
                break;
            case 3:
                s = "(Wed)";
                break;
            case 4:
                s = "(Thu)";
                break;
            case 5:
                s = "(Fri)";
                break;
            case 6:
                s = "(Sat)";
                break;
        }
        return s;
    }

    /**
     * When both days format the same, the end day is dropped, giving for example "sd(Sat)  14:05 ~
     * 15:30" instead of repeating the date before the end time.
     */
    public String getTimeInfo(){
        String sd = getStartDay();
        String ed = getEndDay();
        String st = getStartTime();
        String et = getEndTime();
        String sdw = getStartDayofWeek();
        String edw = getEndDayofWeek();
        String s;
        if(sd.equals(ed)){
            s = sd + sdw +"  "+ st + " ~ " + et;
        }else{
            s = sd + sdw +"  "+ st + " ~ " + ed + edw +"  "+ et;
        }
        return s;
    }
}
