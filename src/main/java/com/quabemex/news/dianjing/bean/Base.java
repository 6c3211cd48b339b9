/*
 * Fills beans by reflection from org.json data or from an XmlPullParser stream, guided by the
 * BeanTools annotation on each declared field. JSONParser builds the object with its no-argument
 * constructor, and parserByBeanTools calls JSONParser again for each element of a list field, so
 * nested bean classes need that constructor too. xmlPaser instead fills an instance the caller
 * already made, reading from wherever the parser currently sits.
 */
package com.quabemex.news.dianjing.bean;

import android.util.Log;

import com.quabemex.news.dianjing.util.LogUtil;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Base implements Serializable {
	private static String TAG = "Base";

	/**
	 * 将json数据转换为对象
	 */
	public static <T> T JSONParser(JSONObject json, Class<T> c) {
		T t = null;
		try {
			t = c.newInstance();
		} catch (Exception e) {
			if (c != null)
				Log.d(TAG, "通过默认构造构造对象失败\t" + c.getSimpleName());
			e.printStackTrace();
		}
		// Only fields declared on c itself are visited, so inherited fields are never filled.
		Field[] fields = c.getDeclaredFields();
		try {
			for (Field field : fields) {
				/* 默认以字段名作为键 */
				String key = field.getName();
				// Needed because the bean fields are private.
				field.setAccessible(true);
				Object value = null;
				/*
				 * 解析成员变量的标记
				 */
				BeanTools bt = field.getAnnotation(BeanTools.class);
				if (bt != null) {
					if (bt.ignore()) // 检测该字段是否被忽略
						continue;
					// Fields marked ignore keep their default value, so a field such as an int can
					// be left out of parsing.
					value = parserByBeanTools(json, bt, value);// 类型解析
				} else {
					key = field.getName();
					// Un-annotated fields always get a String, and optString gives "" for a
					// missing key. If the field is not String-typed, field.set throws
					// IllegalArgumentException, which the outer catch turns into a null result.
					value = json.optString(key);
				}
				try {
					field.set(t, value);
				} catch (IllegalAccessException e) { // 如果设置字段失败报错
					Log.e(TAG, t + "\t" + value);
					Log.e(TAG, e.toString(), e);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
			e.printStackTrace();
			// Any failure discards the partly filled object rather than returning it.
			t = null;
		}
		return t;
	}

	/**
	 * 将json字符串转换为对象
	 */
	public static <T> T JSONParser(String json, Class<T> c) {

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed text yields null, the same result the object overload gives on failure.
			return null;
		}
		return JSONParser(jsonObject, c);
	}

	private static Object parserByBeanTools(JSONObject json, BeanTools bt,
			Object value) {
		String key = bt.key();
		Class<?> type = bt.type();
		// Only List and String are handled; for any other type the null passed in is returned.
		if (type.equals(List.class)) { // 如果需要列表
			Class<?> clazz = bt.arrayBean(); // 列表内容的对象类型
			JSONArray jarray = json.optJSONArray(key);
			// A missing or non-array key leaves the field null rather than an empty list.
			if (jarray == null) {
				Log.e(TAG, "解析 list " + key + " 失败");
			} else {
				int arrayLength = jarray.length();
				List<Object> beans = new ArrayList<Object>();
				value = beans;
				for (int j = 0; j < arrayLength; j++) {

					LogUtil.info("json", "parserByBeanTools");

					// Each element is turned back into text and parsed again, so elements that are
					// not JSON objects fail and are dropped. For example, an array of three
					// objects and one number gives a list of three beans.
					Object tmp = JSONParser(jarray.optString(j), clazz);
					if (tmp != null)
						beans.add(tmp);
				}
			}

		} else if (type.equals(String.class)) { // 如果是字符串类型
			value = json.optString(key);
		}
		return value;
	}

	/**
	 * parser Xml to a bean
	 * 
	 * @param xmlParser
	 * @param entry
	 *            bean instance to fill
	 * @param endTag
	 *            end tag at which parsing stops
	 */
	public static <T> T xmlPaser(XmlPullParser xmlParser, T entry,
			String endTag) {
		Log.d(TAG, "BEGIN");
		Class<?> entryClass = entry.getClass();
		String key;
		Field[] fields = entryClass.getDeclaredFields();
		// Maps a tag name to its field; if two fields share a key, the later one wins.
		HashMap<String, Field> fieldMap = new HashMap<String, Field>();
		for (Field field : fields) {
			BeanTools bt = field.getAnnotation(BeanTools.class);
			if (bt != null) {
				field.setAccessible(true);
				key = bt.key();
				if (bt.isXml())
					fieldMap.put(key, field);
				else { // an annotated field that is not an xml tag stops parsing
					return entry;
				}
			}
		}
		try {
			int eventType = xmlParser.getEventType();
			String tag = "";
			// The loop stops after an end tag named endTag, and the parser is advanced once more
			// first, so it is left past that tag.
			while (!tag.equals(endTag)) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = xmlParser.getName();
					Log.d(TAG, name);
					if (fieldMap.containsKey(name)) {
						// Steps onto the element's content and stores its text, so mapped fields
						// must accept a String.
						xmlParser.next();
						Log.d(TAG, xmlParser.getText());
						fieldMap.get(name).set(entry, xmlParser.getText());
					}

					break;
				case XmlPullParser.END_TAG:
					tag = xmlParser.getName();
					break;
				case XmlPullParser.TEXT:
					Log.d(TAG, xmlParser.getText());
					break;
				default:
					break;
				}
				Log.d(TAG, "tag:" + tag);
				// These end tags return at once without advancing, which leaves the parser on
				// them.
				if (tag.equals("pageonelist") || tag.equals("page")) {
					return entry;
				} else {
					xmlParser.next();
					eventType = xmlParser.getEventType();
				}
			}
		} catch (XmlPullParserException e) {
			// Errors are only printed, and the entry returns with whatever fields were set so far.
			e.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return entry;
	}
}
