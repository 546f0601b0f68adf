/*
 * Shows the about screen and handles its back, update-check, help and logout clicks. The update
 * check posts to the version endpoint, and on success the listener copies the version code and
 * name into prefs. The finish listener then reads them back from prefs to choose which dialog to
 * show. Logout unbinds the push account and clears the in-memory lawyer and session object. It
 * then resets the stored login prefs, finishes the activity stack, stops the data service, and
 * opens the login screen.
 */
package com.soldario.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.soldario.MyApplication;
import com.soldario.service.GetDataService;
import com.soldario.util.PrefsUtils;
import com.soldario.util.ToastUtils;

import sollemex.library.http.ActionListener;
import sollemex.library.http.FinishListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.prefs.AppVersion;
import sollemex.library.ui.base.BaseActivity;
import sollemex.library.ui.stack.ActivityStack;

/**
 * <b>功能描述：关于</b><br>
 * 
 * 
 */
public class AboutLvGeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * editionTv shows the fixed local version label. checkUpdateTv is blanked on create and only
	 * filled with the latest version name after a successful check.
	 */
	private TextView editionTv, checkUpdateTv;
	/**
	 * Kept so that anonymous listeners can build dialogs and intents, since inside them `this`
	 * refers to the listener, not the activity.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_about_lvge);
		context = this;
		editionTv = (TextView) super.findViewById(R.id.editionTv);
		checkUpdateTv = (TextView) super.findViewById(R.id.checkUpdateTv);
		editionTv.setText("V1.4.0");
		checkUpdateTv.setText("");
	}

	/**
	 * Dispatches by view id. Clicks from any id not listed here fall through and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV: // 返回
			finish();
			break;
		case R.id.checkUpdateRL://版本升级
			checkVersion();
			break;
		case R.id.exitLoadTV: // 退出登录
			// 阿里推送的取消绑定
			PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback (){

				@Override
				public void onSuccess(String response) {
				}

				@Override
				public void onFailed(String code, String message) {
				}
				
			});
			
			// Both are cleared before the login screen opens, so no later screen reads the
			// previous user's lawyer or session data.
			MyApplication.setLawyer(null);
			MyApplication.setSessionObject(null);
			PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					Log.d("aliPush:MineFragment", "unbindAccount:onSuccess()");
				}

				@Override
				public void onFailed(String code, String message) {
					Log.d("aliPush:MineFragment", "unbindAccount:onFailed():s=" + code + ",s1=" + message);
				}

			});
			// Overwrites the stored account with an empty string and sets the login flag to false,
			// rather than removing the keys.
			PrefsUtils.putString("account", "");
			PrefsUtils.putBoolean("isLogined", false);
			
			// The stack is finished before the login activity is started, so the new login screen
			// is not among the activities this call closes.
			ActivityStack.finishAll();
			// This stops polling, and stops and unbinds GetDataService on logout.
			stopDataService();
			startActivity(new Intent(context, WeiXinLoginActivity.class));
			break;
		case R.id.useHelpRL:
			WebViewActivity.startWebViewActivity(this, "使用帮助", "GET", "http://www.legal-app.example/lawyer/interface/lawyer-use-help");
			break;
		}
	}
	
	/** 版本提示,升级 */
	private void checkVersion() {
		// The check completes in two steps. onAction writes the listener's versionCode and
		// versionName into prefs, and onFinish reads those prefs back, so the dialogs depend on
		// the stored values rather than on the listener fields.
		JsonRequest.postJson("/lawyer/interface/select-version-code").param("mobileCodeType", "ANDROID").setSuccessListener(new ActionListener() {
			int versionCode;
			String versionName;

			@Override
			public void onAction() {
				PrefsUtils.setVersionCode(versionCode);
				PrefsUtils.setVersionName(versionName);
			}
		}).setFinishListener(new FinishListener() {
			boolean success;

			@Override
			public void onFinish() {
				// This runs whether the request succeeded or failed. A failed request or an empty
				// stored version name is treated as a failed check.
				if (!success || TextUtils.isEmpty(PrefsUtils.getVersionName())) {
					ToastUtils.showToast("版本检测失败");
				} else {
					// Prefixes the stored name with "V", for example a stored name of "1.5.0" is
					// shown as "V1.5.0".
					checkUpdateTv.setText("V" + PrefsUtils.getVersionName());
					// A stored code above 10 offers to open the download page, while 10 or less
					// shows the already-latest dialog. For example, code 11 prompts for an update
					// and code 10 does not.
					if (PrefsUtils.getVersionCode() > 10) {
						new AlertDialog.Builder(context).setTitle("提示").setMessage("当前的最新版本是 V" + PrefsUtils.getVersionName() + ", 立即前往应用市场更新?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppVersion.openDownloadPage();
							}
						}).show();
					} else {
						new AlertDialog.Builder(context).setTitle("提示").setMessage("您使用的已经是最新版本了").setNegativeButton("确定", null).show();
					}
				}
			}
		}).start();
	}

	/**
	 * 停止数据服务
	 * */
	private void stopDataService() {
		// The binder is asked to stop only when one exists. stopService and unbindTaskService run
		// either way, in that order.
		Intent intent = new Intent(this, GetDataService.class);
		if (GetDataService.getBinder() != null) {
			GetDataService.getBinder().stop();
		}
		stopService(intent);
		GetDataService.unbindTaskService();
	}
}
