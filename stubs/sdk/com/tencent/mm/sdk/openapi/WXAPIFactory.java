// Stand-in for the WeChat SDK (WXAPIFactory), written for this project; not the maker's code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** Hands nothing to WeChat: a request is only recorded. */
public class WXAPIFactory {

    /** The last request given to sendReq. */
    public static SendMessageToWX.Req lastReq;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            // Always true and the id is ignored, as createWXAPI ignores appId and checkSignature,
            // where the WeChat SDK registers the id with WeChat.
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            /** Returns false: nothing went to WeChat. */
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                return false;
            }
        };
    }
}
