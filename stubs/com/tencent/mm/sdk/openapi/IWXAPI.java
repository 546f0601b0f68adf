// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI), written for this app: only the members the app calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** Hands the request to the WeChat app; false when it could not be handed over. */
    boolean sendReq(PayReq req);

    /** The API level of the installed WeChat app, 0 when none is installed. */
    int getWXAppSupportAPI();
}
