/*
 * The sheets read from a workbook, kept in the order addSheets received them.
 */
package com.evvivex.web.utils.excel.pojo;

import java.util.ArrayList;
import java.util.List;

public class Excel {
	private List<Sheet> sheets=new ArrayList<Sheet>();

	public void addSheets(Sheet sheet) {
		sheets.add(sheet);
	}

	public List<Sheet> getSheets() {
		return sheets;
	}
}
