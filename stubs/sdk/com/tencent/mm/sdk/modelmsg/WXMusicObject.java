// Stand-in for the WeChat SDK (WXMusicObject), written for this project; not the maker's code.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicDataUrl;
}
