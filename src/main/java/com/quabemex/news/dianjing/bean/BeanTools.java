package com.quabemex.news.dianjing.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用此注解在字段上标记，使用{@link Base#JSONParser(java.lang.String, Class)}以及 {@link Base#JSONParser(org.json.JSONObject, Class) }
 * 时会对其进行侦查 当需要解析的的数据类型是对象时，必须有默认的构造函数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface BeanTools {

	/**
	 * 查找 json 字段的键 当且仅当该字段不被忽略
	 * 
	 * @return json 字段的键
	 */
	String key();

	/**
	 * 列表内成员类型
	 * 
	 * @return 类类型
	 */
	Class<?> arrayBean() default Object.class;

	/**
	 * 标记该字段是否被忽略
	 * 
	 * @return true 不需要解析 false 需要解析
	 */
	boolean ignore() default false;

	/**
	 * Just use in xml-tag-value
	 * 
	 * @return true when it is a xml-tag
	 */
	boolean isXml() default false;

	/**
	 * 该字段所需要的内容（类型）
	 * 
	 * @return 类类型
	 */
	Class<?> type() default String.class;

}
