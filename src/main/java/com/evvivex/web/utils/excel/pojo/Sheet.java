/*
 * Holds the content and layout settings of one spreadsheet sheet. It keeps header rows, data rows,
 * a sheet name, a merge-cell flag, per-column format strings and a list of unlocked areas. Callers
 * fill these through the add and set methods and read them back through the getters, which return
 * the live collections.
 */
package com.evvivex.web.utils.excel.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Sheet {

	/**
	 * Each list entry is one header row keyed by column key; LinkedHashMap keeps the columns in
	 * insertion order.
	 */
	private List<LinkedHashMap<String, String>> heads = new ArrayList<LinkedHashMap<String, String>>();

	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	private String sheetName = "";
	private boolean isMergeCell = false;

	private Map<Integer, String> clmStyle = new HashMap<Integer, String>();

	/**
	 * Matching uses String.contains, so any substring counts: "NUM" matches NUM_TYPE and "ID"
	 * matches STR_TYPE.
	 */
	private final String STR_TYPE = "TEXT＃ID＃MOBILE＃ADDR＃BLANK＃CHECKBOX＃RADIO";
	private final String DATE_TYPE = "DATE＃";
	private final String NUM_TYPE = "NUM＃";

	public void setColumnStyle(int clmIdx, String type, String format) {

		// Checked in order text, date, number; text types get the Excel text format "@", and a
		// type matching none leaves any earlier entry for that column unchanged.
		if (STR_TYPE.contains(type)) {
			clmStyle.put(clmIdx, "@");
		} else if (DATE_TYPE.contains(type)) {
			clmStyle.put(clmIdx, format);
		} else if (NUM_TYPE.contains(type)) {
			clmStyle.put(clmIdx, format);
		}
	}

	public Map<Integer, String> getColumnStyle() {
		return this.clmStyle;
	}

	public boolean isMergeCell() {
		return isMergeCell;
	}

	public void setMergeCell(boolean isMergeCell) {
		this.isMergeCell = isMergeCell;
	}

	private List<String> notLockArrer = new ArrayList<String>();

	public void addNotLockArea(String notLockArrer) {
		this.notLockArrer.add(notLockArrer);
	}

	public List<String> getNotLockArrer() {
		return this.notLockArrer;
	}

	public List<LinkedHashMap<String, String>> getHead() {
		return heads;
	}

	public void addHead(String key, String name) {
		this.addHead(0, key, name);
	}

	/**
	 * Pads the header list first, so addHead(2, k, n) on an empty sheet creates rows 0, 1 and 2;
	 * reusing a key on the same row replaces its name.
	 */
	public void addHead(int rowNum, String key, String name) {
		initList(heads, rowNum);

		heads.get(rowNum).put(key, name);
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	public void addData(Map<String, Object> row) {
		data.add(row);
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	/**
	 * Appends empty maps until index is a valid position; an index already in range changes
	 * nothing.
	 */
	private void initList(List<LinkedHashMap<String, String>> list, int index) {
		if (index < list.size()) {
			return;
		}

		while (list.size() <= index) {
			list.add(new LinkedHashMap<String, String>());
		}
	}

}
