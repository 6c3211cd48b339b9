/*
 * Back on level three clears its URL and asks the host activity, through goback(2), to return to
 * level two.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.webkit.WebView;

public class News_Level_Three_Fragment extends News_Base_Fragment {
    @Override
    protected void onbackclick(WebView webview) {
        setnullmUrl();
        mListener.goback(2);
    }
    @Override
    public  void setmUrl(String mUrl){
        super.setmUrl(mUrl);
    }

}
