// Stand-in for the Sina Weibo SDK (IWeiboHandler), written for this project; not the maker's code.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
