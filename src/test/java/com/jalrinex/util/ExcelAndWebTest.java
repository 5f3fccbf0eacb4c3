/*
 * Tests Excel import and export and two request-reading helpers. ExcelReader is called directly on
 * a workbook built in memory, while ExcelUtil.exportExcel, MessageParser.getEsbHttpRequest and
 * MultiParseFile run inside servlets of an embedded Jetty server, so they see real requests and
 * responses. The workbook holds typed cells, a formatted date, formulas, a blank row and a gap, to
 * pin down how each kind of cell is read into a string and which rows are kept.
 */
package com.jalrinex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalrinex.exception.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Excel import and export, and the helpers that read servlet requests, in Jetty on 127.0.0.1.
 */
public class ExcelAndWebTest {

    private static Server server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // SESSIONS adds a session handler to the context, so the helpers under test can work with
        // a full servlet request.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
                List<Map<String, Object>> rows = new ArrayList<>();
                rows.add(new HashMap<String, Object>());
                rows.get(0).put("name", "苹果");
                rows.get(0).put("qty", 3);
                // The name parameter becomes the file-name prefix; one row with two columns is
                // exported under the two given header texts.
                ExcelUtil.exportExcel(rows, new String[] { "name", "qty" }, new String[] { "名称", "数量" }, req.getParameter("name"), req, resp);
            }
        }), "/export");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // The encoding is set before getWriter, so the non-ASCII text echoed back is
                // written as UTF-8.
                resp.setCharacterEncoding("UTF-8");
                resp.getWriter().print(MessageParser.getEsbHttpRequest(req));
            }
        }), "/esb");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            @SuppressWarnings("unchecked")
            protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // After resolveMultipart, the ordinary form fields are expected in the request
                // attribute autoAttribute as a map of String arrays.
                MultipartHttpServletRequest multipart = new MultiParseFile().resolveMultipart(req);
                Map<String, String[]> kept = (Map<String, String[]>) req.getAttribute("autoAttribute");
                resp.getWriter().print(kept.get("title")[0] + "|" + new String(multipart.getFile("file").getBytes(), StandardCharsets.UTF_8));
            }
        }), "/upload");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Writes the body as UTF-8 with the given content type; the request is completed when the
     * caller reads the response.
     */
    private static HttpURLConnection post(String path, String contentType, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return conn;
    }

    private static String text(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    @Test
    public void excelRowsAreReadAsMaps() throws IOException {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        // The header row written into the sheet must equal the header array passed to the reader,
        // or reading fails.
        String[] header = { "名称", "数量", "价格", "日期", "有效", "合计", "足量", "均价" };
        Row row = sheet.createRow(0);
        for (int i = 0; i < header.length; i++) {
            row.createCell(i).setCellValue(header[i]);
        }
        row = sheet.createRow(1);
        // The padded text is expected back trimmed, as "A".
        row.createCell(0).setCellValue(" A ");
        // The reader is expected to give the whole number 3 as "3" but 1.5 as "1.50".
        row.createCell(1).setCellValue(3);
        row.createCell(2).setCellValue(1.5);
        CellStyle dateStyle = workbook.createCellStyle();
        dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
        Calendar date = Calendar.getInstance();
        // clear() zeroes every field, including the time of day, so the cell holds a date at
        // midnight, which the yyyy-mm-dd style formats as a plain date.
        date.clear();
        date.set(2026, Calendar.DECEMBER, 16);
        row.createCell(3).setCellValue(date);
        row.getCell(3).setCellStyle(dateStyle);
        row.createCell(4).setCellValue(true);
        // The formula results are 3 * 2 = 6, read as "6.0"; 3 > 2, read as "true"; and a division
        // by zero, an error read as "".
        row.createCell(5).setCellFormula("B2*2");
        row.createCell(6).setCellFormula("B2>2");
        row.createCell(7).setCellFormula("C2/0");
        // Sheet row 3 holds only a blank and the fourth row does not exist; both are skipped, so
        // only rows 2 and 5 are returned.
        sheet.createRow(2).createCell(0).setCellValue(" ");
        sheet.createRow(4).createCell(1).setCellValue(2);
        // evaluateAll stores each formula's result in the file, so the reader sees cached values
        // without evaluating formulas itself.
        workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        workbook.write(file);

        String[] columns = { "name", "qty", "price", "date", "valid", "total", "enough", "average" };
        List<Map<String, Object>> rows = ExcelReader.read(new ByteArrayInputStream(file.toByteArray()), columns, header);
        assertEquals(2, rows.size());
        Map<String, Object> first = rows.get(0);
        assertEquals("A", first.get("name"));
        assertEquals("3", first.get("qty"));
        assertEquals("1.50", first.get("price"));
        assertEquals("2026-12-16", first.get("date"));
        assertEquals("true", first.get("valid"));
        assertEquals("6.0", first.get("total"));
        assertEquals("true", first.get("enough"));
        assertEquals("", first.get("average"));
        // rownum is the 1-based sheet row number, so index 1 gives 2 and index 4 gives 5; row 5
        // has no name cell, which reads as "".
        assertEquals(2, first.get("rownum"));
        assertEquals(5, rows.get(1).get("rownum"));
        assertEquals("", rows.get(1).get("name"));

        // Changing one expected header makes the sheet no longer match the template, and read must
        // throw ServiceException.
        header[2] = "单价";
        try {
            ExcelReader.read(new ByteArrayInputStream(file.toByteArray()), columns, header);
            fail();
        } catch (ServiceException e) {
            assertEquals("模板错误", e.getMsg());
        }
    }

    @Test
    public void excelExportIsAnAttachment() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/export?name=report").openConnection();
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
        // The file name is the name parameter followed by exactly 14 digits and .xls.
        assertTrue(conn.getHeaderField("Content-disposition").matches("attachment; filename=report\\d{14}\\.xls"));
        HSSFSheet sheet = new HSSFWorkbook(conn.getInputStream()).getSheetAt(0);
        assertEquals("名称", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("苹果", sheet.getRow(1).getCell(0).getStringCellValue());
        // The number 3 from the row map is exported as a text cell "3".
        assertEquals("3", sheet.getRow(1).getCell(1).getStringCellValue());

        conn = (HttpURLConnection) new URL(base + "/export?name=%E6%8A%A5%E8%A1%A8").openConnection();
        // For a Trident user agent, the percent-encoded name is expected to appear still encoded
        // in Content-disposition.
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Trident/7.0; rv:11.0)");
        assertTrue(conn.getHeaderField("Content-disposition").matches("attachment; filename=%E6%8A%A5%E8%A1%A8\\d{14}\\.xls"));

        try {
            // An empty row list is rejected with code 100010 before the request or response is
            // touched, which is why null is passed for both.
            ExcelUtil.exportExcel(new ArrayList<Map<String, Object>>(), new String[0], new String[0], "x", null, null);
            fail();
        } catch (ServiceException e) {
            assertEquals(100010, e.getCode());
            assertEquals("请选择要导出的数据！", e.getMsg());
        }
    }

    @Test
    public void esbRequestBodyIsReadOnOneLine() throws IOException {
        // The tests run with ISO-8859-1 as the platform default (pom.xml), and the body is UTF-8.
        HttpURLConnection conn = post("/esb", "text/xml", "<MbfService>\n  <input1>\r\n    <a>苹果</a>\n  </input1>\n</MbfService>\n");
        // Every newline, carriage return and whitespace between tags is removed, while the UTF-8
        // text inside the element stays intact.
        assertEquals("<MbfService><input1><a>苹果</a></input1></MbfService>", text(conn.getInputStream()));
    }

    @Test
    public void multipartParametersAreKeptOnTheRequest() throws IOException {
        // A hand-written multipart body with boundary XyZ: one text field, one file part, then the
        // closing --XyZ-- line.
        String body = "--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nhello\r\n"
                + "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nfile-content\r\n"
                + "--XyZ--\r\n";
        HttpURLConnection conn = post("/upload", "multipart/form-data; boundary=XyZ", body);
        assertEquals("hello|file-content", text(conn.getInputStream()));
    }
}
