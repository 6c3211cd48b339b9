/*
 * Object counterpart of SampleListCallBack. It first passes the raw body text to onRawResponse. It
 * then parses that text with fastjson into the class of the subclass's non-bridge onSampleResponse
 * parameter and passes the result on. Only the erased class is used, so a generic T such as a list
 * loses its element type. A missing response or body, an unreadable body and bad JSON each deliver
 * null.
 */
package com.quabemex.news.dianjing.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.util.LogUtil;

import java.io.IOException;
import java.lang.reflect.Method;

public abstract class SampleObjectCallBack<T> implements Callback {

	private long startTime;

	private String TAG = SampleObjectCallBack.class.getSimpleName();

	@Override
	public void onResponse(Response response) {
		startTime = System.currentTimeMillis();
		String string;
		if (response != null && response.body() != null) {
			LogUtil.info(TAG, "StatusCode:" + response.code());
			try {
				string = response.body().string();
				// Runs before logging and parsing, and only once the body has been read. When
				// reading throws an IOException, this call is skipped.
				onRawResponse(string);
				LogUtil.info(TAG, string);
			} catch (IOException e) {
				LogUtil.logException(TAG, e);
				response(null);
				return;
			}
			// determine the generic class or concrete class
			Method[] methods = getClass().getMethods();
			for (Method method : methods) {
				if (method.getName().equals("onSampleResponse") && !method.isBridge()) {
					Class<?>[] parameterTypes = method.getParameterTypes();
					if (parameterTypes == null || parameterTypes.length <= 0) {
						LogUtil.info("devtag", "response2");
						response((T)response);
						return;
					}
					String name = parameterTypes[0].getName();
					LogUtil.info(TAG, name);

					try {
						T object = (T) JSON.parseObject(string, parameterTypes[0]);
						response(object);
					} catch (JSONException e) {
						LogUtil.logException(TAG, e);
						response(null);
						return;
					}
				}
			}
		} else {
			LogUtil.verbose(TAG, "response maybe is NULL");
			response(null);
		}
	}

	private void response(T t) {
		LogUtil.info(TAG, "parseObject:" + (System.currentTimeMillis() - startTime));
		onSampleResponse(t);
	}

	public abstract void onSampleResponse(T t);
	public abstract void onRawResponse(String s);

}
