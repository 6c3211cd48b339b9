/*
 * Gives the image loader its network streams through OkHttp instead of the base downloader's own
 * connection. getStreamFromNetwork builds a new client on each call, follows up to five 3xx
 * responses through their Location header, and wraps the final body in a buffered stream that
 * reports the body's length.
 */
package com.quabemex.news.dianjing.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 自定义的图片下载类
 */
public class OkHttpImageDownloader extends BaseImageDownloader {

    public OkHttpImageDownloader(Context context) {
        super(context);
    }

    public OkHttpImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        LogUtil.info("imageUri");
        OkHttpClient httpClient = new OkHttpClient();
        // These 30-second values are overwritten two lines below by the inherited connectTimeout
        // and readTimeout, which are in milliseconds.
        httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        httpClient.setReadTimeout(30, TimeUnit.SECONDS);

        httpClient.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);

        Request.Builder builder = new Request.Builder().url(imageUri);
        Request request = builder.build();
        Response response = httpClient.newCall(request).execute();
        int redirectCount = 0;
        // 最多跟随5次重定向
        while (response.code() / 100 == 3 && redirectCount < 5) {
            String location = response.header("Location");
            httpClient.cancel(request);
            // Reuses the builder, so only the URL changes for the next request.
            request = builder.url(location).build();
            response = httpClient.newCall(request).execute();
            redirectCount++;
        }
        ResponseBody responseBody = response.body();
        InputStream inputStream = null;
        try {
            inputStream = responseBody.byteStream();
        } catch (IOException e) {
            httpClient.cancel(request);
            throw e;
        }
        // contentLength is cast to int, and a body of unknown length reports -1.
        return new ContentLengthInputStream(new BufferedInputStream(inputStream, 32768), (int) responseBody.contentLength());
    }


}
