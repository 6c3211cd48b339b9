/*
 * Sends two wallpaper catalogue requests with one page map. It keeps their parsed beans, and the
 * raw body of the second call, in atomic references set from the client's callback threads. The
 * test waits until both parsed beans arrive, then checks paging, item fields and the raw JSON.
 */
package com.quabemex.news.dianjing.api;

import com.alibaba.fastjson.JSON;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.bean.DownloadWallBean;
import com.quabemex.news.dianjing.bean.WallPaperBean;
import com.squareup.okhttp.Request;

import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The wallpaper catalogue calls, paged by the caller's map. */
public class ApiClientWallpaperTest extends AppTest {

    @Test
    public void wallpaperCataloguePagesReachTheCaller() {
        // Both calls get this one map, and the assertions expect both replies to carry the same
        // page's items.
        Map<String, String> page = new HashMap<>();
        page.put("page", "1");
        page.put("pagenum", "2");
        // AtomicReference makes values set on callback threads visible to the test thread's
        // waitFor.
        final AtomicReference<DownloadWallBean> list = new AtomicReference<>();
        final AtomicReference<WallPaperBean> bean = new AtomicReference<>();
        final AtomicReference<String> raw = new AtomicReference<>();

        ApiClient.fetchDownloadWallList(ApiConstants.ServiceUrls.loveBizhiUrl, page, new SampleObjectCallBack<DownloadWallBean>() {
            public void onSampleResponse(DownloadWallBean b) { list.set(b); }
            // The raw body of fetchDownloadWallList is ignored; only the raw text from
            // fetchWallPapers is checked.
            public void onRawResponse(String s) { }
            public void onFailure(Request request, IOException e) { }
        });
        ApiClient.fetchWallPapers(page, new SampleObjectCallBack<WallPaperBean>() {
            public void onSampleResponse(WallPaperBean b) { bean.set(b); }
            public void onRawResponse(String s) { raw.set(s); }
            public void onFailure(Request request, IOException e) { }
        });
        // Only the two parsed beans are waited for; raw has no wait of its own and is checked
        // afterwards.
        waitFor(() -> list.get() != null && bean.get() != null);

        assertEquals(2, list.get().getIl().size());
        assertEquals("w3", list.get().getIl().get(0).getId()); // the second page of two
        assertEquals(121, list.get().getIl().get(0).getDown());
        assertEquals(2, list.get().getPs());
        assertNotNull(raw.get());
        // The raw body is parsed again here, apart from the bean, to read the id of the second
        // item.
        assertEquals("w4", JSON.parseObject(raw.get()).getJSONArray("il").getJSONObject(1).getString("id"));
    }
}
