/*
 * Builds an .xls workbook from a list of row maps and streams it to the HTTP response as a
 * download. Row 0 holds columnNames; each map then becomes a row whose cells are read in columns
 * order. Column widths follow the longest byte length seen in each column. Checked I/O and
 * encoding exceptions are logged, not rethrown.
 */
package com.jalrinex.util;

import com.jalrinex.exception.ServiceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>文件名称: ExcelUtil.java<br>
 */
public class ExcelUtil {
	private static Logger logger = LoggerFactory.getLogger(ExcelUtil.class);


	/**
	 * 获取一般格式的Excel文件名
	 * @param fileName
	 * @return
	 */
	private static String getCommonExcelName(String fileName){
		return fileName + DateUtils.formatDate2Str(new Date(),"yyyyMMddHHmmss") + ".xls";
	}
	

	public static void exportExcel(List<Map<String, Object>> exportList, String[] columns,
								   String[] columnNames, String fileName, HttpServletRequest request,
								   HttpServletResponse response){

		// A null or empty list fails here, before any response header is set.
		if(CollectionUtils.isEmpty(exportList)){

			throw new ServiceException(100010);
		}

		OutputStream os = null;
		StringBuilder filePath = new StringBuilder(50);
		filePath.append(request.getSession().getServletContext().getRealPath("/"))
				.append(File.separator).append("report").append(File.separator).append("template")
				.append(File.separator);

		InputStream inStream = null;
		try {

			Workbook work = new HSSFWorkbook();
			Sheet sheet = work.createSheet("sheet0");
			Row row = null;
			Cell cell = null;
			Map<String, Object> temp = null;

			row = sheet.createRow(0);
			// Width is in 1/256 of a character: bytes × 2 × 256. For example, a 4-byte header
			// gives 2048. The array is sized by columnNames, so columns must not be longer than
			// columnNames, or j overruns it.
			int[] rowMaxBytes = new int[columnNames.length];
			for (int i = 0; i < columnNames.length; i++) {
				cell = row.createCell(i);
				cell.setCellValue(columnNames[i]);
				rowMaxBytes[i] = columnNames[i].getBytes().length * 2 * 256;
			}
			int size = exportList.size();
			int rowBytes = 0;
			for (int i = 0; i < size; i++) {
				temp = exportList.get(i);
				row = sheet.createRow(i + 1);
				int j = 0;
				for (String column : columns) {
					cell = row.createCell(j);
					cell.setCellValue(MapUtils.getString(temp, column, ""));
					// A null or missing value is written as "" and counts zero bytes, so it never
					// widens the column.
					rowBytes = MapUtils.getString(temp, column, "").getBytes().length * 2 * 256;
					if (rowBytes >= rowMaxBytes[j]) {
						rowMaxBytes[j] = rowBytes;
					}
					j++;
				}
			}

			for (int i = 0; i < columnNames.length; i++) {
				int colwidth = rowMaxBytes[i];
				// Caps the width at 65280 (255 × 256), which is the 255-character limit POI
				// accepts for setColumnWidth.
				sheet.setColumnWidth(i, colwidth > 65280 ? 65280 : colwidth);
			}

			response.setContentType("application/x-msdownload;");
			//浏览器判断，IE浏览器单独处理文件名编码
			String agent = request.getHeader("User-Agent");
			// Appends a 14-digit yyyyMMddHHmmss timestamp and ".xls", so "report" becomes "report"
			// + timestamp + ".xls".
			fileName = getCommonExcelName(fileName);

			// IE and Trident agents get a URL-encoded UTF-8 name. Other agents get the UTF-8 bytes
			// reinterpreted as ISO-8859-1, so the raw bytes pass through the header unchanged.
			if(agent != null && (agent.contains("MSIE") || agent.contains("Trident"))){
				response.setHeader("Content-disposition",
						"attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
			}else {
				response.setHeader("Content-disposition",
						"attachment; filename=" + new String(fileName.getBytes("utf-8"), "ISO8859-1"));
			}
			os = response.getOutputStream();

			work.write(os);

		} catch (UnsupportedEncodingException e1) {
			logger.error("不支持的字符编码");
		} catch (FileNotFoundException e) {
			logger.error("模板文件找不到");
		} catch (IOException e) {
			logger.error("IO异常");
		}finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					logger.error("导出失败");
				}
			}

			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					logger.error("导出失败");
				}
			}
		}
	}
}
