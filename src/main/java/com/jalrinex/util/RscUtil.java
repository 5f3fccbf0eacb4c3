/*
 * Converts ESB XML messages to maps and back through ParseXml2Object and ParseObject2Xml. Each
 * failure is logged together with the offending message or map and then rethrown as unchecked.
 * getMbfBody walks MbfService, input1 and MbfBody, and returns null when any level is missing or
 * empty instead of failing.
 */
package com.jalrinex.util;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description esb报文处理工具类
 */
public class RscUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(RscUtil.class);
	private static final String CLASSNAME = RscUtil.class.getName();
	
	/**
	 * 【入参】xml转Map
	 * @param message
	 * @return
	 */
	public static Map<String, Object> messageToObject(String message) {
		try {
			ParseXml2Object parseXml2Object = new ParseXml2Object();
			return parseXml2Object.getMsgData(message);
		} catch (DocumentException e) {
			// The DocumentException is replaced by a RuntimeException that keeps only its message
			// text; the original is not attached as the cause.
			LOGGER.error(CLASSNAME + ".messageToObject() DocumentException:" + e.getMessage() + "\n message = " + message);
			throw new RuntimeException(e.getMessage());
		} catch (RuntimeException e) {
			// Runtime failures from the parser are logged and rethrown unchanged, so callers see
			// the original exception type.
			LOGGER.error(CLASSNAME + ".messageToObject() RuntimeException:" + e.getMessage() + "\n message = " + message);
			throw e;
		}
	}

	/**
	 * 【出参】Map转xml
	 * @param msgHash
	 * @return去掉esb头返回结果
	 */
	public static String objectToMessage(Map<String, Object> msgHash) {
		try {
			ParseObject2Xml parseObject2Xml = new ParseObject2Xml();
			String msg = parseObject2Xml.getMsg(msgHash);
			// The same 39-character cut as MessageParser.objectToMessage. Output shorter than 39
			// characters throws StringIndexOutOfBoundsException, which the RuntimeException branch
			// logs and rethrows.
			return msg.substring(39, msg.length());
		} catch (RuntimeException e) {
			LOGGER.error(CLASSNAME + ".objectToMessage() RuntimeException:" + e.getMessage() + "\n msgHash = " + msgHash);
			throw e;
		} catch (DocumentException e) {
			LOGGER.error(CLASSNAME + ".objectToMessage() DocumentException:" + e.getMessage() + "\n msgHash = " + msgHash);
			throw new RuntimeException(e.getMessage());
		} catch (IOException e) {
			LOGGER.error(CLASSNAME + ".objectToMessage() IOException:" + e.getMessage() + "\n msgHash = " + msgHash);
			throw new RuntimeException(e.getMessage());
		}
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMbfBody(String message) {
		// Stays null unless every level is present and non-empty. For example, a message with
		// MbfService but no input1 returns null.
		Map<String, Object> mbfBody = null;
		try {
			if(StringUtils.isEmpty(message)) {
				return null;
			}
			
			Map<String, Object> msgHash = messageToObject(message);
			if(MapUtils.isNotEmpty(msgHash)) {
				// A level that is present but is not a Map throws ClassCastException, which is
				// logged below and rethrown.
				Map<String, Object> mbfService =  (Map<String, Object>) msgHash.get("MbfService");
				if(MapUtils.isNotEmpty(mbfService)) {
					Map<String, Object> input1 =  (Map<String, Object>) mbfService.get("input1");
					if(MapUtils.isNotEmpty(input1)) {
						mbfBody = (Map<String, Object>) input1.get("MbfBody");
					}
				}
			}
		} catch (RuntimeException e) {
			LOGGER.error(CLASSNAME + ".getEsbMbfBody() RuntimeException:" + e.getMessage() + "\n message = " + message);
			throw e;
		}
		return mbfBody;
	}
}
