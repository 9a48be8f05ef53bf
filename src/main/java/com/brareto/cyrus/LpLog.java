/*
 * Serializable record of one life-point change: the player acted on, the change amount, each
 * player's previous and new values, a category from the constants below and a valid flag. Entries
 * start valid; reCalc skips entries marked invalid.
 */
package com.brareto.cyrus;

import java.io.Serializable;

public class LpLog implements Serializable{
	//シリアライズ互換性のためのバージョン番号
		private static final long serialVersionUID = 1L;

		public static final int PLAYER1 = 1;
		public static final int PLAYER2 = 2;
		/**
		 * Used for entries that affect both players, such as YUJYO.
		 */
		public static final int BOTHPLAYER = 0;

		//カテゴリ
		public static final int NORMAL = 0;
		public static final int HALF = 1;
		public static final int RESET = 2;
		public static final int SET = 3;
		public static final int YUJYO = 4;

		private int player;//対象プレイヤー 1:Player1, 2:Player2, 0:両方
		private int calcP;//操作LP
		private int p1_oldLP;//表示上の前LP
		private int p1_newLP;//表示上の現在LP
		private int p2_oldLP;//表示上の前LP
		private int p2_newLP;//表示上の現在LP
		private boolean half;
		private boolean valid;//有効なログか
		private int category;//ログのカテゴリ

		public LpLog(int player, int calcP, int p1_oldLP, int p1_newLP, int p2_oldLP, int p2_newLP, int category){
			this.player = player;
			this.calcP = calcP;
			this.p1_oldLP = p1_oldLP;
			this.p1_newLP = p1_newLP;
			this.p2_oldLP = p2_oldLP;
			this.p2_newLP = p2_newLP;
			this.valid = true;
			this.category = category;
		}

		public int getPlayer(){
			return player;
		}
		public int getCalcP(){
			return calcP;
		}

		public void setCalcP(int lp){
			calcP = lp;
		}

		/**
		 * Any number other than 1 returns player 2's value, unlike getNewLP, which returns -1 for
		 * numbers other than 1 and 2.
		 */
		public int getOldLP(int x){
			if(x == 1)
				return p1_oldLP;
			else
				return p2_oldLP;
		}

		public int getNewLP(int x){
			if(x == 1)
				return p1_newLP;
			else if(x == 2)
				return p2_newLP;
			else
				return -1;
		}

		/**
		 * Numbers other than 1 and 2 are ignored here and in setNewLP.
		 */
		public void setOldLP(int x, int lp){
			if(x == 1)
				p1_oldLP = lp;
			else if(x == 2)
				p2_oldLP = lp;
		}

		public void setNewLP(int x, int lp){
			if(x == 1)
				p1_newLP = lp;
			else if(x == 2)
				p2_newLP = lp;
		}

		public boolean isValid(){
			return valid;
		}

		public boolean isHalf(){
			return half;
		}

		public int getCategory(){
			return category;
		}

		public void setValid(boolean x){
			valid = x;
		}

}
