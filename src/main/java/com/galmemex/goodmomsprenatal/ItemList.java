/*
 * Holder for one list row: a number, an image string, seven text strings and an int icon, all set
 * once in the constructor and read back through getters. There are no setters, and nothing is
 * checked, so null values come back as passed in.
 */
package com.galmemex.goodmomsprenatal;

public class ItemList {
	private String ListNum = null;
	private String ListImage = null;
	private String ListText1 = null;
	private String ListText2 = null;
	private String ListText3 = null;
	private String ListText4 = null;
	private String ListText5 = null;
	private String ListText6 = null;
	private String ListText7 = null;
	private int ListIcon = 0;
	
	/**
	 * Each argument is stored as given, in the same field order the getters expose.
	 */
	public ItemList(String _ListNum, String _ListImage, String _ListText1,
			String _ListText2, String _ListText3, String _ListText4,
			String _ListText5, String _ListText6, String _ListText7, int _ListIcon) {
		ListNum = _ListNum;
		ListImage = _ListImage;
		ListText1 = _ListText1;
		ListText2 = _ListText2;
		ListText3 = _ListText3;
		ListText4 = _ListText4;
		ListText5 = _ListText5;
		ListText6 = _ListText6;
		ListText7 = _ListText7;
		ListIcon = _ListIcon;
	}

	public String getListNum() {
		return ListNum;
	}

	public String getListImage() {
		return ListImage;
	}

	public String getListText1() {
		return ListText1;
	}

	public String getListText2() {
		return ListText2;
	}

	public String getListText3() {
		return ListText3;
	}

	public String getListText4() {
		return ListText4;
	}

	public String getListText5() {
		return ListText5;
	}
 
	public String getListText6() {
		return ListText6;
	}
	
	public String getListText7() {
		return ListText7;
	}
	
	public int getListIcon() {
		return ListIcon;
	}
	
}
