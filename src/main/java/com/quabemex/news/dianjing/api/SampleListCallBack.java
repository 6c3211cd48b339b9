/*
 * Base OkHttp callback that reads the response body as text, parses it with fastjson into a list
 * and passes it to the subclass through onSampleResponse. The element type comes from reflection:
 * onResponse finds the subclass's own onSampleResponse override and uses its generic parameter
 * type. A subclass must therefore fix T to a concrete type. A missing response or body, an
 * unreadable body and bad JSON each deliver an empty list, as does a null parse result. onFailure
 * is left to subclasses.
 */
package com.quabemex.news.dianjing.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.util.LogUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public abstract class SampleListCallBack<T> implements Callback {

	private long startTime;

	private String TAG = SampleListCallBack.class.getSimpleName();

	@Override
	public void onResponse(Response response) {
		// Marks the start of reading and parsing. response() logs the milliseconds elapsed since
		// this point.
		startTime = System.currentTimeMillis();
		String string="";
		if (response != null && response.body() != null) {
			LogUtil.info(TAG, "StatusCode:" + response.code());
			try {
				string = response.body().string();
				LogUtil.info(TAG, string);
			} catch (IOException e) {
				LogUtil.logException(TAG, e);
				response(Collections.EMPTY_LIST);
				return;
			}

			// determine the generic class or concrete class
			Method[] methods = getClass().getMethods();
			for (Method method : methods) {
				// Bridge methods are skipped so the List<T> type handed to parseObject comes from the
				// subclass's own override, not the erased signature. Each matching method delivers
				// once more.
				if (method.getName().equals("onSampleResponse") && !method.isBridge()) {
					Class<?>[] parameterTypes = method.getParameterTypes();
					if (parameterTypes == null || parameterTypes.length <= 0) {
						LogUtil.info("devtag", "response1");
						response(Collections.EMPTY_LIST);
						return;
					}
					String name = parameterTypes[0].getName();
					LogUtil.info(TAG, name);

					try {
						LogUtil.info("devtag", "parameterTypes[]===" + parameterTypes[0]);
						// The generic type keeps the element class, so an override declared with T
						// as String gets a List of String.
						List object = JSON.parseObject(string, method.getGenericParameterTypes()[0]);
						response(object != null ? object : Collections.EMPTY_LIST);
					} catch (JSONException e) {
						LogUtil.logException(TAG, e);
						response(Collections.EMPTY_LIST);
						return;
					}
				}
			}
		} else {
			LogUtil.verbose(TAG, "response maybe is NULL");
			response(Collections.EMPTY_LIST);
		}
	}

	private void response(List<T> t) {
		LogUtil.info(TAG, "parseObject:" + (System.currentTimeMillis() - startTime));
		onSampleResponse(t);
	}

	public abstract void onSampleResponse(List<T> t);

}
