/*
 * Back on level two clears its URL and asks the host activity, through goback(1), to return to
 * level one.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.webkit.WebView;

public class News_Level_Two_Fragment extends News_Base_Fragment {
    @Override
    protected void onbackclick(WebView webview) {
        setnullmUrl();
        mListener.goback(1);
    }
    @Override
    public  void setmUrl(String mUrl){
        super.setmUrl(mUrl);
    }

}
