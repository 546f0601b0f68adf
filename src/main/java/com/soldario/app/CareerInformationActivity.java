/*
 * Validates the real name, ID number, practice certificate number and institution with
 * FormValidator patterns, then posts them with the lawyer id. On success it stores the name on the
 * in-memory lawyer and moves on to QualificationExaminationActivity. A separate send-code path
 * validates the phone number and starts a 60-second Timer whose ticks are sent to the handler. It
 * then posts the SMS request, and a failed request cancels the timer and restores the button. The
 * timer is also cancelled in onDestroy.
 */
package com.soldario.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldario.MyApplication;
import com.soldario.util.FormValidator;

import sollemex.library.http.ActionListener;
import sollemex.library.http.ErrorHandler;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <b>功能描述：完善执业信息 </b><br>
 * 
 * 
 */

public class CareerInformationActivity extends BaseActivity implements View.OnClickListener {
	private TextView nextTV;
	private EditText realNameET,IDCodeET,professionalNumET,VocationalET,phoneNumET,msgCodeET;
	/**
	 * Shows the countdown text and stays unclickable while a countdown runs.
	 */
	public Button sendMsgTV;
	private String lawyerId;
	/**
	 * Set to true once the SMS request succeeds.
	 */
	private boolean isSend=false;
	/**
	 * A new Timer is created on each send. It is cancelled by the SMS error handler, when the
	 * countdown reaches 0, and in onDestroy.
	 */
	private Timer timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_career_information);
		// Needs a lawyer set in MyApplication when this screen opens.
		lawyerId=MyApplication.getLawyer().getLawyerId();
		phoneNumET=(EditText)findViewById(R.id.phoneNuminfoTV);
		nextTV=(TextView)findViewById(R.id.nextTV);
		sendMsgTV=(Button)findViewById(R.id.sendMsgTV);
		msgCodeET=(EditText)findViewById(R.id.msgCodeET);
		realNameET=(EditText)findViewById(R.id.reallyNameET);
		IDCodeET=(EditText)findViewById(R.id.IDCodeET);
		professionalNumET=(EditText)findViewById(R.id.professionalNumET);
		VocationalET=(EditText)findViewById(R.id.VocationalET);
	}

	/** 手机号验证 */
	private boolean validatePhone() {
		String phone=phoneNumET.getText().toString().trim();
		FormValidator validator=new FormValidator();
		validator.checkNotEmpty(phone, "手机号不能为空");
		// Requires "1" followed by ten digits, so 11 digits in all. For example, 12345678901
		// passes and the ten-digit 1234567890 fails.
		validator.checkMatches(phone, "^1[0-9]{10}$", "手机号码格式不正确");
		return validator.isValid();
	}
	
	/**校验执业信息*/
	private boolean validateCareerInfo() {
		String realUser=realNameET.getText().toString().trim();
		String IDCode=IDCodeET.getText().toString().trim();
		String professionalNum=professionalNumET.getText().toString().trim();
		String Vocational=VocationalET.getText().toString().trim();
		FormValidator validator=new FormValidator();
		validator.checkNotEmpty(realUser, "请输入真实姓名");
		validator.checkNotEmpty(IDCode, "请输入身份证号码");
		// Requires 18 characters: a non-zero digit, five digits, a year of 19xx or 20xx, a month
		// from 01 to 12, a day from 01 to 31, three digits, and a final digit or x/X. The day is
		// not checked against the month, so a date of 0231 passes.
		String IDReg="^[1-9]\\d{5}((19)|(20))\\d{2}((0[1-9])|(1[0-2]))(0[1-9]|[1-2]\\d|3[01])\\d{3}[0-9xX]$";
		validator.checkMatches(IDCode, IDReg, "请输入正确的身份证号码");
		validator.checkNotEmpty(professionalNum, "请输入执业证编号");
		// Requires 17 digits: five digits, then "19" or "20", then ten digits.
		String professionalNumReg="^[0-9]\\d{4}((19)|(20))[0-9]\\d{9}$";
		validator.checkMatches(professionalNum, professionalNumReg, "请填写正确的执业证编号");
		validator.checkNotEmpty(Vocational, "请输入职业机构");
		return validator.isValid();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**发送验证码*/
	private void sendCode()
	{
		final String phone=phoneNumET.getText().toString().trim();
		if(TextUtils.isEmpty(phone))
		{
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(validatePhone())
		{
			timer =new Timer();
			TimerTask tt = new TimerTask() {
				// Each task starts its own count at 60.
				int countdown = 60;//60秒
				@Override
				public void run() {
					Message msg = new Message();
					// Post-decrement sends 60 first, then 59 and so on. With no initial delay and
					// a 1000 ms period, the value 0 arrives about 60 seconds later and resets the
					// button.
					msg.what = countdown--;
					handler.sendMessage(msg);
				}
			};
			// The countdown starts before the request is sent, so the button locks at once.
			timer.schedule(tt, 0,1000);
			JsonRequest.postJson("/lawyer/interface/send-sms")
			.param("lawyerPhone", phone)
			.setSuccessListener(new ActionListener(){
				@Override
				public void onAction() 
				{
					isSend=true;
				}
				
			}).setErrorHandler(new ErrorHandler<Throwable>() {
				@Override
				public boolean handle(Throwable error) {
					// Stops the countdown and returns the button to its clickable state so the
					// user can request a new code.
					timer.cancel();
					sendMsgTV.setText("获取验证码");
					sendMsgTV.setClickable(true);
					sendMsgTV.setBackgroundResource(R.drawable.bg_btn);
					return true;
				}
			}).start();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextTV:// 提交
			if(validateCareerInfo()){
				JsonRequest.postJson("/lawyer/interface/save-simple-base")
				.param("lawyerId",lawyerId)
				.param("lawyerName", realNameET.getText().toString())
				.param("lawyerIdCard", IDCodeET.getText().toString())
				.param("practiceCardNo", professionalNumET.getText().toString())
				.param("institution", VocationalET.getText().toString())
				.setSuccessListener(new ActionListener() {
					@Override
					public void onAction() {
						// The name is taken from the input field, not from the server response.
						MyApplication.getLawyer().setLawyerName(realNameET.getText().toString());
						Intent intent=new Intent(CareerInformationActivity.this,QualificationExaminationActivity.class);
						startActivity(intent);
						// Finished so that going back from the next screen does not return here.
						CareerInformationActivity.this.finish();
					}
				}).start();
			}
			
			break;
		case R.id.sendMsgTV://获取验证码
			if(validatePhone())
			{
				sendCode();
			}
			break;
		}
	}

	/**计时器倒计时*/
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A positive value shows "N秒后重发" and disables the button. A value of 0 cancels the
			// timer and restores the button.
			if(msg.what > 0){
				sendMsgTV.setText(msg.what+"秒后重发");
				sendMsgTV.setClickable(false);
				sendMsgTV.setBackgroundResource(R.drawable.bg_cancel_btn);
			}else{
				timer.cancel();
				sendMsgTV.setText("获取验证码");
				sendMsgTV.setClickable(true);
				sendMsgTV.setBackgroundResource(R.drawable.bg_btn);
			}
		}
	};
}
