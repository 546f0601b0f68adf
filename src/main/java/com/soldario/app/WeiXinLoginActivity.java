/*
 * Signs a user in with a phone number and SMS code, then routes them to the main, qualification or
 * career screen. Meanwhile loadData downloads resource data, saves it to data.txt and sets the
 * "loaddata" preference. A route chosen before that data is cached waits behind a blocking dialog
 * in pendingTarget, and the download's success callback then opens it. A user already marked
 * logged in with a saved lawyer id skips the form. Push-message details from the launching Intent
 * are passed on to MainActivity.
 */
package com.soldario.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.soldario.MyApplication;
import com.soldario.entity.Lawyer;
import com.soldario.util.DeviceIdUtils;
import com.soldario.util.FileUtil;
import com.soldario.util.KeyboardUtil;
import com.soldario.util.PrefsUtils;
import com.soldario.util.ToastUtils;

import sollemex.library.http.ActionListener;
import sollemex.library.http.ErrorHandler;
import sollemex.library.http.FinishListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.http.MessageHandler;
import sollemex.library.ui.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WeiXinLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * loadState is LOAD_LOADING while loadData's request runs and LOAD_DONE once it ends, whether
     * it succeeded or failed.
     */
    private static final int LOAD_LOADING = 1;
    private static final int LOAD_DONE = 2;
    /**
     * pendingTarget names the screen to open when loadData succeeds. At 0 nothing waits, and a
     * success only caches the data.
     */
    private static final int PENDING_MAIN = 1;
    private static final int PENDING_QUALIFICATION = 2;
    private static final int PENDING_CAREER = 3;

    private static final String TAG = WeiXinLoginActivity.class.getSimpleName();
    private EditText phoneEditText, codeEditText;
    private ImageView clearIcon;
    private Button sendButton;
    /**
     * Set while the register request runs and cleared in its finish listener, so repeated login
     * taps get a toast instead of a second request.
     */
    private boolean loggingIn = false;
    /**
     * Turns true only when send-sms succeeds; until then login is refused.
     */
    private boolean codeSent = false;
    private String messageType;
    private String messageId;
    private String[] params;
    /**
     * Replaced on each send, and cancelled when the count reaches 0 or the SMS request fails.
     */
    private Timer countdownTimer;
    /**
     * Receives the remaining seconds from the timer thread as msg.what and updates the button on
     * the main thread. Values 60 to 1 lock it with a countdown label, and 0 cancels the timer and
     * unlocks it. The first tick arrives at once, so the label starts at 60 and resets 60 seconds
     * later.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                sendButton.setText(msg.what + "秒后重发");
                sendButton.setClickable(false);
                sendButton.setBackgroundResource(R.drawable.bg_cancel_btn);
            } else {
                countdownTimer.cancel();
                sendButton.setText("获取验证码");
                sendButton.setClickable(true);
                sendButton.setBackgroundResource(R.drawable.bg_btn);
            }
        }
    };
    /**
     * Created lazily by showLoadingDialog and dismissed in loadData's callbacks.
     */
    private ProgressDialog loadingDialog;
    private int loadState;
    private int pendingTarget;

    /**
     * onCreate overwrites all three values from the Intent.
     */
    public void setMessageInfo(String messageType, String messageId, String... params) {
        this.messageType = messageType;
        this.messageId = messageId;
        this.params = params;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate, and only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_weixin_login);
        bindViews();
        boolean isLogin = PrefsUtils.getBoolean("isLogined", false);//是否登陆过了
        // The download starts on every creation, logged in or not, so it is usually running before
        // any route is chosen.
        loadData();

        messageType = getIntent().getStringExtra("messageType");
        messageId = getIntent().getStringExtra("messageId");
        params = getIntent().getStringArrayExtra("params");

        Lawyer lawyer = PrefsUtils.loadObject("lawyer", Lawyer.class);

        // Auto-login needs a saved lawyer, a non-empty lawyer id and the logged-in flag; otherwise
        // the form stays.
        if (lawyer != null && !TextUtils.isEmpty(lawyer.getLawyerId()) && isLogin) {
            MyApplication.setLawyer(lawyer);
            boolean loaddata = PrefsUtils.getBoolean("loaddata",false);//下载过资源了
            if (!loaddata) {//资源没有下载完
                // LOAD_DONE with no cached data means the earlier download failed, so it is
                // restarted. While a download is still running, its success callback opens the
                // main screen.
                if (loadState == LOAD_DONE) {
                    loadData();
                }
                showLoadingDialog();
                pendingTarget = PENDING_MAIN;
            } else {
                // With data cached, base info is requested; on success the listener's lawyer field
                // goes to MyApplication and the main screen opens.
                JsonRequest.create("/lawyer/interface/lawyer-base-info")
                        .addParam("lawyerId", lawyer.getLawyerId())
                        .setSuccessListener(new ActionListener() {
                            Lawyer lawyer;
                            @Override
                            public void onAction() {
                                MyApplication.setLawyer(lawyer);
                                gotoMain();
                            }
                        }).start();
            }
        }
    }

    /**
     * Reuses one non-cancellable dialog, so the user waits until loadData's success or error
     * callback dismisses it.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("资源下载中...");
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    private void bindViews() {
        phoneEditText = (EditText) super.findViewById(R.id.phoneET);
        codeEditText = (EditText) super.findViewById(R.id.msgCodeET);
        sendButton = (Button) super.findViewById(R.id.sendMsgTV);
        clearIcon = (ImageView) super.findViewById(R.id.cancleIV);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field has text; the icon is cancleIV, whose
                // click empties the field.
                if (s.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 验证手机格式
     */
    private boolean validatePhone() {
        boolean validate = false;
        // The trimmed number must be exactly 11 digits starting with 1. "13812345678" passes;
        // "1381234567" and "23812345678" fail.
        String phone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("手机号不能为空");
        } else if (!phone.matches("^1[0-9]{10}$")) {
            ToastUtils.showToast("手机号码格式不正确");
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * 验证登录参数是否填写完整
     */
    private boolean validateLogin() {
        boolean validate = false;
        // Checks in order a valid phone, a successful code send and a non-empty, untrimmed code,
        // and toasts the first failure.
        if (validatePhone()) {
            if (!codeSent) {
                ToastUtils.showToast("请先获取验证码");
            } else {
                String code = codeEditText.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast("请输入验证码");
                } else {
                    validate = true;
                }
            }
        }
        return validate;
    }

    /**
     * 发送验证码
     */
    private void sendValidCode() {
        String phone = phoneEditText.getText().toString().trim();
        // The countdown starts before the request is sent. The exception handler stops it and
        // restores the button so the user can retry.
        countdownTimer = new Timer();//倒计时
        TimerTask task = new TimerTask() {
            int countdown = 60;

            @Override
            public void run() {
                Message message = new Message();
                // Post-decrement sends the current value first: 60, 59, down to 0.
                message.what = countdown--;
                countdownHandler.sendMessage(message);
            }
        };
        countdownTimer.schedule(task, 0, 1000);//执行定时器
        JsonRequest.create("/lawyer/interface/send-sms")
                .addParam("lawyerPhone", phone)
                .setSuccessListener(new ActionListener() {
                    @Override
                    public void onAction() {
                        codeSent = true;
                    }
                })
                .setExceptionHandler(new ErrorHandler<Throwable>() {
                    @Override
                    public boolean handle(Throwable error) {
                        ToastUtils.showToast(error.toString());
                        countdownTimer.cancel();
                        sendButton.setText("获取验证码");
                        sendButton.setClickable(true);
                        sendButton.setBackgroundResource(R.drawable.bg_btn);
                        return true;
                    }
                })
                .start();
    }

    /**
     * Finishing this screen keeps back from returning to the login form.
     */
    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);

        Log.d("pushMessage", TAG + ": messageType=" + messageType + ", messageId="
                + messageId + ", params=" + params);

        intent.putExtra("messageType", messageType);
        intent.putExtra("messageId", messageId);
        intent.putExtra("params", params);

        startActivity(intent);
        finish();
    }

    private void gotoCareer() {
        Intent intent = new Intent(this, CareerInformationActivity.class);
        startActivity(intent);
        finish();
    }

    private void gotoQualification() {
        Intent intent = new Intent(context, QualificationExaminationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 注册登录
     */
    private void registerLawyer() {
        if (TextUtils.isEmpty(PrefsUtils.getMobileCode(context))) {//如果没有取过手机唯一标识码
            // Fetched and stored once; later logins reuse the saved device id.
            String mobileCode = DeviceIdUtils.getDeviceId(context);
            PrefsUtils.setMobileCode(context, mobileCode);
        }

        loggingIn = true;

        // On success the lawyer is saved to preferences and MyApplication, then status and
        // imgStatus choose the route: both true opens main, status true with imgStatus false opens
        // qualification, and status false opens career. Example: status true, imgStatus false and
        // no cached data show the dialog and set pendingTarget to 2, so a later loadData success
        // opens qualification.
        JsonRequest.create("/lawyer/interface/regist-lawyer")
                .addParam("lawyerPhone", phoneEditText.getText().toString())
                .addParam("validcode", codeEditText.getText().toString())
                .addParam("mobileType", "ANDROID")
                .addParam("mobileCode", PrefsUtils.getMobileCode(context))
                .addParam("terminalName", Build.MODEL)
                .setSuccessListener(new ActionListener() {
                    Lawyer lawyer;
                    Boolean status;
                    boolean imgStatus;
                    @Override
                    public void onAction() {
                        PrefsUtils.setLawyerId(lawyer.getLawyerId());
                        PrefsUtils.saveObject("lawyer", lawyer);//存储用户信息
                        PrefsUtils.putString("account", lawyer.getLawyerId());//存储用户ID
                        MyApplication.setLawyer(lawyer);
                        if (status) {//有职业正信信息
                            if (imgStatus) {//以填写过证书资格证书
                                boolean loaddata = PrefsUtils.getBoolean("loaddata",false);
                                if (!loaddata) {//资源未下载
                                    if (loadState == LOAD_DONE) {
                                        loadData();
                                    }
                                    showLoadingDialog();
                                    pendingTarget = PENDING_MAIN;
                                } else {
                                    gotoMain();
                                }
                            } else {//没有填写过证书资格信息
                                boolean loaddata = PrefsUtils.getBoolean("loaddata",false);
                                if (!loaddata) {//资源未下载
                                    if (loadState == LOAD_DONE) {
                                        loadData();
                                    }
                                    showLoadingDialog();
                                    pendingTarget = PENDING_QUALIFICATION;
                                } else {
                                    gotoQualification();//跳转到(填写资质信息)界面(2级界面)
                                }
                            }
                        } else {//没有职业正信信息
                            boolean loaddata = PrefsUtils.getBoolean("loaddata",false);
                            if (!loaddata) {//资源未下载
                                if (loadState == LOAD_DONE) {
                                    loadData();
                                }
                                showLoadingDialog();
                                pendingTarget = PENDING_CAREER;
                            } else {
                                gotoCareer();//跳转到(填写职业信息)界面（2级界面）
                            }
                        }
                    }
                })
                .setErrorListener(new MessageHandler() {
                    @Override
                    public boolean handle(String message, String code) {
                        ToastUtils.showToast("errcode=" + code + ",msg=" + message);
                        return false;
                    }
                })
                .setExceptionHandler(new ErrorHandler<Throwable>() {
                    @Override
                    public boolean handle(Throwable error) {
                        ToastUtils.showToast("连接服务器失败");
                        return false;
                    }
                })
                .setFinishListener(new FinishListener() {
                    @Override
                    public void onFinish() {
                        // Clearing the flag here lets the login button send again once the request
                        // has ended.
                        loggingIn = false;
                    }
                })
                .start();
    }

    private void loadData() {
        RequestParams requestParams = new RequestParams("http://www.server.example/lawyer/interface/load-data");
        // Set before the asynchronous post, so a check made meanwhile sees the download as
        // running.
        loadState = LOAD_LOADING;

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d(TAG, "load_data:" + result);
                    JSONObject json = new JSONObject(result);
                    // org.json's getString also returns "true" for a JSON boolean true. A missing
                    // "success" key throws and is reported through onError.
                    if ("true".equals(json.getString("success"))) {//若获取data成功
                        // The raw response is stored as-is, and the flag written afterwards lets
                        // later launches skip the download.
                        FileUtil.writeFile(result, "data.txt");//成功存入文件中
                        PrefsUtils.putBoolean("loaddata", true);
                        // Navigates only when a route was queued behind the dialog; with
                        // pendingTarget 0 the data is just cached.
                        if (loadingDialog != null && pendingTarget != 0) {
                            loadingDialog.dismiss();
                            switch (pendingTarget) {
                                case PENDING_MAIN:
                                    gotoMain();
                                    break;
                                case PENDING_QUALIFICATION:
                                    gotoQualification();
                                    break;
                                case PENDING_CAREER:
                                    gotoCareer();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // A non-true success value takes the same error path as network failures,
                        // carrying the server's msg.
                        onError(new IllegalStateException(json.optString("msg")), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(e, true);
                }
            }
            @Override
            public void onFinished() {
                // Runs after success or error, which lets callers restart a failed download.
                loadState = LOAD_DONE;
            }
            @Override
            public void onCancelled(CancelledException ex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "getNetData():" + ex.toString());
                // Toasts only once the dialog has been created, so a failure before any route is
                // chosen stays silent.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast("资源获取失败:" + ex.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancleIV:
                phoneEditText.setText("");
                break;
            case R.id.loginBtn:
                if (validateLogin()) { //必须有验证码
                    if (!loggingIn) {
                        registerLawyer();
                    } else {
                        ToastUtils.showToast("登录中,请稍后...");
                    }
                }
                break;
            case R.id.sendMsgTV://判断电话号码规则
                if (validatePhone()) {
                    sendValidCode();
                }
                break;

            default:
                // Other clicked views hide the soft keyboard.
                KeyboardUtil.hideKeyboard(context, v);//隐藏键盘代码
                break;
        }
    }

}
