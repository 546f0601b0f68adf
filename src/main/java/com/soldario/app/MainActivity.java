/*
 * Hosts a four-tab bottom bar and swaps a new fragment into the content area whenever a different
 * tab is chosen. onCreate binds the stored account to the push service if the application reports
 * none bound, wires the tabs, and selects the home tab by a simulated click. It then passes any
 * push extras on the launch intent to handlePushMessage and starts the data service. Tab changes
 * always run onClick, then currentTabId, then refreshTabs. Later push intents arrive through
 * onNewIntent and take the same handlePushMessage path, which switches tab and then opens a detail
 * screen.
 */
package com.soldario.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.soldario.MyApplication;
import com.soldario.fragment.AlltaskListFragment;
import com.soldario.fragment.MainPageFragment;
import com.soldario.fragment.MineFragment;
import com.soldario.fragment.MsgFragment;
import com.soldario.service.GetDataService;
import com.soldario.util.PrefsUtils;

import sollemex.library.ui.base.BaseActivity;
import sollemex.library.ui.stack.ActivityStack;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener
{
	private final static String TAG = MainActivity.class.getSimpleName();
	public static int tabCount = 6;
	/*** 当前标签 **/
	private int currentTabId;
	private int pendingTabId;
	/*** 标签Fragment **/
	private Fragment currentFragment = null;
	/*** 退出程序时间 **/
	private long exitTime = 0;
	private LinearLayout pageTab, accountTab, personTab, taskTab;
	private TextView taskCountTv;
	private TextView messageCountTv;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		super.setContentView(R.layout.activity_main);

		String bindAccount;
		// The account name comes from preferences under the key "account"; both callbacks only
		// log, so a failed bind does not stop startup.
		if (!MyApplication.isAccountBound()) {
			bindAccount = PrefsUtils.getString("account");
			PushServiceFactory.getCloudPushService().bindAccount(bindAccount, new CommonCallback() {
				@Override public void onSuccess(String response)
				{
					Log.d("aliPush:MainActivity", "bindAccount:onSuccess():s="+response+",account="+bindAccount);
				}

				@Override public void onFailed(String code, String message) {
					Log.d("aliPush:MainActivity", "bindAccount:onFailed():s="+code+","+" s1="+message);
				}
			});
		}

		// 初始化标签控件
		initTabs();
		// 刷新标签页
		refreshTabs();
		// At this point currentTabId is still 0, so the refreshTabs call above matched no case and
		// left currentFragment null; this click differs from 0, so onClick sets the home id and
		// refreshTabs builds the first fragment.
		pageTab.performClick();  // 首次默认切换到主页
		// 处理推送显示（阿里推送服务需要）
		String messageType = getIntent().getStringExtra("messageType");
		String messageId = getIntent().getStringExtra("messageId");
		String[] params = getIntent().getStringArrayExtra("params");
		Log.d("pushMessage", TAG+": messageType="+messageType+", messageId="+messageId+", params="+params);
		// Both type and id must be present; params may be null and is passed on as is.
		if (messageType != null && messageId != null) {
			handlePushMessage(messageType, messageId, params);
		}

		startDataService();
		PrefsUtils.putBoolean("isLogined", true);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The immersive flags exist from API 19, and they are set again each time the window
		// regains focus.
		if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
														   View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
														   View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
														   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
														   View.SYSTEM_UI_FLAG_FULLSCREEN |
														   View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * 初始化底部标签控件
	 */
	private void initTabs() {
		// 设置主标签
		pageTab = (LinearLayout)super.findViewById(R.id.main_tab_pageLL);
		accountTab = (LinearLayout)super.findViewById(R.id.main_tab_accountLL);
		taskTab = (LinearLayout)super.findViewById(R.id.main_tab_taskLL);
		// Same view id as the task tab's label in refreshTabs, so setTaskCount rewrites the text
		// that refreshTabs colours.
		taskCountTv = (TextView) super.findViewById(R.id.main_tab_taskTv);
		personTab = (LinearLayout)super.findViewById(R.id.main_tab_personcenterLL);
		// This badge is looked up on the activity, not inside one of the tab layouts.
		messageCountTv = (TextView) super.findViewById(R.id.textNumTV);

		// All four tabs share onClick, which dispatches by view id.
		pageTab.setOnClickListener(this);
		accountTab.setOnClickListener(this);
		taskTab.setOnClickListener(this);
		personTab.setOnClickListener(this);
	}
	/**
	 * 底部标签刷新
	 */
	private void refreshTabs()
	{
		ImageView pageIv = (ImageView)pageTab.findViewById(R.id.main_tab_pageIv);
		ImageView accountIv = (ImageView)accountTab.findViewById(R.id.main_tab_accountIv);
		ImageView taskIv = (ImageView)taskTab.findViewById(R.id.main_tab_taskIv);
		ImageView personcenterIv = (ImageView)personTab.findViewById(R.id.main_tab_personcenterIv);
		TextView pageTv = (TextView)pageTab.findViewById(R.id.main_tab_pageTv);
		TextView accountTv = (TextView)accountTab.findViewById(R.id.main_tab_accountTv);
		TextView taskTv = (TextView)taskTab.findViewById(R.id.main_tab_taskTv);
		TextView personcenterTv = (TextView)personTab.findViewById(R.id.main_tab_personcenterTv);
		int selectedColor = getResources().getColor(R.color.main_color);
		int normalColor = getResources().getColor(R.color.gray_text);
		// 刷新图标和文字
		pageIv.setImageResource(R.drawable.p1);
		accountIv.setImageResource(R.drawable.p2);
		taskIv.setImageResource(R.drawable.p3);
		personcenterIv.setImageResource(R.drawable.p4);

		pageTv.setTextColor(normalColor);
		accountTv.setTextColor(normalColor);
		taskTv.setTextColor(normalColor);
		personcenterTv.setTextColor(normalColor);

		// A new fragment instance is created on every switch, so a tab's fragment state is not
		// kept after leaving it; an id that matches no case keeps the previous currentFragment.
		switch (currentTabId) {
			case R.id.main_tab_pageLL:
				pageIv.setImageResource(R.drawable.p01);
				pageTv.setTextColor(selectedColor);
				currentFragment = new MainPageFragment();
				break;
			case R.id.main_tab_accountLL:
				accountIv.setImageResource(R.drawable.p02);
				accountTv.setTextColor(selectedColor);
				currentFragment = new MsgFragment();
				break;
			case R.id.main_tab_taskLL:
				taskIv.setImageResource(R.drawable.p03);
				taskTv.setTextColor(selectedColor);
				currentFragment = new AlltaskListFragment();
				break;
			case R.id.main_tab_personcenterLL:
				personcenterIv.setImageResource(R.drawable.p04);
				personcenterTv.setTextColor(selectedColor);
				currentFragment = new MineFragment();
				break;
		}
		if (currentFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.main_tab_content, currentFragment);
			// Allowing state loss lets the replace go through even when push handling clicks a tab
			// after state was saved, at the risk that the change is dropped on restore.
			ft.commitAllowingStateLoss();
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// For example, a press at 10000 ms shows the toast and records 10000; a press at 11500 is
		// within 2000 ms and finishes; one at 12500 would toast again. With exitTime starting at
		// 0, the first press always toasts. Returning true consumes the key, so the default back
		// handling never runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else {
				finish();
			}
			handled = true;
		}else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override public void onClick(View v)
	{
		// Clicking the tab that is already selected does nothing, so its fragment is not rebuilt.
		if (currentTabId != v.getId()) {   // 标签被改变
			switch (v.getId()) {
				case R.id.main_tab_pageLL: {   // 首页
					currentTabId = R.id.main_tab_pageLL;
					refreshTabs();
					break;
				}
				case R.id.main_tab_accountLL: {   // 消息
					currentTabId = R.id.main_tab_accountLL;
					refreshTabs();
					break;
				}
				case R.id.main_tab_taskLL: {   // 任务
					currentTabId = R.id.main_tab_taskLL;
					refreshTabs();
					break;
				}
				case R.id.main_tab_personcenterLL: {   // 我的
					currentTabId = R.id.main_tab_personcenterLL;
					refreshTabs();
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results, such as request code 1 from the TOP_TASK web view, go to whichever tab fragment
		// is current.
		currentFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see these extras rather than the
		// launch ones.
		setIntent(intent);
		if (intent.getStringExtra("messageType") != null && intent.getStringExtra("messageId") != null) {
			handlePushMessage(intent.getStringExtra("messageType"), intent.getStringExtra("messageId"), intent.getStringArrayExtra("params"));
		}
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		// 停止获取信息服务
		GetDataService.unbindTaskService();
	}

	public void setMessageCount(int count) {
		// Zero hides the badge; for example, 3 shows "3".
		if (count == 0) {
			messageCountTv.setVisibility(View.GONE);
		}else {
			messageCountTv.setText(count+"");
			messageCountTv.setVisibility(View.VISIBLE);
		}
	}

	public void setTaskCount(int count) {
		// For example, 0 shows "任务" and 5 shows "任务(5)".
		if (count == 0) {
			taskCountTv.setText("任务");
		}else {
			taskCountTv.setText("任务("+count+")");
		}
	}

	/***
	 * 处理推送信息
	 * @param messageType 消息类型
	 * @param messageId  消息id
	 * @param params 参数
	 */
	public void handlePushMessage(String messageType, String messageId, String... params) {
		// On the UI thread, runOnUiThread runs its Runnable at once. So when the task tab was not
		// already selected, the click below has created a new, not yet visible AlltaskListFragment
		// before the instanceof check, and the tab is passed through arguments. When the tab was
		// already showing, the existing visible fragment is switched directly. The task cases read
		// params[0] and params[1], so those pushes need at least two parameters.
		Log.d(TAG, "showMessage()");
		Map<String, String> post_data = new HashMap<>();
		switch (messageType) {
			case "PUBLISH_TASK": {  // 发布任务
				// 左下角显示任务标签页（任务  未签约）
				runOnUiThread(new Runnable() {
					@Override public void run()
					{
						taskTab.performClick();
					}
				});
				if (currentFragment instanceof AlltaskListFragment) {
					if (currentFragment.isVisible()) {
						// 显示 未签约 标签
						((AlltaskListFragment)currentFragment).selectTabAndChild(AlltaskListFragment.TAB_LAUNCH, 1);
					}else {
						// 改变目标activity的标签（未签约标签）
						Bundle bundle = new Bundle();
						bundle.putInt("tab", AlltaskListFragment.TAB_LAUNCH);
						bundle.putInt("child_tab", 1);
						currentFragment.setArguments(bundle);
					}
				}
				// PUBLISH_TASK, TOP_TASK, TASK_PAGE and TASK_FINISH build the same three-field
				// POST body and differ only in title, endpoint and target sub-tab.
				post_data.put("lawyerId", MyApplication.getLawyer().getLawyerId());
				post_data.put("taskMatchId", params[0]);
				post_data.put("taskType", params[1]);
				WebViewActivity.startWebViewActivity(this, "任务详情", "POST",
						"http://www.portal.example/lawyer/interface/choose-lawyer",
						post_data, true); break;
			}
			case "TOP_TASK": {  // 置顶任务
				// 左下角显示主页标签
				runOnUiThread(new Runnable() {
					@Override public void run()
					{
						pageTab.performClick();
					}
				});

				post_data.put("lawyerId", MyApplication.getLawyer().getLawyerId());
				post_data.put("taskMatchId", params[0]);
				post_data.put("taskType", params[1]);
				// This is the only case started for a result, with request code 1, which reaches
				// the current fragment through onActivityResult.
				WebViewActivity.startWebViewActivityForResult(this, 1, "项目详情", "POST",
						"http://www.portal.example/lawyer/interface/task-info",
						post_data, true); break;
			}
			case "TASK_PAGE": {  // 接受任务/token异常
				// 左下角显示任务标签页（任务  进行中）
				runOnUiThread(new Runnable() {
					@Override public void run()
					{
						taskTab.performClick();
					}
				});
				if (currentFragment instanceof AlltaskListFragment) {
					if (currentFragment.isVisible()) {
						// 显示 进行中 标签
						((AlltaskListFragment)currentFragment).selectTabAndChild(AlltaskListFragment.TAB_ACCEPT, 0);
					}else {
						// 改变目标activity的标签（进行中标签）
						Bundle bundle = new Bundle();
						bundle.putInt("tab", AlltaskListFragment.TAB_ACCEPT);
						bundle.putInt("child_tab", 0);
						currentFragment.setArguments(bundle);
					}
				}

				post_data.put("lawyerId", MyApplication.getLawyer().getLawyerId());
				post_data.put("taskMatchId", params[0]);
				post_data.put("taskType", params[1]);
				WebViewActivity.startWebViewActivity(this, "任务详情", "POST",
						"http://www.portal.example/lawyer/interface/lawyer-task-info",
						post_data, true); break;
			}
			case "TASK_FINISH": {  // 任务成交
				// 左下角显示任务标签页（任务  已完结）
				runOnUiThread(new Runnable() {
					@Override public void run()
					{
						taskTab.performClick();
					}
				});
				if (currentFragment instanceof AlltaskListFragment) {
					if (currentFragment.isVisible()) {
						// 显示 已完结 标签
						((AlltaskListFragment)currentFragment).selectTabAndChild(AlltaskListFragment.TAB_LAUNCH, 3);
					}else {
						// 改变目标activity的标签（已完结标签）
						Bundle bundle = new Bundle();
						bundle.putInt("tab", AlltaskListFragment.TAB_LAUNCH);
						bundle.putInt("child_tab", 3);
						currentFragment.setArguments(bundle);
					}
				}

				post_data.put("lawyerId", MyApplication.getLawyer().getLawyerId());
				post_data.put("taskMatchId", params[0]);
				post_data.put("taskType", params[1]);
				WebViewActivity.startWebViewActivity(this, "任务详情", "POST",
						"http://www.portal.example/lawyer/interface/evaluate-lawyer",
						post_data, true); break;
			}
			case "MSG_NOTICE": {  // 充值/账户信息变更/微信提现成功/驳回
				// 左下角显示我的标签
				runOnUiThread(new Runnable() {
					@Override public void run()
					{
						personTab.performClick();
					}
				});
				// If the topmost SingleFragmentActivity already shows the message page, it is
				// finished before a new one starts, so two message screens are not stacked.
				SingleFragmentActivity activity = ActivityStack.findTopActivity(SingleFragmentActivity.class);
				if (activity != null) {
					if (activity.getTag() == SingleFragmentActivity.TAG_MSG) {
						activity.finish();
					}
				}
				SingleFragmentActivity.start(this, SingleFragmentActivity.TAG_MSG); break;
			}
			case "STATE_NOTICE": {  // 律师审核结果
				// 左下角显示主页标签
				if (currentFragment instanceof MainPageFragment) {
					((MainPageFragment)currentFragment).loadLawyerInfo();
				}else {
					runOnUiThread(new Runnable() {
						@Override public void run()
						{
							pageTab.performClick();
						}
					});
				}
				break;
			}
			default: break;
		}
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	private void startDataService() {
		startService(new Intent(this, GetDataService.class));
		// The flag is false only when the order status equals "NO_ORDER"; calling equals on the
		// literal makes a null status give true.
		GetDataService.bindTaskService(this, !"NO_ORDER".equals(MyApplication.getLawyer().getLawyerOrderStatus()));
	}
}
