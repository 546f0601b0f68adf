/*
 * Lets the user replace their phone number after confirming it with an SMS code. The send button
 * runs validatePhone and then requestSmsCode, which starts a one-second timer that locks the
 * button through countdownHandler and sends the send-sms request; a successful send sets codeSent.
 * The next button runs validateSubmit, which needs a valid phone, codeSent and a non-empty code,
 * before submitNewPhone posts the change and returns the new number to the caller. onDestroy stops
 * any running countdown.
 */
package com.soldario.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldario.util.PrefsUtils;

import sollemex.library.http.ActionListener;
import sollemex.library.http.ErrorHandler;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.validation.EditTextValidator;
import sollemex.library.ui.validation.FormValidator;

import java.util.Timer;
import java.util.TimerTask;

public class EditPhoneActivity extends Activity implements View.OnClickListener {

	private Context context;
	private EditText phoneEdit;
	private EditText msgCodeEdit;
	private Button sendCodeButton;
	private TextView nextView;
	private FormValidator phoneValidator;
	private FormValidator codeValidator;
	/**
	 * Set to true only by the send-sms success listener and never reset in this class, so one
	 * successful send allows submission for the rest of the screen's life.
	 */
	private boolean codeSent = false;
	private Timer countdownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_phone);
		context = this;
		phoneEdit = (EditText) findViewById(R.id.phoneNuminfoTV);
		msgCodeEdit = (EditText) findViewById(R.id.msgCodeET);
		sendCodeButton = (Button) findViewById(R.id.sendMsgTV);
		nextView = (TextView) findViewById(R.id.nextTV);
	}

	private void setupPhoneValidator() {
		phoneValidator = new FormValidator(this, sendCodeButton);

		EditTextValidator phoneCheck = phoneValidator.addEditTextValidator(phoneEdit);
		phoneCheck.addRequired("请输入手机号码");
		// Accepts exactly eleven digits with a leading 1: 12345678901 passes, while 1234567890
		// (ten digits) and 22345678901 fail.
		phoneCheck.addPattern("^1[0-9]{10}$", "手机号码格式不正确");

		phoneValidator.validate();
	}

	private boolean validatePhone() {
		boolean success = false;
		String phone = phoneEdit.getText().toString().trim();
		// The input is trimmed first, so " 12345678901 " passes; an empty field and a bad format
		// each show their own toast and return false.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!phone.matches("^1[0-9]{10}$")) {
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			success = true;
		}
		return success;
	}

	private void setupCodeValidator() {
		codeValidator = new FormValidator(this, nextView);
		EditTextValidator phoneCheck = codeValidator.addEditTextValidator(phoneEdit);
		phoneCheck.addRequired("请输入手机号码");
		phoneCheck.addPattern("^1[0-9]{10}$", "手机号码格式不正确");
		EditTextValidator codeCheck = codeValidator.addEditTextValidator(msgCodeEdit);
		codeCheck.addRequired("请输入验证码");

		codeValidator.validate();
	}

	private boolean validateSubmit() {
		boolean success = false;
		// Checks stop at the first failure, so at most one toast shows: phone first, then whether
		// a code was sent, then a non-empty code.
		if (validatePhone()) {
			if (!codeSent) {
				Toast.makeText(context, "请先获取验证码", Toast.LENGTH_SHORT).show();
			} else {
				String codeStr = msgCodeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(codeStr)) {
					Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					success = true;
				}
			}
		}
		return success;
	}

	private void requestSmsCode() {
		String phone = phoneEdit.getText().toString().trim();
		countdownTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			int times = 60;

			@Override
			public void run() {
				Message msg = new Message();
				// times-- posts the current value before decrementing, so the handler receives 60,
				// 59, ... 1, then 0. With a delay of 0 the first tick fires at once, and the 0
				// message arrives about 60 seconds later.
				msg.what = times--;
				countdownHandler.sendMessage(msg);
			}
		};
		countdownTimer.schedule(timerTask, 0, 1000);

		JsonRequest.create("/lawyer/interface/send-sms").addParam("lawyerPhone", phone).setSuccessListener(new ActionListener() {

			@Override
			public void onAction() {
				codeSent = true;
			}
		}).setErrorHandler(new ErrorHandler<Throwable>() {

			@Override
			public boolean handle(Throwable e) {
				// Stops the countdown and re-enables the button so the user can request a code
				// again after a failed send. onDestroy may already have stopped and cleared it.
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
				sendCodeButton.setText("获取验证码");
				sendCodeButton.setClickable(true);
				sendCodeButton.setBackgroundResource(R.drawable.bg_btn);
				return true;
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so it no longer posts ticks after the screen is gone; setting the
		// field to null lets the send error handler's check skip its cancel.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backTV:
			finish();
			break;

		case R.id.nextTV:
			if (validateSubmit()) {
				submitNewPhone();
			}
			break;

		case R.id.sendMsgTV:
			// 发送消息验证码
			if (validatePhone()) {
				requestSmsCode();
			}
			break;

		default:
			break;
		}
	}

	private void submitNewPhone() {
		JsonRequest.create("/lawyer/interface/changer-phone").addParam("lawyerId", PrefsUtils.getLawyerId()).addParam("lawyerPhone", phoneEdit.getText().toString().trim())
				.addParam("validcode", msgCodeEdit.getText().toString()).setSuccessListener(new ActionListener() {
					boolean success;
					String message;

					@Override
					public void onAction() {
						if (success) {
							Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
							// Hands the trimmed new number back to the caller under the "phone"
							// extra on the launching intent.
							setResult(Activity.RESULT_OK, getIntent().putExtra("phone", phoneEdit.getText().toString().trim()));
							finish();
						} else {
							Toast.makeText(context, "保存失败:" + message, Toast.LENGTH_SHORT).show();
						}
					}
				}).start();

	}

	/**
	 * Built while the activity is constructed on the main thread, so the default constructor binds
	 * it to the main looper and handleMessage may touch views even though the ticks come from the
	 * Timer thread.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any positive count keeps the button unclickable, with the cancel background and a
			// label such as "59秒后重发"; the 0 message ends the countdown.
			if (msg.what > 0) {
				sendCodeButton.setText(msg.what + "秒后重发");
				sendCodeButton.setClickable(false);
				sendCodeButton.setBackgroundResource(R.drawable.bg_cancel_btn);
			} else {
				countdownTimer.cancel();
				sendCodeButton.setText("获取验证码");
				sendCodeButton.setClickable(true);
				sendCodeButton.setBackgroundResource(R.drawable.bg_btn);
			}
		}

	};

}
