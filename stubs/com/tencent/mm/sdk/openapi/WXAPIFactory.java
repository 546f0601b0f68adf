// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), written for this app. A billing stand-in:
// no WeChat app is on the device, so getWXAppSupportAPI answers 0 (WeChatPay then tells the user WeChat cannot pay)
// and sendReq answers false; nothing is ever paid. Only a test may set another API level (setWXAppSupportAPI).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static int supportApi;

    /** For tests only: the API level the stand-in WeChat reports (0 = not installed). */
    public static void setWXAppSupportAPI(int api) {
        supportApi = api;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return supportApi;
            }
        };
    }
}
