/*
 * Reads an .xls or .xlsx workbook with Apache POI and turns sheets into lists of row maps whose
 * keys come from the header rows. A caller sets options first: file name, template check,
 * blank-row skipping and header row count. It then loads a workbook with initExcel and calls
 * initSheet or initExcelData. Results collect in excelMap under each sheet name, and problems are
 * recorded as fail messages in returnmsg instead of being thrown. Each sheet goes through
 * initSheetData, which reads the header via initHeader, each data row via initRowData and each
 * cell via initCellData, moving the shared sheet and oneRow cursors as it goes.
 */
package com.evvivex.web.utils.excel;

import com.evvivex.logger.Ulog;
import com.evvivex.msg.Return;
import com.evvivex.msg.pojo.Message;
import com.evvivex.utils.DateUtils;
import com.evvivex.utils.StrUtils;
import com.evvivex.web.utils.excel.pojo.Excel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@SuppressWarnings("unchecked")
public class ExcelRead
{
    /**
     * Null until initExcel succeeds; the parsing methods use it without a null check, so initExcel
     * must run first and succeed.
     */
    private Workbook workBook = null;

    /**
     * Insertion-ordered, so sheets come back in parse order. Repeated initSheet calls on one
     * instance add to this same map and overwrite entries that have the same sheet name.
     */
    private Map<String, List<Map<String, Object>>> excelMap = new LinkedHashMap<String, List<Map<String, Object>>>();

    /**
     * When true, a row whose first cell is missing or blank is skipped instead of yielding an
     * entry.
     */
    private boolean ignoreBlankRow = false;

    private Sheet sheet = null;

    /**
     * Row cursor that initHeader reads, so it must point at the header row before initHeader is
     * called.
     */
    private Row oneRow = null;

    /**
     * Rows with an index below this value are header rows; with the default 1, only row 0 is a
     * header and data starts at row 1.
     */
    private int headNum = 1;
    
    /**
     * Receives fail messages for a template mismatch, a sheet with no data and an invalid date;
     * callers check its success flag after parsing.
     */
    private Return returnmsg = new Return();
    
    /**
     * When true, a header that does not match chTitle exactly stops the sheet's parsing with an
     * empty list.
     */
    private boolean checkTemplate = false;
    
    /**
     * Only its ending matters: initExcel(InputStream) picks the .xls reader when it ends in .xls
     * and the .xlsx reader otherwise, including when it is left empty.
     */
    private String excelName = "";

    public String getExcelName()
    {
        return excelName;
    }

    public  void setExcelName(String excelName)
    {
        this.excelName = excelName;
    }

    public void setCheckTemplate(boolean checkTemplate)
    {
        this.checkTemplate = checkTemplate;
    }

    /**
     * 初始化Excel
     * 
     * @param filePath
     *            Excel文件路劲
     */
    public void initExcel(String filePath)
    {
        // An IOException is only logged, and workBook keeps its earlier value, which is null on a
        // new instance.
        try
        {
            // Any path not ending in lowercase .xls, including one ending in .XLS, goes to the
            // XSSF reader.
            if (filePath.endsWith(".xls"))
            {
                POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(filePath));
                workBook = new HSSFWorkbook(fs);
            }
            else
            {
                workBook = new XSSFWorkbook(new FileInputStream(filePath));
            }
        }
        catch (IOException e)
        {
            Ulog.error(e);
        }
    }

    /**
     * 初始化Excel
     * 
     * @param in
     *            Excel文件输入流
     */
    public void initExcel(InputStream in)
    {
        try
        {
            // A stream carries no name, so the format comes from excelName; setExcelName must be
            // called before this.
            if (excelName.endsWith(".xls"))
            {
                POIFSFileSystem fs = new POIFSFileSystem(in);
                workBook = new HSSFWorkbook(fs);
            }
            else
            {
                workBook = new XSSFWorkbook(in);
            }
        }
        catch (IOException e)
        {
            Ulog.error(e);
        }
    }

    /**
     * 以每个Sheet的首行作为表头，解析Excel为Excel对象
     */
    public Excel initExcelData()
    {
        // Holds one sheet's header texts and is cleared before each qualifying sheet.
        List<String> list = new ArrayList<String>();
        Excel excel = new Excel();
        Sheet _sheet = null;
        Row fstRow = null;
        Iterator<Cell> cellIt = null;
        Cell aCell = null;
        for (int i = 0; i < workBook.getNumberOfSheets(); i++)
        {
            _sheet = workBook.getSheetAt(i);
            // Sheets with at most one physical row, meaning empty or header-only sheets, are left
            // out of the result.
            if (_sheet.getPhysicalNumberOfRows() > 1)
            {
                list.clear();
                com.evvivex.web.utils.excel.pojo.Sheet sheet = new com.evvivex.web.utils.excel.pojo.Sheet();
                sheet.setSheetName(_sheet.getSheetName());
                fstRow = workBook.getSheetAt(i).getRow(0);
                cellIt = fstRow.iterator();
                while (cellIt.hasNext())
                {
                    aCell = cellIt.next();// 一个cell单元格数据
                    if (aCell == null)
                    {
                        continue;
                    }
                    // Each trimmed header text serves as both display name and key, so addHead
                    // receives it twice.
                    String cellData = StrUtils.trimStr(initCellData(aCell));
                    sheet.addHead(cellData, cellData);
                    list.add(cellData);
                }
                // Both arguments are String[], so the map-building overload runs. Because titles
                // and chTitle are identical, each header maps to itself, and row maps are keyed by
                // the header text as written.
                sheet.setData(initSheetData(i, list.toArray(new String[0]), list.toArray(new String[0])));
                excel.addSheets(sheet);
            }
        }
        return excel;
    }

    /**
     * 以每个Sheet的首行作为表头，解析Excel为List<Map>
     */
    public Map<String, List<Map<String, Object>>>initSheet()
    {
        Ulog.debug("共[" + workBook.getNumberOfSheets() + "]个Sheet");
        for (int i = 0; i < workBook.getNumberOfSheets(); i++)
        {
            // initHeader reads oneRow. With an empty chTitle and an empty map, it only collects
            // the header texts into cellData.
            oneRow = workBook.getSheetAt(i).getRow(0);
            List<String> cellData= new ArrayList<String>();
            initHeader(new String[0], new HashMap<String, String>(), cellData);
            Ulog.debug("第[" + (i + 1) + "]个Sheet");
            // With titles equal to chTitle, the sheet's own header texts become the row keys.
            excelMap.put(workBook.getSheetName(i), initSheetData(i, cellData.toArray(new String[0]), cellData.toArray(new String[0])));
        }
        return excelMap;
    }
    
    /**
     * 根据表头TiTle，解析所有Sheet为List<Map>
     * 并初始化，保存到Map中
     * 
     * @param object
     *            未使用
     * @param titles
     *            字段名
     * @param chTitle
     *            表头名中文
     */
    public Map<String, List<Map<String, Object>>> initSheet(Object object, String[] titles, String[] chTitle)
    {
        Ulog.debug("共[" + workBook.getNumberOfSheets() + "]个Sheet");
        // The same titles and chTitle are applied to every sheet in the workbook.
        for (int i = 0; i < workBook.getNumberOfSheets(); i++)
        {
            Ulog.debug("第[" + (i + 1) + "]个Sheet");
            excelMap.put(workBook.getSheetName(i), initSheetData(i, titles, chTitle));
        }
        return excelMap;
    }

    /**
     * 根据表头TiTle，解析Excel为List<Map>
     * 并初始化，保存到Map中
     * 
     * @param sheetNum  sheet编号
     * @param titles    字段名
     * @param chTitle   表头名中文
     * @return      返回Map对象
     */
    public Map<String, List<Map<String, Object>>> initSheet(int sheetNum, String[] titles, String[] chTitle)
    {
        Ulog.debug("共[" + workBook.getNumberOfSheets() + "]个Sheet");
        // sheetNum is 1-based, so 1 reads sheet index 0. A sheetNum larger than the sheet count
        // leaves excelMap unchanged.
        if ((sheetNum - 1) < workBook.getNumberOfSheets())
        {
            Ulog.debug("第[" + sheetNum + "]个Sheet");
            // Unlike the other initSheet overloads, this one stores the key as the sheet name
            // lowercased with Locale.ROOT, so "Users" becomes "users".
            excelMap.put(workBook.getSheetName(sheetNum - 1).toLowerCase(Locale.ROOT), initSheetData(sheetNum - 1, titles, chTitle));
        }
        return excelMap;
    }

    /**
     * 初始化解析Excel Sheet数据（遍历每一行，进行解析）
     * 
     * @param sheetNum
     *            sheet编号
     * @param titles
     *            字段名
     * @param obj
     *            行对象模板
     * @return 返回List<Object>对象
     */
    private List<Object> initSheetData(int sheetNum, String[] titles, Object obj)
    {
        // Makes one new instance of obj's class per kept data row by reflection, which needs an
        // accessible no-argument constructor. initRowData here only decides whether a row is kept;
        // it does not fill the object.
        List<Object> list = new ArrayList<Object>();
        sheet = workBook.getSheetAt(sheetNum);
        if (sheet == null)
        {
            return list;
        }
        // getLastRowNum is zero-based, so a sheet whose last row is index 4 gives 5 rows, empty
        // rows in between included.
        int rows = sheet.getLastRowNum() + 1;
        if (rows <= 0)
        {
            return list;
        }
        int i = 0;
        int j = 0;
        while (i < rows)
        {
            if (i < headNum)
            {
                i++;
                j++;
                continue; // 略过表头
            }
            Ulog.debug("第[" + (i + 1) + "]行");
            // Uses the same i/j row-walking scheme as the map-building overload below.
            oneRow = sheet.getRow(i == j ? i : j);
            while ((oneRow == null || StrUtils.isNull(oneRow.getCell(0))) && this.ignoreBlankRow && j <= rows)
            {
                j++;
                oneRow = sheet.getRow(j);
            }
            i++;
            j++;
            if (oneRow == null)
            {
                continue;
            }
            try
            {
                // Any failure here, such as a class without a usable no-argument constructor, is
                // logged and only that row is dropped.
                Object aObject = Class.forName(obj.getClass().getName()).newInstance();// 新建一个对象
                if (initRowData(oneRow, aObject, titles))
                {
                    list.add(aObject);
                }
            }
            catch (Exception e)
            {
                Ulog.error(e);
            }
        }
        return list;
    }

    /**
     * Parses one sheet into row maps: the header rows are translated from chTitle to titles to
     * form the keys, then each data row is read cell by cell into a HashMap.
     */
    private List<Map<String, Object>> initSheetData(int sheetNum, String[] titles, String[] chTitle)
    {
        // chTitle must be at least as long as titles, because each titles index is also used on
        // chTitle. For example, titles {"name"} with chTitle {"姓名"} maps the header 姓名 to the key
        // name.
        Map<String, String> clmKey = new HashMap<String, String>();//为了方便匹配excel的列名，对列名进行保存
        for (int tit = 0; tit < titles.length; tit++)
        {
            clmKey.put(chTitle[tit], titles[tit]);//key:chTitle value:title
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        this.sheet = workBook.getSheetAt(sheetNum);
        if (this.sheet == null)
        {
            return list;
        }
        int rows = this.sheet.getLastRowNum() + 1;
        if (rows <= 0)
        {
            return list;
        }
        // i counts the rows handled and bounds the loop, while j is the physical row actually
        // read. They stay equal until a blank row is skipped. Example: with ignoreBlankRow on and
        // row 2 blank, i=2 reads row 3, and j moves on to 4 for the next pass.
        int i = 0;
        int j = 0;
        List<String> headerList = new ArrayList<String>();
        while (i < rows)
        {
            if (i < headNum)
            {
                // A new list is created for each header row, so with headNum above 1 the keys come
                // from the last header row.
                headerList = new ArrayList<String>();
                this.oneRow = this.sheet.getRow(i);
                boolean isTemplate = initHeader(chTitle, clmKey, headerList);
                // A mismatch returns before any data row is read, so the list is empty and the
                // empty-data message below is not added.
                if(checkTemplate && !isTemplate)
                {
                    this.returnmsg.setFailMsg(new Message("导入模板不正确！"));
                    return list;
                }
                i++;
                j++;
                continue; // 略过表头
            }
            // The titles argument is replaced by keys built from the sheet's own header, so cells
            // are matched to keys by the sheet's column position, not by the order of the titles
            // array.
            titles = headerList.toArray(new String[0]);
            Ulog.debug("第[" + (i + 1) + "]行");
            this.oneRow = this.sheet.getRow(i == j ? i : j);
            // Skipping happens only with ignoreBlankRow set; a row counts as blank when it is
            // missing or StrUtils.isNull holds for its first cell.
            while ((this.oneRow == null || StrUtils.isNull(this.oneRow.getCell(0))) && this.ignoreBlankRow && j <= rows)
            {
                j++;
                this.oneRow = this.sheet.getRow(j);
            }
            i++;
            j++;
            if (this.oneRow == null)
            {
                continue;
            }
            try
            {
                Map<String, Object> aObject = new HashMap<String, Object>();// 新建一个对象
                // i has already been incremented, so with no skipped rows the value passed is the
                // zero-based index plus 2, and initRowData shows it minus 1. For index 1, it
                // passes 3 and reports row 2, the sheet's 1-based row number.
                if (this.initRowData(this.oneRow, aObject, titles,i+1))
                {
                    list.add(aObject);
                }
            }
            catch (Exception e)
            {
                Ulog.error(e);
            }
        }
        // A sheet with only header rows, or whose rows were all dropped, gets this fail message,
        // which callers read through getReturnmsg.
        if(list.size()==0)
        {
            this.returnmsg.setFailMsg(new Message("请添加完数据再进行导入！"));
        }
        return list;
    }
    
    /*** 
     * 表头刷选,去除动态表头和重复表头列 
     */  
    private boolean initHeader(String[] chTitle, Map<String, String> clmKey, List<String> headerList)
    {
        // A missing header row counts as zero columns. getLastCellNum is one past the last cell
        // index, so it counts gaps as columns.
        int clmNum = this.oneRow == null ? 0 : this.oneRow.getLastCellNum();
        // The template matches only when the column count equals chTitle's length and each header
        // equals chTitle at the same position. For example, chTitle {"姓名","年龄"} against headers
        // 姓名, 年龄, 备注 fails on the count.
        boolean isTemplate = clmNum==chTitle.length;
        for(int c = 0; c < clmNum; c++)
        {
            // A missing header cell reads as "", and a numeric one as the text it shows.
            String titleValue = new DataFormatter().formatCellValue(this.oneRow.getCell(c));
            String titleKey = clmKey.get(titleValue);
            if(c < chTitle.length)
            {
                isTemplate = isTemplate && chTitle[c].equals(titleValue);
            }
            // Header texts that are not found in clmKey are used as keys exactly as written.
            if(StrUtils.isNull(titleKey))
            {
                headerList.add(titleValue);
            }
            else
            {
                headerList.add(titleKey);
            }
        }
        return isTemplate;
    }

    /**
     * 初始化解析Excel一行数据
     * 
     * @param aRow
     * @param aObject
     *            初始化对象
     * @param titles
     *            字段数组
     */
    private boolean initRowData(Row aRow, Object aObject, String[] titles)
    {
        // Only checks the row: with ignoreBlankRow set, an empty first cell rejects it, and
        // aObject is never written.
        Cell cell = null;
        int cells = titles.length;
        Object obj = null;
        for (int i = 0; i < cells; i++)
        {
            Ulog.debug("第[" + (i + 1) + "]个单元格");
            cell = aRow.getCell(i);
            if (cell == null)
            {
                continue;
            }
            obj = initCellData(cell);
            if (ignoreBlankRow && i == 0 && "".equals(obj))
            {
                return false;
            }
        }
        return true;
    }
    
    private boolean initRowData(Row aRow, Map<String, Object> aObject, String[] titles, int rownum)
    {
        Cell cell = null;
        // Only the first titles.length columns are read; a missing cell within that range is
        // stored as an empty string.
        int cells = titles.length;
        Object obj = null;
        for (int i = 0; i < cells; i++)
        {
            Ulog.debug("第[" + (i + 1) + "]个单元格");
            cell = aRow.getCell(i);
            if (cell == null)
            {
                aObject.put(titles[i], "");
                continue;
            }
            obj = initCellData(cell);
            // An empty cell value is stored as it is, so the date and enum conversions below never
            // see an empty string; only an empty first cell goes on to the blank-row check.
            if("".equals(obj) && !(ignoreBlankRow && i == 0))
            {
                aObject.put(titles[i], obj);
                continue;
            }
            if (ignoreBlankRow && i == 0 && "".equals(obj))
            {
                return false;
            }
            // Any key ending in "date" must hold text DateUtils accepts. An invalid value records
            // a fail message naming the row and column, but the row is still kept, without that
            // key.
            if(titles[i].endsWith("date"))
            {
                if(!DateUtils.isValidDate(obj.toString()))
                {
                    this.returnmsg.setFailMsg(new Message("导入失败！第["+(rownum-1)+"]行第["+(i+1)+"]个单元格日期格式不合法！"));
                }
                else
                {
                    aObject.put(titles[i], DateUtils.string2Date(StrUtils.trimStr(obj)));
                }
            }
            else if(titles[i].indexOf("#") != -1)//判断是否是枚举类型
            {
                // A key of the form field#enumName stores, under field, the code looked up for the
                // cell text. For example, "sex#Gender" with cell 男 stores the entry cached as
                // RepEnum_Gender男 under sex. Any other split length stores nothing.
                String[] arr = titles[i].split("#");
                if(arr.length==2)
                {
                    String enumCode = getEnumCodeByName(arr[1],StrUtils.trimStr(obj) );
                    aObject.put(arr[0], enumCode);
                }
            }
            else
            {
                aObject.put(titles[i], obj);
            }
        }
        return true;
    }

    /**
     * Static, so it is shared by every ExcelRead instance; keys are "RepEnum_" followed by the
     * enum name and the item name.
     */
    private static Map<String,String> cache = new HashMap<String,String>();
    
    private String getEnumCodeByName(String enumParent,String enumName)
    {
        // Looks the item up in the static cache by enumParent followed by enumName and returns the
        // trimmed code.
        String enumCode =StrUtils.trimStr(cache.get("RepEnum_"+enumParent+enumName));
        if(!StrUtils.isNull(enumCode))
        {
            return enumCode;
        }
        //去缓存获取
        enumCode = StrUtils.trimStr(cache.get("RepEnum_"+enumParent+enumName));
        return enumCode;
    }
    
    /**
     * Converts a cell to a Java value: Boolean for booleans, Date for date-formatted numbers, text
     * for other plain numbers and strings, and an empty string for blank and error cells.
     */
    private Object initCellData(Cell cell) {
        Object value = "";
        String formula = "";
        switch (cell.getCellType()) {
            case BOOLEAN:// boolean型
                value = cell.getBooleanCellValue();
                Ulog.debug("数据类型为Boolean,值为[" + value + "]");
                break;
            case NUMERIC: // 0:数字型
                double d = 0d;
                // A date, stored in a cell, is awfully similar to a number.
                // A way of determining whether a cell contains a date value is
                // to test
                // if it is formatted with one of the built-in date formats, as
                // tested
                // by isBuiltinDateFormat
                if (DateUtil.isCellDateFormatted(cell)) {
                    value = DateUtil.getJavaDate(cell.getNumericCellValue());
                    Ulog.debug("数据类型为Date,值为[" + value + "]");
                    break;
                }
                d = cell.getNumericCellValue();
                // A number with no fraction is stored as integer text, for example 3.0 becomes "3".
                if (Math.abs(d - (long) d) < Double.MIN_VALUE) // d 和 (long)d的差值小于double的最小值---》d小数位全部为0
                {
                    value = Long.toString((long) d);
                }
                else // d有小数位
                {
                    // A value with a fraction keeps its Double.toString text, so 2.5 gives "2.5".
                    value = Double.toString(d);
                }
                Ulog.debug("数据类型为Double,值为[" + value + "]");
                break;
            case STRING: // 1:字符型
                value = StrUtils.trimStr(cell.getRichStringCellValue());
                Ulog.debug("数据类型为String,值为[" + value + "]");
                break;
            case BLANK:// 3 空值
                value = "";
                Ulog.debug("单元格值为空");
                break;
            case ERROR:// 5 故障
                value = "";
                Ulog.debug("单元格取值出现错误");
                break;
            case FORMULA:// 2 公式
                formula = cell.getCellFormula();// 取得单元格的形式
                // Formula cells are read by their cached result, so no formula is evaluated here.
                switch (cell.getCachedFormulaResultType()) {
                    case BOOLEAN: // boolean类型 的值 直接读取
                        value = cell.getBooleanCellValue();
                        Ulog.debug("数据类型为公式,公式为[" + formula + "],取值为Boolean,值为[" + value + "]");
                        break;
                    case NUMERIC: // 0 数字
                        if (DateUtil.isCellDateFormatted(cell)) // 为“数字”型 因有多种形式 而日期只是其中一种
                        {
                            value = DateUtil.getJavaDate(cell.getNumericCellValue());
                            Ulog.debug("数据类型为公式,公式为[" + formula + "],取值为Date,值为[" + value + "]");
                        }
                        else
                        {
                            // Unlike a plain numeric cell, a numeric formula result is returned as
                            // a Double, so 3.0 stays 3.0 instead of becoming "3".
                            value = cell.getNumericCellValue(); // /数字
                            Ulog.debug("数据类型为公式,公式为[" + formula + "],取值为Double,值为[" + value + "]");
                        }
                        break;
                    case STRING: // 1 字符串，也就是说此处的字符只能用在公式计算中
                        value = StrUtils.trimStr(cell.getRichStringCellValue());
                        Ulog.debug("数据类型为公式,公式为[" + formula + "],取值为String,值为[" + value + "]");
                         break;
                    case BLANK: // 3
                        value = "";
                        Ulog.debug("数据类型为公式,公式为[" + formula + "],取值为 空值,值为[" + value + "]");
                        break;
                    case ERROR: // 5
                        value = "";
                        Ulog.debug("数据类型为公式,公式为[" + formula + "],取值为 ERROR,值为[" + value + "]");
                        break;
                    default:
                        value = StrUtils.trimStr(cell.getRichStringCellValue());
                        Ulog.debug("数据类型为公式,公式为[" + formula + "],转为取值为String,值为[" + value + "]");
                        break;
                }
                break;
            default: // 默认：默认按String类型处理
                value = StrUtils.trimStr(cell.getRichStringCellValue());
                Ulog.debug("默认按String类型处理,值为[" + value + "]");
                break;
        }
        return value;
    }

    /**
     * 获取对象数据
     * 
     * @return 返回对象集合
     */
    public Map<String, List<Map<String, Object>>> getExcelData()
    {
        // Returns the field itself, so it holds every sheet this instance has parsed so far.
        return this.excelMap;
    }

    public List<?> getExcelData(String sheetName)
    {
        // Keys are stored sheet names; after initSheet(int, ...) they are lowercased, so the
        // lookup must use the lowercased name.
        return this.excelMap.get(sheetName);
    }

    /**
     * Describle Excel空行是否排除
     * 
     * @return 当空行被排除时，返回true,否则返回false
     */
    public boolean isIgnoreBlankRow()
    {
        return ignoreBlankRow;
    }

    /**
     * 设置Excel空行是否排除
     * 
     * @param ignoreBlankRow
     *            排除空行时，请设置为true.否则默认为false
     */
    public void setIgnoreBlankRow(boolean ignoreBlankRow)
    {
        this.ignoreBlankRow = ignoreBlankRow;
    }

    /**
     * 描述Excel头占几行
     * 
     * @return 占据行
     */
    public int getHeadNum()
    {
        return headNum;
    }

    /**
     * 设置Excel头占几行
     * 
     * @param headNum
     *            Excel头行数至少为1
     */
    public void setHeadNum(int headNum)
    {
        // With 0, no header row is read, headerList stays empty, and every present data row yields
        // an empty map.
        this.headNum = headNum;
    }

    /**
     * @return the returnmsg
     */
    public Return getReturnmsg()
    {
        return returnmsg;
    }

    /**
     * @param returnmsg the returnmsg to set
     */
    public void setReturnmsg(Return returnmsg)
    {
        // Messages already recorded stay on the old object; later failures go to the new one.
        this.returnmsg = returnmsg;
    }

}
