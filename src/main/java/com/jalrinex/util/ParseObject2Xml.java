/*
 * Turns a nested map into XML text. It builds elements under a holder element that is thrown away,
 * then writes only the holder's children after a fixed declaration.
 */
package com.jalrinex.util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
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
		// holder itself is never written, so several top-level keys become sibling root elements.
		Element holder = DocumentHelper.createElement("holder");
		addElements(holder, map);
		StringWriter out = new StringWriter();
		out.write(XML_DECLARATION);
		XMLWriter writer = new XMLWriter(out);
		// Writing single elements adds no XML declaration of XMLWriter's own, which is why one is
		// written by hand first.
		for (Object element : holder.elements()) {
			writer.write((Element) element);
		}
		writer.flush();
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	private void addElements(Element parent, Map<String, Object> map) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// A List value repeats the key once per item, so a=[1,2] gives <a>1</a><a>2</a>; an
			// empty List writes nothing for that key.
			List<Object> values = entry.getValue() instanceof List ? (List<Object>) entry.getValue()
					: Collections.singletonList(entry.getValue());
			for (Object value : values) {
				Element element = parent.addElement(entry.getKey());
				if (value instanceof Map) {
					addElements(element, (Map<String, Object>) value);
				} else if (value != null) {
					element.setText(String.valueOf(value));
				}
			}
		}
	}
}
