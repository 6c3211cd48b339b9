/*
 * Handles back on the level-one page. A full-screen video is closed first. Otherwise a getMore
 * page sends the ISBACKGETMORE broadcast, and the activity finishes when the page is blank, has no
 * URL, there is no network, or the WebView has no history and the page is not getMore. In all
 * other cases the WebView goes back one page.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.content.Intent;
import android.webkit.WebView;

import com.quabemex.news.dianjing.ui.base.BaseH5Page;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.NetworkUtil;

public class News_Level_One_fragment extends News_Base_Fragment {
    @Override
    protected void onbackclick(WebView webview) {
        if(videoWebChromeClient!=null && videoWebChromeClient.isVideoFullscreen()){
            videoWebChromeClient.onHideCustomView();
        }else {
            LogUtil.info("liym onResumeonResume  ismore"+webview.getUrl());
            // One press can reach finish more than once, e.g. a null URL with no network;
            // NewsLeftActivity.finish sends its end report only on the first call.
            if(null != webview.getUrl()){
                //含有getMore时发送ISBACKGETMORE广播
                if(webview.getUrl().contains("getMore")){
                    Intent play = new Intent();
                    play.setAction(BaseH5Page.ISBACKGETMORE);
                    getActivity().sendBroadcast(play);
                    LogUtil.info("backclick_one_fragment:"+"getMore");
                }else if(webview.getUrl().equals("about:blank")){
                    LogUtil.info("backclick_one_fragment:"+"about:blank");
                    getActivity().finish();
                }
            }else if(null == webview.getUrl()){
                LogUtil.info("backclick_one_fragment:"+"url___"+"is_null");
                getActivity().finish();
            }
            // The label 无 (none) means no connection: the activity finishes and the URL is cleared
            // without trying WebView history.
            String networkType=NetworkUtil.getNetworkType(getActivity());
            if("无".equals(networkType)){
                getActivity().finish();
                LogUtil.info("backclick_one_fragment:"+"无");
                super.setnullmUrl();
            }else if (webview.canGoBack()) {
                webview.goBack();
            } else {
                // With no history, a getMore page stays open and only its broadcast was sent.
                if(webview.getUrl()!=null){
                    if(!webview.getUrl().contains("getMore")){
                        LogUtil.info("backclick_one_fragment:"+"not——————getmore");
                        getActivity().finish();
                    }
                }else{
                    LogUtil.info("backclick_one_fragment:"+"webview.getUrl"+"______"+"null");
                    getActivity().finish();
                }
            }
        }
    }
    @Override
    public  void setmUrl(String mUrl){
        super.setmUrl(mUrl);
    }
}
