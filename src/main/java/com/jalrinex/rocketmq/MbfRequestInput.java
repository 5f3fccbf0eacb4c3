/*
 * Holds a request header and the body as an XML string. The body can be set from a String or from
 * any object, with or without MbfBody wrapper tags, and can be deserialized on demand into a given
 * class. The first deserialized result is cached. toString serializes the header each time and
 * appends the stored body XML inside input1 tags.
 */
package com.jalrinex.rocketmq;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.jalrinex.rocketmq.utils.XStreamUtil;

public class MbfRequestInput {
	
	private static final String startRoot = "<input1>";
	private static final String endRoot = "</input1>";
	private static final String startBodyRoot = "<MbfBody>";
	private static final String endBodyRoot = "</MbfBody>";
	private static final String noBodyRoot = "<MbfBody/>";
	@XStreamAlias("MbfHeader")
	private MbfRequestHeader mbfHeader;
	@XStreamAlias("MbfBody")
	private String mbfBodyXml;
	/**
	 * Cache filled by the first getMbfBody call; while it is non-null, later calls return it
	 * whatever class they pass.
	 */
	private Object mbfBody = null;
	
	public MbfRequestHeader getMbfHeader() {
		return mbfHeader;
	}
	public void setMbfHeader(MbfRequestHeader mbfHeader) {
		this.mbfHeader = mbfHeader;
	}
	public String getMbfBodyXml() {
		return mbfBodyXml;
	}

	public void setMbfBodyXml(String mbfBodyXml) {
		this.mbfBodyXml = mbfBodyXml;
	}

	public Object getMbfBody(Class<?> clazz) {
		if (clazz.isAnnotationPresent(XStreamAlias.class)) {
			XStreamAlias xStreamAlias = clazz.getAnnotation(XStreamAlias.class);
			// Parsed bodies are stored without their wrapper tags, so a class aliased MbfBody
			// needs them added back: "<id>1</id>" becomes "<MbfBody><id>1</id></MbfBody>".
			if (this.mbfBody == null && "MbfBody".equals(xStreamAlias.value())) {
				this.mbfBodyXml = startBodyRoot + this.mbfBodyXml + endBodyRoot;
			}
		}
		if (this.mbfBody == null) {
			this.mbfBody = XStreamUtil.xmlToObject(this.mbfBodyXml, clazz);
		}
		return this.mbfBody;
	}

	public void setMbfBody(Object mbfBody) {
		// A null body becomes an empty self-closing MbfBody element; a String is inserted
		// verbatim, while other objects are serialized by XStream.
		if (mbfBody == null) {
			this.mbfBodyXml = noBodyRoot;
		} else {
			if (mbfBody.getClass() == String.class) {
				String body = (String) mbfBody;
				this.mbfBodyXml = startBodyRoot + body + endBodyRoot;
			} else {
				String body = XStreamUtil.objectToXml(mbfBody);
				this.mbfBodyXml = startBodyRoot + body + endBodyRoot;
			}
		}
	}

	public void setMbfBody(Object mbfBody, boolean mbfBodyNode) {
		// When mbfBodyNode is false, the body is stored without wrapper tags, so the caller's XML
		// must provide its own body element; a null body is still stored as "<MbfBody/>".
		if (mbfBodyNode) {
			setMbfBody(mbfBody);
		} else {
			if (mbfBody == null) {
				this.mbfBodyXml = noBodyRoot;
			} else {
				if (mbfBody.getClass() == String.class) {
					String body = (String) mbfBody;
					this.mbfBodyXml = body;
				} else {
					String body = XStreamUtil.objectToXml(mbfBody);
					this.mbfBodyXml = body;
				}
			}
		}
	}

	@Override
	public String toString() {
		return toString(false);
	}

	public String toString(boolean replaceBlank) {
		String headerXml = XStreamUtil.objectToXml(mbfHeader);
		// The header is serialized again on every call, while the body is inserted exactly as
		// stored.
		String result = startRoot + headerXml + mbfBodyXml + endRoot;
		return replaceBlank ? StringUtil.replaceBlank(result) : result;
	}

}
