/*
 * Tests ExcelUtils and ExcelRead against workbooks built in memory with Apache POI, in both xls
 * and xlsx form. Each test reads the built stream and checks rows, keys and result messages.
 * TITLES are the keys and CH_TITLE the header texts that a template import expects.
 */
package com.evvivex.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import com.evvivex.web.utils.excel.ExcelRead;
import com.evvivex.web.utils.excel.ExcelUtils;
import com.evvivex.web.utils.excel.pojo.Excel;
import com.evvivex.web.utils.excel.pojo.Sheet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelJobTest {
	/**
	 * The test expects the #enum suffix to be dropped from the key, leaving sex.
	 */
	private static final String[] TITLES={"name", "birthdate", "sex#enum"};
	private static final String[] CH_TITLE={"姓名", "出生日期", "性别"};

	/* A workbook of one sheet per rows array; a LocalDate becomes a date-formatted cell, a null row or cell is left out. */
	private static InputStream workbook(boolean xls, Object[][]... sheets) throws IOException {
		try (Workbook book=xls ? new HSSFWorkbook() : new XSSFWorkbook(); ByteArrayOutputStream out=new ByteArrayOutputStream()) {
			CellStyle dateStyle=book.createCellStyle();
			// Built-in format 14 is a date format, so these cells are read as dates rather than
			// plain numbers.
			dateStyle.setDataFormat((short)14);
			for (int s=0; s<sheets.length; s++) {
				org.apache.poi.ss.usermodel.Sheet sheet=book.createSheet("Sheet"+(s+1));
				for (int r=0; r<sheets[s].length; r++) {
					if (sheets[s][r]==null) {
						continue;
					}
					// Rows keep their array index, so a null entry leaves a gap in the sheet
					// instead of moving later rows up.
					Row row=sheet.createRow(r);
					for (int c=0; c<sheets[s][r].length; c++) {
						Object value=sheets[s][r][c];
						if (value==null) {
							continue;
						}
						Cell cell=row.createCell(c);
						if (value instanceof LocalDate) {
							cell.setCellValue((LocalDate)value);
							cell.setCellStyle(dateStyle);
						} else if (value instanceof Number) {
							cell.setCellValue(((Number)value).doubleValue());
						} else {
							cell.setCellValue(String.valueOf(value));
						}
					}
				}
			}
			// The stream is built from the bytes before the try closes the workbook and the
			// buffer.
			book.write(out);
			return new ByteArrayInputStream(out.toByteArray());
		}
	}

	private static ExcelUtils utils(String name) {
		ExcelUtils utils=new ExcelUtils();
		utils.setExcleName(name);
		return utils;
	}

	@Test
	void importAgainstTheTemplateOnXlsAndXlsx() throws IOException {
		for (String name:new String[] {"users.xls", "users.xlsx"}) {
			ExcelUtils utils=utils(name);
			// The first row is the header, so two data rows follow. The birthdate is a date cell
			// in one row and the text 2001-02-03 in the other.
			Map<String, List<Map<String, Object>>> data=utils.initSheet4Stream(workbook(name.endsWith(".xls"),
				new Object[][] {CH_TITLE, {"张三", LocalDate.of(1990, 5, 6), "男"}, {"李四", "2001-02-03", "女"}}), TITLES, CH_TITLE);
			assertThat(utils.getReturnMsg().isSuccessflag()).as(name).isTrue();
			// When titles are given, the result is keyed sheet1 in lower case rather than by the
			// sheet's name.
			List<Map<String, Object>> rows=data.get("sheet1");
			assertThat(rows).hasSize(2);
			assertThat(rows.get(0)).containsEntry("name", "张三").containsKey("sex").doesNotContainKey("sex#enum");
			// The date cell and the text date are both expected to become a Date equal to that
			// day.
			assertThat(rows.get(0).get("birthdate")).isEqualTo(java.sql.Date.valueOf("1990-05-06")).isInstanceOf(Date.class);
			assertThat(rows.get(1).get("birthdate")).isEqualTo(java.sql.Date.valueOf("2001-02-03"));
		}
	}

	@Test
	void importErrorsGiveTheirMessages() throws IOException {
		ExcelUtils wrongHeader=utils("a.xlsx");
		// 生日 differs from the expected header 出生日期 in the second column, so the template check
		// fails.
		wrongHeader.initSheet4Stream(workbook(false, new Object[][] {{"姓名", "生日", "性别"}, {"张三", "1990-05-06", "男"}}), TITLES, CH_TITLE);
		assertThat(wrongHeader.getReturnMsg().getMsgList()).extracting("msg").containsExactly("导入模板不正确！");

		ExcelUtils unchecked=utils("a.xlsx");
		// The trailing false turns the header check off, so the same wrong header imports
		// successfully.
		unchecked.initSheet4Stream(workbook(false, new Object[][] {{"姓名", "生日", "性别"}, {"张三", "1990-05-06", "男"}}), TITLES, CH_TITLE, false);
		assertThat(unchecked.getReturnMsg().isSuccessflag()).isTrue();

		ExcelUtils noRows=utils("a.xls");
		// A sheet that has only the header row counts as having no data.
		noRows.initSheet4Stream(workbook(true, new Object[][] {CH_TITLE}), TITLES, CH_TITLE);
		assertThat(noRows.getReturnMsg().getMsgList()).extracting("msg").containsExactly("请添加完数据再进行导入！");

		ExcelUtils badDate=utils("a.xlsx");
		// 2001-13-45 sits in sheet row 3, counting the header as row 1, and in the second cell.
		// Only one message is expected.
		badDate.initSheet4Stream(workbook(false, new Object[][] {CH_TITLE, {"张三", "1990-05-06", "男"}, {"李四", "2001-13-45", "女"}}), TITLES, CH_TITLE);
		assertThat(badDate.getReturnMsg().getMsgList()).extracting("msg").containsExactly("导入失败！第[3]行第[2]个单元格日期格式不合法！");
	}

	@Test
	void importBySheetsOwnHeaderRows() throws IOException {
		Object[][] users={{"code", "city"}, {"U1", "上海"}, {"U2", "北京"}};
		Object[][] empty={{"code"}};
		// Without titles, each sheet's first row names the keys, and the result is keyed by the
		// sheet's own name.
		Map<String, List<Map<String, Object>>> data=utils("b.xlsx").initSheet4Stream(workbook(false, users));
		assertThat(data.get("Sheet1")).containsExactly(Map.of("code", "U1", "city", "上海"), Map.of("code", "U2", "city", "北京"));

		ExcelRead read=new ExcelRead();
		read.setExcelName("b.xls");
		read.initExcel(workbook(true, users, empty));
		Excel excel=read.initExcelData();
		// The second sheet has only a header, so ExcelRead is expected to leave it out.
		assertThat(excel.getSheets()).extracting(Sheet::getSheetName).containsExactly("Sheet1");
		assertThat(excel.getSheets().get(0).getHead().get(0)).containsOnlyKeys("code", "city");
		assertThat(excel.getSheets().get(0).getData()).hasSize(2).first().isEqualTo(Map.of("code", "U1", "city", "上海"));
	}

	@Test
	void numbersRowsAfterAGapOddHeadersAndEmptySheetsAreRead() throws IOException {
		Object[][] numbers={{"code", null, 2024}, {"U1", -1.5, 13800138000L}, null, {"U3", 3, 4}};
		Map<String, List<Map<String, Object>>> data=utils("c.xlsx").initSheet4Stream(workbook(false, numbers, new Object[0][]));
		// The blank header cell gives the key "" and the number 2024 gives "2024". Numbers come
		// back as text without a trailing .0, so -1.5 stays "-1.5" and 3 becomes "3". The missing
		// row index 2 is skipped.
		assertThat(data.get("Sheet1")).containsExactly(Map.of("code", "U1", "", "-1.5", "2024", "13800138000"),
			Map.of("code", "U3", "", "3", "2024", "4"));
		// A sheet with no rows still yields an entry, holding an empty list.
		assertThat(data.get("Sheet2")).isEmpty();
	}
}
