/*
 * Feedback screen that shows the customer-service phone number taken from JsonUtils and posts the
 * entered text, together with the current lawyer id, to the feedback endpoint. On success it shows
 * a toast and clears the input.
 */
package com.soldario.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldario.MyApplication;
import com.soldario.util.JsonUtils;

import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.base.BaseActivity;

/**
 * <b>功能描述：意见反馈</b><br>
 * 
 * 
 */
public class AdaviceBackActivity extends BaseActivity implements View.OnClickListener {
	private EditText contentET;
	private TextView kefuPhoneTV;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_adavice_back);
		context=this;
		contentET=(EditText)super.findViewById(R.id.contentET);
		kefuPhoneTV=(TextView)super.findViewById(R.id.kefuPhoneTV);
		kefuPhoneTV.setText("客服电话:"+JsonUtils.getCustomerServicePhone());
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:// 返回
			finish();
			break;
		case R.id.sumitTV:// 提交
			// Empty input sends nothing and shows no message. Text made only of spaces is not
			// empty, so it is sent.
			if(!TextUtils.isEmpty(contentET.getText().toString()))
			{
				// Needs a lawyer set in MyApplication. The field text is read again at this point,
				// so the posted content is whatever the field holds when the button is clicked.
				JsonRequest.postJson("/lawyer/interface/lawyer-feed-back").param("lawyerId", MyApplication.getLawyer().getLawyerId()).param("feedBackContent", contentET.getText().toString()).setSuccessListener(new ActionListener(){
					@Override
					public void onAction() {
						Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
						contentET.setText("");
					}}).start();
			}
			break;
		}
	}
}
