// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelpay.PayReq), written for this app: the fields WeChatPay sets.
package com.tencent.mm.sdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
