package com.jalrinex.rocketmq.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;
import com.thoughtworks.xstream.io.xml.XppDriver;
import com.jalrinex.rocketmq.MbfRequest;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>文件名称: XStreamUtil.java<br>
 * <p>文件描述: XML结构数据XStream解析工具</p>
 */
public class XStreamUtil {

	/** 实体类转XML用的XStream对象(节点名中的下划线不转义)*/
	private static XStream objectToXml = null;
	
	/** Alias名称重复的实体类转成对象的Map: key - 实体类名; value-XStream对象*/
	private static ConcurrentHashMap<String, XStream> xmlToObjectMap = new ConcurrentHashMap<String, XStream>();
	
	/** 重复的Alias名称的List*/
	private static final List<String> DUPLICATE_ALIAS_LIST = new ArrayList<String>(3);

	
	/** 标识单一Alias(无重复值)的实体类对应的XStream对象在{@code xmlToObjectMap}中的Key值*/
	private static final String SINGLE_ALIAS = "singleAlias";
	
	static {
		// This name coder writes an underscore in element names as a single underscore instead of
		// escaping it to a double one.
		objectToXml = new XStream(new XppDriver(new XmlFriendlyNameCoder("_-", "_")));
		objectToXml.autodetectAnnotations(true);
		DUPLICATE_ALIAS_LIST.add("MbfService");
		DUPLICATE_ALIAS_LIST.add("MbfHeader");
		DUPLICATE_ALIAS_LIST.add("MbfBody");
		// Every class whose alias is not in the duplicate list shares this one instance.
		xmlToObjectMap.put(SINGLE_ALIAS, newXmlToObjectXStream());
	}

	/**
	 * 创建XML转实体类用的XStream对象(仅允许已登记的类型)
	 * @return
	 */
	private static XStream newXmlToObjectXStream() {
		XStream xStream = new XStream();
		// Starts from XStream's default security, so fromXML only builds types later allowed
		// through allowTypes.
		XStream.setupDefaultSecurity(xStream);
		return xStream;
	}
	
	public static Object unserilizeMessage2Object(MbfRequest request, Class clazz) {
		// clazz must extend a parameterized superclass; a raw superclass fails this cast. The
		// first type argument selects the body type.
		ParameterizedType pt = (ParameterizedType) clazz.getGenericSuperclass();
		Class genericClass = (Class) pt.getActualTypeArguments()[0]; // 父类的第一个泛型参数
		return request.getInput().getMbfBody(genericClass);
	}

	/**
	 * 实体类转换成XML格式字符串
	 * @param obj
	 * @return
	 */
	public static String objectToXml(Object obj) {
		return objectToXml.toXML(obj);
	}

	/**
	 * xml转换成实体类
	 * @param xml
	 * @param cls
	 * @return
	 */
	public static Object xmlToObject(String xml,Class<?> cls){
		XStream stream = checkDuplicateAliasClassXStream(cls);
		// Permissions and annotations are added to the shared instance on every call, so they
		// accumulate across all classes read through it; the instance is locked meanwhile, so no
		// other call changes it while this one parses.
		synchronized (stream) {
			stream.allowTypes(new Class[] { cls });
			Package pkg = cls.getPackage();
			if (pkg != null) {
				stream.allowTypesByWildcard(new String[] { pkg.getName() + ".**" });
			}
			stream.processAnnotations(cls);
			return stream.fromXML(xml);
		}
	}
	
	/**
	 * 获取实体类对应的XStream对象
	 * @param cls
	 * @return
	 */
	private static XStream checkDuplicateAliasClassXStream(Class<?> cls){
		XStream xStream = null;
		XStreamAlias xStreamAlias = cls.getAnnotation(XStreamAlias.class);
		//重复的alias按实体类名各用一个XStream对象
		if (xStreamAlias != null && DUPLICATE_ALIAS_LIST.contains(xStreamAlias.value())) {
			// Classes sharing an alias such as MbfBody each get their own instance, so one class's
			// alias does not override another's.
			xStream = xmlToObjectMap.get(cls.getName());
			if (xStream == null) {
				xStream = newXmlToObjectXStream();
				xmlToObjectMap.put(cls.getName(), xStream);
			}
		} else {
			xStream = xmlToObjectMap.get(SINGLE_ALIAS);
		}
		return xStream;
	}

}
