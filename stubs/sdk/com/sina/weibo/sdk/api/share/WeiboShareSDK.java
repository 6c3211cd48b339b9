// Stand-in for the Sina Weibo SDK (WeiboShareSDK), written for this project; not the maker's code.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands nothing to Weibo: a request is recorded, and an activity that takes Weibo responses is
 * told it was cancelled.
 */
public class WeiboShareSDK {

    /** The last request given to sendRequest. */
    public static SendMultiMessageToWeiboRequest lastRequest;

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final int ERR_CANCEL = 1;

    /**
     * appKey is ignored; the Weibo SDK registers it through registerApp, which here only checks
     * that Weibo is installed.
     */
    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return isWeiboAppSupportAPI();
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
                lastRequest = request;
                if (activity instanceof IWeiboHandler.Response) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            BaseResponse response = new BaseResponse();
                            response.errCode = ERR_CANCEL;
                            ((IWeiboHandler.Response) activity).onResponse(response);
                        }
                    });
                }
                return false;
            }
        };
    }
}
