/*
 * Hosts a WebView for one page described by a Bundle stored under the TAG key. The static starters
 * build that Bundle, and onCreate reads it to set the header and load the URL by GET or POST. Each
 * URL the page navigates to is appended to urlHistory, and the back button walks that list rather
 * than the WebView's own history. The optional "android" bridge lets the page close the screen,
 * dial, pay or pick a photo. Dialing, paying and picking act only while the current page shares
 * the starting URL's origin.
 */
package com.soldario.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.soldario.util.ImageUploader;
import com.soldario.util.PhoneUtils;
import com.soldario.util.PhotoPickerUtils;
import com.soldario.util.WeChatPay;

import sollemex.library.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * @打开Web视图界面
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, GalleryFinal.OnHanlderResultCallback {

    /**
     * Request code passed by the three startWebViewActivity overloads. The bridge's finish methods
     * set RESULT_OK for that result.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Also the Intent extra key for the Bundle, so the starter and onCreate stay in step through
     * it.
     */
    public final static String TAG = WebViewActivity.class.getSimpleName();

    private WebView webView;
    private ChromeClient chromeClient;

    /**
     * URLs in visiting order: the first is the starting URL, and later ones come from
     * shouldOverrideUrlLoading. The back button pops entries from the end.
     */
    private List<String> urlHistory = new ArrayList<String>();
    /**
     * POST body kept for reposting when back returns to the first URL. It stays empty for GET
     * starts.
     */
    private String params = "";
    /**
     * Either "POST" or empty. Only "POST" changes how the first URL is reloaded on back.
     */
    private String requestType = "";
    /**
     * Origin of the starting URL in originOf form, compared with pageUrl to gate call, pay and
     * openCamera. It is null when the URL is null or has no scheme, and then no page matches.
     */
    private String bridgeOrigin;
    /**
     * Written on the UI thread in onPageStarted and read from the JavaScript bridge thread, hence
     * volatile.
     */
    private volatile String pageUrl;

    private Context context;
    private TextView titleView;
    private RelativeLayout headLayout;
    private ProgressBar progressBar;

    /**
     * Created while the activity is constructed on the main thread, so post() moves bridge calls,
     * which arrive on a WebView background thread, onto the UI thread before they touch views.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.activity_webview);

        context = this;
        headLayout = (RelativeLayout) super.findViewById(R.id.webViewHeadRL);
        titleView = (TextView) super.findViewById(R.id.titleTV);
        webView = (WebView) super.findViewById(R.id.webView);
        progressBar = (ProgressBar) super.findViewById(R.id.ProgressBar);

        // Returning false lets the WebView load each link itself. The override only records the
        // URL for the back button.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "WebViewClient:url=" + url);
                urlHistory.add(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set as each page starts, so the bridge's origin check follows the page now
                // loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });

        //设置属性
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);  //设置webview推荐使用的窗口,使html界面自适应屏幕JS中控制视图大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true); //内建缩放工具条
        webSettings.setSupportZoom(true);  //启动支持缩放
        webSettings.setDefaultFontSize(14);  //默认字体大小
        webSettings.setFixedFontFamily("monospace");

        webView.requestFocusFromTouch();

        //(浏览器)设置界面
        Intent inIntent = super.getIntent();
        Bundle bundle = inIntent.getBundleExtra(TAG);

        // Without a Bundle nothing is loaded and the header keeps its layout defaults.
        if (bundle != null) {
            // The header hides only when "head" is present and false; the starter puts it exactly
            // when the title is empty.
            if (bundle.containsKey("head") && !bundle.getBoolean("head")) {
                headLayout.setVisibility(View.GONE);
            }
            if (bundle.containsKey("title")) {
                titleView.setText(bundle.getString("title"));
            }
            // Fixed once from the starting URL; later navigation does not change it.
            bridgeOrigin = originOf(bundle.getString("url"));

            //打开请求连接
            if (bundle.containsKey("type") && "POST".equals(bundle.getString("type"))) {
                requestType = "POST";
                Log.d(TAG, "url=" + bundle.getString("url") + ", params=" + bundle.getString("params"));
                if (bundle.containsKey("params") && !TextUtils.isEmpty(bundle.getString("params"))) {
                    params = bundle.getString("params");
                }
                webView.postUrl(bundle.getString("url"), EncodingUtils.getBytes(params, "BASE64"));
                urlHistory.add(bundle.getString("url"));
            } else {
                String query = "";
                if (bundle.containsKey("params") && !TextUtils.isEmpty(bundle.getString("params"))) {
                    query = bundle.getString("params");
                }
                Log.d(TAG, "url=" + bundle.getString("url") + query);
                webView.loadUrl(bundle.getString("url") + query);
                urlHistory.add(bundle.getString("url"));
            }
            // JS交互
            if (bundle.containsKey("addJs") && bundle.getBoolean("addJs")) {
                // Exposed to page scripts as window.android, and only when the caller passed addJs
                // true.
                webView.addJavascriptInterface(new JsInterface(), "android");
            }
        }

        chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * 打开Web视图
     *
     * @param act
     * @param title
     * @param type
     * @param url
     */
    public static void startWebViewActivity(Activity act, String title, String type, String url) {
        startWebViewActivityForResult(act, REQUEST_CODE, title, type, url, null, true);
    }

    public static void startWebViewActivity(Activity act, String title, String type, String url, boolean addJs) {
        startWebViewActivityForResult(act, REQUEST_CODE, title, type, url, null, addJs);
    }

    public static void startWebViewActivity(Activity act, String title, String type, String url, Map<String, String> params, boolean addJs) {
        startWebViewActivityForResult(act, REQUEST_CODE, title, type, url, params, addJs);
    }

    /**
     * Builds the Bundle that onCreate reads. An empty or null title hides the header instead of
     * setting a title. The map is flattened by map2String before it is stored.
     */
    public static void startWebViewActivityForResult(Activity act, int requestCode, String title, String type, String url, Map<String, String> paramMap, boolean addJs) {
        String params = map2String(paramMap);
        Intent intent = new Intent(act, WebViewActivity.class);
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(title)) {
            bundle.putBoolean("head", false);
        } else {
            bundle.putString("title", title);
        }
        bundle.putString("type", type);
        bundle.putString("url", url);
        bundle.putString("params", params);
        bundle.putBoolean("addJs", addJs);

        intent.putExtra(TAG, bundle);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Flattens through Map.toString: {a=1, b=2} becomes "a=1&b=2" once braces are dropped, commas
     * become "&" and every space is removed, including spaces inside keys or values. No URL
     * encoding is applied, and a null map gives "".
     */
    public static final String map2String(Map<String, String> params) {
        return params != null ? params.toString().replaceAll("[{}]", "").replace(",", "&").replace(" ", "") : "";
    }

    private static String originOf(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            return null;
        }
        String host = uri.getHost() != null ? uri.getHost().toLowerCase() : "";
        return uri.getScheme().toLowerCase() + "://" + host + ":" + uri.getPort();
    }

    /**
     * True only when the current page's origin equals the starting one. It is false while either
     * is null, such as before any page has started.
     */
    private boolean isBridgePage() {
        String origin = originOf(pageUrl);
        return origin != null && origin.equals(bridgeOrigin);
    }

    @Override
    protected void onPause() {
        webView.reload();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Cancel and the right-hand text both close the screen; back walks urlHistory.
        switch (v.getId()) {
            case R.id.cancleIV:
            case R.id.rightTV:
                finish();
                break;
            case R.id.backIV:
                // Example: history [A, B, C?redirect=1, D] pops D, drops the trailing entry
                // containing "redirect", then loads B. With [A, B] and a POST start, popping B
                // leaves A, which is reposted with params. If popping empties the list, the screen
                // closes.
                if (urlHistory.size() > 1) { // 判断是否存在上一级网址
                    urlHistory.remove(urlHistory.size() - 1);
                    while (urlHistory.size() > 0 && urlHistory.get(urlHistory.size() - 1).contains("redirect")) {
                        urlHistory.remove(urlHistory.size() - 1);
                    }
                    //回到首个网址且为POST请求时重新提交参数
                    if (urlHistory.size() == 1 && "POST".equals(requestType)) {
                        webView.postUrl(urlHistory.get(0), EncodingUtils.getBytes(params, "BASE64"));
                    } else if (urlHistory.size() > 0) {
                        webView.loadUrl(urlHistory.get(urlHistory.size() - 1));
                    } else {
                        finish();
                    }
                    break;
                }

                //不存在上一层网址则关闭当前界面
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * webview的TIPS弹框事件
     */
    final class ChromeClient extends WebChromeClient {

        /**
         * Shows and updates the bar below 100 and hides it at 100, so each new load brings it
         * back.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.d("ProgressWebView", "newProgress=" + newProgress);
            //如果整个页面加载完毕，则隐藏进度条
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                //否则改为显示
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                //设置当前的进度
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * The dialog swallows every key, back included, and cannot be cancelled, so only its
         * button closes it. The result is confirmed right after show(), so the page's script
         * continues without waiting for the user.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Log.d(TAG, message);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定", null);
            // 屏蔽keycode等于84之类的按键
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            // 禁止响应按back键的事件
             builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();

            result.confirm();// 按钮未绑定事件，直接confirm
            return true;
        }

        /**
         * 确定 confirms and 取消 cancels, which the waiting script sees as true or false. The key
         * listener consumes all keys, so back does not dismiss the dialog; any other cancel still
         * reports cancel().
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 屏蔽keycode等于84之类的按键
                    Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }

        /**
         * The single-line field is prefilled with defaultValue. 确定 returns its text; 取消 or a
         * cancel reports cancel(), which prompt() receives as null.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("提示").setMessage(message);

            final EditText et = new EditText(view.getContext());
            et.setSingleLine();
            et.setText(defaultValue);

            builder.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm(et.getText().toString());
                }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            // 屏蔽keycode等于84之类的按键
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    /**
     * @打开选择的照片处理
     */
    @Override
    public void onHanlderSuccess(final int requestCode, final List<PhotoInfo> resultList) {
        // Uses only the first photo, so the list must hold at least one entry. After upload, both
        // URLs are passed in single quotes to the page's getContractImg through a javascript: URL.
        String imgPath = resultList.get(0).getPhotoPath();
        ImageUploader.uploadImage(imgPath, new ImageUploader.UploadListener() {
            public void onLoading(long current, long total) {
            }

            public void onSuccess(String result, String imgUrl, String thumbUrl) {
                webView.loadUrl("javascript:getContractImg('" + imgUrl + "','" + thumbUrl + "')");
            }

            public void onFinished() {
            }
        });
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        //nothing to do...
    }

    /**
     * 打开Web视图的Javascript交互
     */
    @SuppressLint("JavascriptInterface")
    public class JsInterface {

        /**
         * Calls the page's wave() on the UI thread; it has no origin check.
         */
        @JavascriptInterface
        public void clickOnAndroid(String msg) {
            handler.post(new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:wave()");
                }
            });
        }

        /**
         * Closes with RESULT_OK straight from the bridge thread, without a dialog or an origin
         * check.
         */
        @JavascriptInterface
        public void finish() {
            WebViewActivity.this.setResult(RESULT_OK);
            WebViewActivity.this.finish();
        }

        /**
         * Shows msg on the UI thread and closes with RESULT_OK only after 确认 is pressed; touches
         * outside do not dismiss the dialog.
         */
        @JavascriptInterface
        public void finish(final String msg) {
            handler.post(new Runnable() {
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg)
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    WebViewActivity.this.setResult(RESULT_OK);
                                    WebViewActivity.this.finish();
                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        }

        /**
         * Pages from another origin are ignored silently.
         */
        @JavascriptInterface
        public void call(String mobile) {
            if (!isBridgePage()) {
                return;
            }
            PhoneUtils.callPhone((BaseActivity) context, mobile);
        }

        /**
         * The page's parameter string goes unchanged to payWithParams after the same origin check.
         */
        @JavascriptInterface
        public void pay(String parameter) {
            if (!isBridgePage()) {
                return;
            }
            WeChatPay.getInstance().payWithParams(parameter);
        }

        /**
         * Origin-checked like call; the picker is opened on the UI thread.
         */
        @JavascriptInterface
        public void openCamera() {
            if (!isBridgePage()) {
                return;
            }
            handler.post(new Runnable() {
                public void run() {
                    PhotoPickerUtils.showPhotoPicker(webView, (BaseActivity) context);
                }
            });
        }
    }

}
