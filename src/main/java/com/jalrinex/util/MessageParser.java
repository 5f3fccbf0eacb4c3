/*
 * Converts ESB XML messages to and from nested maps, using ParseXml2Object to parse and
 * ParseObject2Xml to serialize, and reads a raw request body from an HTTP request. objectToMessage
 * cuts a fixed count of leading characters from the serialized text, and objectToHttpMessage puts
 * that result inside a MbfService/output1 reply with a generated header. Parse and serialize
 * failures are logged and rethrown as unchecked RuntimeException.
 */
package com.jalrinex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息转换处理类
 * 
 */
public class MessageParser {
	private static Logger logger = LoggerFactory.getLogger(MessageParser.class);
	private static final String ERROR_MSG = "对象转换为消息过程中发生异常";
	/**
	 * Count of leading characters that objectToMessage removes from ParseObject2Xml output; if the
	 * output is shorter than 39 characters, substring throws and the catch turns that into a
	 * RuntimeException carrying ERROR_MSG.
	 */
	private static final int MSGNUM = 39;
	
	/**
	 * 获取请求报文参数
	 * @param message
	 * @return
	 */
	public static Map<String, Object> messageToObject(String message) {
		// Only DocumentException is caught here, and the new exception does not carry it as the
		// cause; other runtime failures from the parser pass through unchanged.
		try {
			ParseXml2Object parseXml2Object = new ParseXml2Object();
			return parseXml2Object.getMsgData(message);
		} catch (DocumentException e) {
			logger.error("Xml消息转换为对象过程中发生异常 " + e.getMessage());
			throw new RuntimeException("Xml消息转换为对象过程中发生异常");
		}
	}

	/**
	 * 获取请求报文中MbfService/input1下的MbfBody部分
	 * @return
	 */
	public static Map<String,Object> getESBRequestHash(String message){
		// Each level is read without checks: a missing MbfService or input1 makes the next get
		// throw NullPointerException, while a missing MbfBody returns null. RscUtil.getMbfBody
		// gives null in all of these cases instead.
		Map<String, Object> msgHash = messageToObject(message);
		@SuppressWarnings("unchecked")
		Map<String, Object> mbfService = (Map<String, Object>) msgHash.get("MbfService");
		@SuppressWarnings("unchecked")
		Map<String, Object> hash =  (Map<String, Object>) mbfService.get("input1");
		return (Map<String, Object>) hash.get("MbfBody");
	}
	
	/**
	 * 对象转换为XML消息内容
	 * @param msgHash
	 * @return去掉esb头的返回结果
	 */
	public static String objectToMessage(Map<String, Object> msgHash) {
		try {
			ParseObject2Xml parseObject2Xml = new ParseObject2Xml();
			String msg = parseObject2Xml.getMsg(msgHash);
			// Everything from index 39 to the end is kept, so the returned text starts at the 40th
			// character of the serialized message.
			return msg.substring(MSGNUM, msg.length());
		} catch (Exception e) {
			logger.error(ERROR_MSG+e.getMessage());
			throw new RuntimeException(ERROR_MSG);
		}
	}
	
	/**
	 * 组织Esb对外返回的xml格式
	 * @param msgHash
	 * @param serviceCode esb交易码
	 * @param operation esb服务名
	 * @param appCode
	 * @return
	 */
	public static String objectToHttpMessage(Map<String, Object> msgHash,String serviceCode, String operation, String appCode) {
		// The converted body goes into MbfBody. serviceCode and operation are inserted as given,
		// UId is a new value from UUIDGenerator on each call, and Status is always COMPLETE.
		String msg = objectToMessage(msgHash);
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
		.append("<MbfService>")
		.append("<output1>")
		.append("<MbfHeader>")
		.append("<ServiceCode>").append(serviceCode).append("</ServiceCode>")
		.append("<Operation>").append(operation).append("</Operation>")
		.append("<UId>").append(UUIDGenerator.getUUID()).append("</UId>")
		.append("<ServiceResponse>")
		.append("<Status>COMPLETE</Status>")
		.append("</ServiceResponse>")
		.append("</MbfHeader>")
		.append("<MbfBody>").append(msg).append("</MbfBody>")
		.append("</output1>")
		.append("</MbfService>");
		
		return sb.toString();
	}
	
	/**
	 * 读取esb的http请求报文
	 * @param request
	 * @return
	 */
	public static String getEsbHttpRequest(HttpServletRequest request) {
		String requestXml = null;
		
		InputStream inputStream = null;
		BufferedReader in = null;
		InputStreamReader isReader = null;
	    try {
	        inputStream = request.getInputStream();
	        // Decodes as UTF-8, the encoding of ESB messages, whatever the platform default.
	        isReader=new InputStreamReader(inputStream, StandardCharsets.UTF_8);
	        in = new BufferedReader(isReader);
	        StringBuffer buffer = new StringBuffer();
	        String line = "";
	        // readLine removes line terminators and each kept line is trimmed, so the lines are
	        // joined with no separator. For example, "<a>\n  <b/>\n</a>" becomes "<a><b/></a>".
	        while ((line = in.readLine()) != null){
	          if(!line.equals("\r|\n")){
	        	  buffer.append(line.trim());
	          }
	        }
	        requestXml = buffer.toString();
	    } catch (IOException e) {
	    	logger.error("get esb httprequest params exception" + e.getMessage());
			throw new RuntimeException("get esb httprequest params exception" + e.getMessage());
	    }finally{
	    	// The reader, then its InputStreamReader, then the raw stream are closed in turn.
	    	// Closing the outer reader already closes the ones beneath it, and any failure here is
	    	// only logged.
	    	if(null != in){
	    		try {
	    			in.close();
	    		} catch (IOException e) {
	    			logger.error("in close exception");
	    		}
	    	}
	    	if(null != isReader){
	    		try {
	    			isReader.close();
	    		} catch (IOException e) {
	    			logger.error("isReader close exception");
	    		}
	    	}
	    	if(null != inputStream){
	    		try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("inputStream close exception");
				}
	    	}
	    }
	    
	    // An empty body gives an empty string, not null.
	    return requestXml;
	}
}
