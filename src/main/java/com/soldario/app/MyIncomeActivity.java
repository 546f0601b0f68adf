/*
 * Shows the current lawyer's account amounts and income list. onCreate binds the views and
 * immediately requests account info for the lawyer id. The success listener then fills the three
 * amount fields and, when list data came back, attaches a new adapter. onClick handles back and
 * opens the bill page as a POST web view.
 */
package com.soldario.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldario.MyApplication;
import com.soldario.adapter.MyIncomeAdapter;
import com.soldario.entity.Account;
import com.soldario.view.MyListView;

import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout contentLayout;
	private TextView totalMoneyTv;
	private TextView freezeMoneyTv;
	private TextView balanceMoneyTv;
	private MyListView incomeList;
	private MyIncomeAdapter incomeAdapter;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_income);
		// Kept so that the anonymous listener can build the adapter, and so that onClick can cast
		// it to Activity for the web view launch.
		context = this;
		contentLayout = (LinearLayout) super.findViewById(R.id.contentLL);
		incomeList = (MyListView) super.findViewById(R.id.myListView);
		totalMoneyTv = (TextView) super.findViewById(R.id.totalMoneyTV);
		freezeMoneyTv = (TextView) super.findViewById(R.id.freezeMoneyTV);
		balanceMoneyTv = (TextView) super.findViewById(R.id.balanceMoneyTV);

		loadAccountInfo();
	}

	@Override public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.backIV: {
				finish();
				break;
			}
			case R.id.usedOrderTV: {  // 账单
				Map<String, String> post_data = new HashMap<>();
				post_data.put("lawyerId", MyApplication.getLawyer().getLawyerId());
				WebViewActivity.startWebViewActivity((Activity) context, "账单", "POST",
						"http://www.portal.example/lawyer/interface/lawyer-order",
						post_data, true); break;
			}
			default: break;
		}
	}

	public void loadAccountInfo() {
		// account 和 data 由请求结果按字段名填充
		JsonRequest.create("/lawyer/interface/lawyer-account-info")
				.addParam("lawyerId", MyApplication.getLawyer().getLawyerId())
				.setSuccessListener(new ActionListener() {
					Account account;
					List<Map<String, String>> data;

					@Override public void onAction()
					{
						showAccount(account);
						// Without list data the list keeps whatever adapter it had, or none at
						// all.
						if (data != null) {
							incomeAdapter = new MyIncomeAdapter(context, data);
							incomeList.setAdapter(incomeAdapter);
						}
					}
				})
				.start();
	}

	private void showAccount(Account account) {
		// A null account leaves the three amount fields as the layout defined them.
		if (account != null) {
			totalMoneyTv.setText(account.getTotalMoney());
			freezeMoneyTv.setText(account.getFreezeMoney());
			balanceMoneyTv.setText(account.getBalanceMoney());
		}
	}
}
