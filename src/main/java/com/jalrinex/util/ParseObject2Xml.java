package com.jalrinex.util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

/**
 * Map转换为XML报文：XML声明及换行(共39个字符)之后，每个键一个节点；Map嵌套为子节点，List重复该节点
 */
public class ParseObject2Xml {

	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	public String getMsg(Map<String, Object> map) throws DocumentException, IOException {
		StringWriter out = new StringWriter();
		out.write(XML_DECLARATION);
		XMLWriter writer = new XMLWriter(out);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			for (Element element : toElements(entry.getKey(), entry.getValue())) {
				writer.write(element);
			}
		}
		writer.flush();
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	private Element[] toElements(String name, Object value) {
		if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			Element[] elements = new Element[list.size()];
			for (int i = 0; i < elements.length; i++) {
				elements[i] = toElements(name, list.get(i))[0];
			}
			return elements;
		}
		Element element = DocumentHelper.createElement(name);
		if (value instanceof Map) {
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				for (Element child : toElements(entry.getKey(), entry.getValue())) {
					element.add(child);
				}
			}
		} else if (value != null) {
			element.setText(String.valueOf(value));
		}
		return new Element[] { element };
	}
}
