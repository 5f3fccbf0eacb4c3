/*
 * XML envelope for the MbfService message, which maps to XStream through aliases. getMbfRequest
 * parses the full XML and then stores the raw text between the MbfBody tags in the input, so that
 * the body can be deserialized later into a type of the caller's choice. toString builds the XML
 * by hand: the root tag with its xsi namespace, the input's XML, and the closing root tag.
 */
package com.jalrinex.rocketmq;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.jalrinex.rocketmq.utils.XStreamUtil;

@XStreamAlias("MbfService")
public class MbfRequest {

	private static final String rootStart = "<MbfService xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">";
	private static final String rootEnd = "</MbfService>";
	private static final String bodyStart = "<MbfBody>";
	private static final String bodyEnd = "</MbfBody>";
	/**
	 * The input is read from and written to the element named input1.
	 */
	@XStreamAlias("input1")
	private MbfRequestInput input;

	public MbfRequestInput getInput() {
		return input;
	}

	public void setInput(MbfRequestInput input) {
		this.input = input;
	}

	public static MbfRequest getMbfRequest(String xml) {
		MbfRequest mbfRequest = (MbfRequest) XStreamUtil.xmlToObject(xml,
				MbfRequest.class);
		// Requires the parsed XML to contain input1; the raw body text replaces whatever XStream
		// set for MbfBody.
		mbfRequest.getInput().setMbfBodyXml(getMbfBodyXml(xml));
		return mbfRequest;
	}

	private static String getMbfBodyXml(String xml) {
		// Uses the first opening and the first closing tag, so "<a><MbfBody><x/></MbfBody></a>"
		// yields "<x/>"; a self-closing "<MbfBody/>" matches neither tag and yields "".
		int beginIndex = xml.indexOf(bodyStart);
		int endIndex = xml.indexOf(bodyEnd);
		String bodyXml = "";
		if (beginIndex != -1 && endIndex != -1) {
			bodyXml = xml.substring(beginIndex + bodyStart.length(), endIndex);
		}
		return bodyXml;
	}

	@Override
	public String toString() {
		return toString(false);
	}

	/**
	 * The replaceBlank flag is passed on to the input, which builds the inner XML.
	 */
	public String toString(boolean replaceBlank) {
		return rootStart + this.input.toString(replaceBlank) + rootEnd;
	}
}
