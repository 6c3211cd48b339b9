// Stand-in for the Sina Weibo SDK (BaseResponse), written for this project; not the maker's code.
package com.sina.weibo.sdk.api.share;

/** errCode as the activities read it: 0 done, 1 cancelled, 2 failed. */
public class BaseResponse {
    public int errCode;
}
