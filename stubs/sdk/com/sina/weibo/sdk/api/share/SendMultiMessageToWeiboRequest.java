// Stand-in for the Sina Weibo SDK (SendMultiMessageToWeiboRequest), written for this project; not the maker's code.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
