package com.jalrinex.util;

import com.jalrinex.exception.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * 读取Excel
 * <p>文件名称: ExcelReader.java<br>
 * <p>文件描述: Excel工具类</p>
 */
public class ExcelReader{
    /**
     * 读取文件(默认第一行为表头)
     * @param inputStream 输入流
     * @param columns 需要读得字段
     * @param columnNames Excel表头(用于判断是否为正确模板)
     * @return
     * @throws IOException
     */
    public static List<Map<String, Object>> read(InputStream inputStream, String[] columns,
                                                 String[] columnNames) throws IOException{
        return read(inputStream, columns, columnNames, 1);
    }

    /**
     * 读取文件
     * @param inputStream 输入流
     * @param columns 需要读得字段
     * @param columnNames Excel表头(用于判断是否为正确模板)
     * @param trLine 开始行数
     * @return
     * @throws IOException
     */
    public static List<Map<String, Object>> read(InputStream inputStream, String[] columns,
                                                 String[] columnNames, int trLine)
            throws IOException{
        // Only the binary .xls format is read, and only its first sheet.
        HSSFWorkbook wb = new HSSFWorkbook(inputStream);
        HSSFSheet sheet = wb.getSheetAt(0);

        /** 获取最后一行的行号 **/
        int trLength = sheet.getLastRowNum();
        // trLine is 1-based: the header sits at index trLine-1 and data starts at index trLine.
        // With the default 1, index 0 is the header.
        HSSFRow row = sheet.getRow(trLine - 1); // 获取表头所在行
        String columnName;

        /** 判断是否是正确的模板 **/
        for(int k = 0; k < columnNames.length; k++){
            // A missing header row reads as empty cells, so it fails the template check.
            columnName = getCellValue(row == null ? null : row.getCell(k));

            // Header cells are matched by position with surrounding whitespace ignored; any
            // mismatch rejects the file.
            if(!(columnNames[k].trim().equals(columnName.trim())))
                throw new ServiceException("模板错误");
        }
        List<Map<String, Object>> result = new ArrayList<>();
        // getLastRowNum is a 0-based index, so <= includes the last row.
        for(int i = trLine; i <= trLength; i++){
            row = sheet.getRow(i);// 第i行
            // Rows never created in the sheet come back null and are skipped.
            if(row == null){
                continue;
            }
            Map<String, Object> item = new HashMap<>();
            // 是否空行
            boolean allEmpty = true;
            // 填充每行数据
            for (int k = 0; k < columns.length; k++) {
                // columns[k] always reads cell k, so the order of columns must match the sheet's
                // column order.
                String cellValue = getCellValue(row.getCell(k));
                if (StringUtils.isNotEmpty(cellValue)) {
                    allEmpty = false;
                }
                item.put(columns[k], cellValue);
            }
            // Rows whose listed cells are all empty are dropped.
            if (!allEmpty) {
                // 1-based sheet row number, e.g. index 4 is stored as 5.
                item.put("rownum", i + 1);
                result.add(item);
            }
        }
        return result;
    }


    /**
     * 获取Cell的值
     * @param cell
     * @return
     */
    @SuppressWarnings("deprecation")
    private static String getCellValue(Cell cell){
        String cellValue = "";
        DataFormatter formatter = new DataFormatter();
        if(cell != null){
            // 判断数据的类型
            switch(cell.getCellType()){
                case Cell.CELL_TYPE_NUMERIC: // 数字
                    // as a date!
                    if (DateUtil.isCellDateFormatted(cell)) {
                        // Date cells are rendered in the cell's own display format.
                        cellValue = formatter.formatCellValue(cell);
                    }
                    else {
                        double value = cell.getNumericCellValue();
                        long longValue = (long)value;
                        DecimalFormat df;
                        // Whole numbers print without decimals (3.0 gives "3"); others print with
                        // two decimals (1.5 gives "1.50").
                        if (value == longValue) {
                            df = new DecimalFormat("0");
                        }
                        else {
                            df = new DecimalFormat("0.00");
                        }
                        cellValue = df.format(cell.getNumericCellValue());
                    }
                    break;
                case Cell.CELL_TYPE_STRING: // 字符串
                    cellValue = cell.getStringCellValue();
                    break;
                case Cell.CELL_TYPE_BOOLEAN: // Boolean
                    cellValue = String.valueOf(cell.getBooleanCellValue());
                    break;
                case Cell.CELL_TYPE_FORMULA: // 公式
                    try {
                        // Tries the cached numeric result first; any other result throws
                        // IllegalStateException and falls back to the string, a boolean's text, or
                        // "" for an error as for an error cell. A numeric result of 3 gives "3.0",
                        // unlike a plain numeric cell.
                        cellValue = String.valueOf(cell.getNumericCellValue());
                    }
                    catch (IllegalStateException e) {
                        int resultType = cell.getCachedFormulaResultType();
                        cellValue = resultType == Cell.CELL_TYPE_BOOLEAN ? String.valueOf(cell.getBooleanCellValue())
                                : resultType == Cell.CELL_TYPE_ERROR ? "" : String.valueOf(cell.getRichStringCellValue());
                    }
                    break;
                case Cell.CELL_TYPE_BLANK: // 空值
                    cellValue = "";
                    break;
                case Cell.CELL_TYPE_ERROR: // 故障
                    cellValue = "";
                    break;
                default:
                    cellValue = cell.toString().trim();
                    break;
            }
        }
        // A null cell gives "", and every result is trimmed.
        return cellValue.trim();
    }
}
