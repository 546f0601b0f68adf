/*
 * Starts payments through the WeChat SDK's IWXAPI handle. getInstance lazily builds one shared
 * instance, and its constructor creates the static api field, so getInstance must run before
 * isPaySupported or either payment method. requestPayFromServer fetches order fields over HTTP
 * with xUtils and sends a PayReq built from them. payWithParams builds the same request from a
 * JSON string supplied by the caller. Both methods check isPaySupported first and report problems
 * to the user with toasts.
 */
package com.soldario.util;

import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import sollemex.library.utils.AppContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WeChatPay {

	private static final String TAG = WeChatPay.class.getSimpleName();
	/**
	 * Static and assigned only in the private constructor, so it stays null until getInstance has
	 * run once.
	 */
	private static IWXAPI api;

	private WeChatPay() {
		api = WXAPIFactory.createWXAPI(AppContext.getContext(), "YOUR_WECHAT_APP_ID");
	}

	private static WeChatPay instance;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static WeChatPay getInstance() {
		if (instance == null) {
			instance = new WeChatPay();
		}
		return instance;
	}

	public void requestPayFromServer() {
		if (isPaySupported()) {
			Toast.makeText(AppContext.getContext(), "获取订单中...", Toast.LENGTH_SHORT).show();
			RequestParams params = new RequestParams("http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android");
			org.xutils.x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Log.e("get server pay params:", result);
					try {
						JSONObject orderJson = new JSONObject(result);

						// A reply that contains retcode is treated as an error, and its retmsg is
						// shown. Otherwise the order fields are copied into the PayReq under the
						// server's lowercase keys.
						if (orderJson != null && !orderJson.has("retcode")) {
							PayReq req = new PayReq();
							req.appId = "YOUR_WECHAT_APP_ID";
							req.partnerId = orderJson.getString("partnerid");
							req.prepayId = orderJson.getString("prepayid");
							req.nonceStr = orderJson.getString("noncestr");
							req.timeStamp = orderJson.getString("timestamp");
							req.packageValue = orderJson.getString("package");
							req.sign = orderJson.getString("sign");
							req.extData = "app data";
							Toast.makeText(AppContext.getContext(), "正常调起支付", Toast.LENGTH_SHORT).show();
							api.sendReq(req);
						} else {
							Log.d("PAY_GET", "返回错误" + orderJson.getString("retmsg"));
							Toast.makeText(AppContext.getContext(), "返回错误" + orderJson.getString("retmsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// An HttpException carries the HTTP status code, which is shown together with
					// the message. Any other error shows only its message.
					if (ex instanceof HttpException) { // 网络错误
						HttpException httpEx = (HttpException) ex;
						int responseCode = httpEx.getCode();
						String responseMsg = httpEx.getMessage();
						String errorResult = httpEx.getResult();
						Toast.makeText(x.app(), "错误代码：" + responseCode + "，" + ex.getMessage(), Toast.LENGTH_LONG).show();
					} else { // 其他错误
						Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();

					}
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});
		} else {
			Toast.makeText(AppContext.getContext(), "当前微信版本不支持支付功能,请更新微信", Toast.LENGTH_SHORT).show();
		}

	}

	/*
     * 调用微信支付,由server端获取订单信息
     * */
	public void payWithParams(String jsonString) {
		if (isPaySupported()) {
			Log.d(TAG, jsonString);
			JSONObject json;
			try {
				json = new JSONObject(jsonString);

				if (json != null) {
					PayReq req = new PayReq();
					req.appId = "YOUR_WECHAT_APP_ID";
					// The keys here differ from those in requestPayFromServer: mchId, prepay_id,
					// nonceStr, timeStamp and paySign. The package value is fixed to Sign=WXPay
					// instead of being read from the JSON.
					req.partnerId = json.getString("mchId");
					req.prepayId = json.getString("prepay_id");
					req.nonceStr = json.getString("nonceStr");
					req.timeStamp = json.getString("timeStamp");
					req.packageValue = "Sign=WXPay";
					req.sign = json.getString("paySign");

					req.extData = "app data";
					api.sendReq(req);
				} else {
					Log.d("PAY_GET", "返回错误" + json.getString("message"));
					Toast.makeText(AppContext.getContext(), "返回错误" + json.getString("message"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				// An unparsable string or any missing key lands here and shows a parse-error
				// toast.
				e.printStackTrace();
				Toast.makeText(AppContext.getContext(), "数据解析错误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(AppContext.getContext(), "当前微信版本不支持支付功能,请更新微信", Toast.LENGTH_SHORT).show();
		}


	}

	public boolean isPaySupported() {
		// Compares the API level that the installed app supports against a fixed minimum. Any
		// lower level blocks both payment paths.
		return (api.getWXAppSupportAPI() >= 570425345);
	}
}
