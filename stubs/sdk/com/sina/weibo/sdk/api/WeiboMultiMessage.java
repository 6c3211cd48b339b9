// Stand-in for the Sina Weibo SDK (WeiboMultiMessage), written for this project; not the maker's code.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
