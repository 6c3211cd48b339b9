// Stand-in for the WeChat SDK (WXWebpageObject), written for this project; not the maker's code.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
