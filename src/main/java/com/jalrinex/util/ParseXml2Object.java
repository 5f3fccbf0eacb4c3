/*
 * Parses XML text into nested LinkedHashMaps that keep document order. The root element's name is
 * the only top-level key.
 */
package com.jalrinex.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XML报文转换为Map：有子节点的节点转为Map，叶子节点取其文本，同名的子节点转为List
 */
public class ParseXml2Object {

	public Map<String, Object> getMsgData(String xml) throws DocumentException {
		Document document = new SAXReader().read(new StringReader(xml));
		Element root = document.getRootElement();
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put(root.getName(), getValue(root));
		return result;
	}

	@SuppressWarnings("unchecked")
	private Object getValue(Element element) {
		// A leaf returns its trimmed text. Attributes are ignored, and text mixed with child
		// elements is dropped.
		if (element.elements().isEmpty()) {
			return element.getTextTrim();
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Iterator<Element> it = element.elementIterator(); it.hasNext();) {
			Element child = it.next();
			Object value = getValue(child);
			// The first child of a given name is stored as it is; a second one turns the entry
			// into a List. So <r><a>1</a><a>2</a><b>x</b></r> gives {r={a=[1, 2], b=x}}, and
			// callers must handle both shapes.
			Object old = map.get(child.getName());
			if (old == null) {
				map.put(child.getName(), value);
			} else if (old instanceof List) {
				((List<Object>) old).add(value);
			} else {
				List<Object> list = new ArrayList<Object>();
				list.add(old);
				list.add(value);
				map.put(child.getName(), list);
			}
		}
		return map;
	}
}
