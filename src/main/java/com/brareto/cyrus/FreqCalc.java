/*
 * Stores a name and two Integer lists of subtraction and addition values, keeping the given list
 * references. The getters read one element by index and unbox it.
 */
package com.brareto.cyrus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * FreqCalcクラス
 *
 * 名前と減算値・加算値のリストを保持するクラス
 *
 */

public class FreqCalc implements Serializable{
	private static final long serialVersionUID = 1L;
	private String name;
	private ArrayList<Integer> min;
	private ArrayList<Integer> pls;

	public FreqCalc(String name, ArrayList<Integer> min, ArrayList<Integer> plus){
		this.name = name;
		this.min = min;
		this.pls = plus;
	}

	public int getMin(int i){
		return min.get(i).intValue();
	}
	public int getPls(int i){
		return pls.get(i).intValue();
	}
	public String getName(){
		return name;
	}
		
}
