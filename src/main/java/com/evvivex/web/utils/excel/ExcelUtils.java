/*
 * Wraps ExcelRead for uploaded streams. Each initSheet4Stream call builds a new reader with
 * blank-row skipping off and passes it the stored file name so the right workbook format is
 * chosen. It then parses and copies any failure messages into returnMsg. The overloads taking
 * titles parse only the first sheet against the expected headers, with template checking on unless
 * the caller turns it off. The overload without titles parses every sheet using its own headers.
 * Callers set the name with setExcleName before parsing and read returnMsg afterwards.
 */
package com.evvivex.web.utils.excel;

import com.evvivex.msg.Return;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Excel工具类，封装将解析后的Excel文件写入到Map集合中
 * <p>
 * Description: Excel工具类
 * </p>
 */
@SuppressWarnings("unchecked")
public class ExcelUtils {

    // 返回结果Map
    private final Map<String, List<Object>> excelData = null;
    // 返回描述信息
    private final List<String> msg = new ArrayList<String>();

    /**
     * Written only when a parse reports failure, so it stays as it was after a successful parse.
     */
    private Return returnMsg = new Return();

    /**
     * 用于excel的导入使用获取时excel的名称
     */
    private String excleName="";

    public String getExcleName()
    {
        return excleName;
    }

    public void setExcleName(String excleName)
    {
        this.excleName = excleName;
    }

    /**
     * 初始化Excel
     * 
     * @param in
     *            Excel文件输入流
     * @param titles
     *            字段名
     * @param chTitle
     *            表头名中文
     */
    public Map<String, List<Map<String, Object>>> initSheet4Stream(InputStream in, String[] titles, String[] chTitle) {
        // Defaults to checking the header against chTitle, so a header differing in count or order
        // yields an empty list and a fail message.
        return initSheet4Stream(in, titles, chTitle, true);
    }
    /**
     * 初始化Excel
     *
     * @param in
     *            Excel文件输入流
     *
     */
    public Map<String, List<Map<String, Object>>> initSheet4Stream(InputStream in) {
        ExcelRead excel = new ExcelRead();
        excel.setIgnoreBlankRow(false);
        excel.setExcelName(excleName);
        excel.initExcel(in);
        Map<String, List<Map<String, Object>>> excelMap = excel.initSheet();
        if (!excel.getReturnmsg().isSuccessflag()) {
            this.returnMsg.setFailMsg(excel.getReturnmsg().getMsgList());
        }
        return excelMap;
    }
    /**
     * 初始化Excel
     * 
     * @param in
     *            Excel文件输入流
     * @param titles
     *            字段名
     * @param chTitle
     *            表头名中文
     */
    public Map<String, List<Map<String, Object>>> initSheet4Stream(InputStream in, String[] titles, String[] chTitle, boolean checkTemplate) {
        ExcelRead excel = new ExcelRead();
        excel.setCheckTemplate(checkTemplate);
        excel.setIgnoreBlankRow(false);
        excel.setExcelName(excleName);
        excel.initExcel(in);
        // Sheet number 1 is the first sheet, and its key in the returned map is its lowercased
        // sheet name.
        Map<String, List<Map<String, Object>>> excelMap = excel.initSheet(1, titles, chTitle);
        if(!excel.getReturnmsg().isSuccessflag())
        {
            this.returnMsg.setFailMsg(excel.getReturnmsg().getMsgList());
        }
        return excelMap;
    }

    /**
     * 获取Excel数据
     * 
     * @return 返回解析后的数据集合
     */
    public Map<String, List<Object>> getExcelData() {
        return this.excelData;
    }

    public Return getReturnMsg()
    {
        return returnMsg;
    }

    public void setReturnMsg(Return returnMsg)
    {
        this.returnMsg = returnMsg;
    }
}
