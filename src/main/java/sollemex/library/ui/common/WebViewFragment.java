/*
 * Loads one web page into a WebView hosted by PopupActivity, with every setting read from the host
 * intent's extras. onCreateView resolves the server, has buildUrl produce the URL and an optional
 * form body, then issues a GET or a POST. Link loads are intercepted: tel, mailto and geo links
 * open in other apps, and every other URL is reloaded with server headers and a Referer taken from
 * the history stack. The back button pops that stack in step with WebView navigation.
 * createArguments builds the Bundle that PopupActivity's start helpers expect.
 */
package sollemex.library.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import sollemex.library.R;
import sollemex.library.http.ServerConfig;
import sollemex.library.logging.Logger;
import sollemex.library.ui.base.PopupActivity;
import sollemex.library.ui.base.PopupFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <p>
 * client.finish()：结束该Activity，并回传RESULT_FINISH到上层
 */
public class WebViewFragment extends PopupFragment {
    /**
     * Result code that JsBridge.finish sets on the host activity.
     */
    public static final int RESULT_FINISH = 1;

    /**
     * 是否允许回退到上一网页
     */
    public static final String EXTRA_ALLOW_BACK = "allowBack";
    /**
     * 是否禁止缓存
     */
    public static final String EXTRA_DISABLE_CACHE = "disableCache";
    /**
     * 服务器名，为空时使用默认服务器
     */
    public static final String EXTRA_SERVER_NAME = "serverName";
    /**
     * path以/开头时，base + path = 要打开的网页。
     * 否则path必须是完整网址。
     */
    public static final String EXTRA_PATH = "path";
    /**
     * Boolean, defaulting to false; when true, the params are sent as the request body instead of
     * the query string.
     */
    public static final String EXTRA_POST = "post";
    public static final String EXTRA_TITLE = "title";
    /**
     * A flat array of alternating names and values, such as {"id","7","q","a b"}; buildUrl reads
     * params[i + 1], so the length must be even.
     */
    public static final String EXTRA_PARAMS = "params";

    protected WebView webView;
    protected ProgressBar progressBar;
    /**
     * URLs in load order, with the current page on top; used for the Referer header and popped by
     * the back button.
     */
    protected Stack<String> history = new Stack<>();
    /**
     * Defaults to true; when false, the title-bar back button closes the screen instead of
     * stepping back through pages.
     */
    protected boolean allowBack;
    /**
     * Resolved once in onCreateView; supplies the base URL for relative paths and the headers
     * added to same-server requests.
     */
    protected ServerConfig server;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        configureWebView(webView);

        // Settings come from the host activity's intent rather than fragment arguments, because
        // PopupActivity creates the fragment without arguments.
        Intent intent = getActivity().getIntent();
        String serverName = intent.getStringExtra(EXTRA_SERVER_NAME);
        server = resolveServer(serverName);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String path = intent.getStringExtra(EXTRA_PATH);
        boolean isPost = intent.getBooleanExtra(EXTRA_POST, false);
        boolean disableCache = intent.getBooleanExtra(EXTRA_DISABLE_CACHE, false);
        allowBack = intent.getBooleanExtra(EXTRA_ALLOW_BACK, true);
        String[] params = intent.getStringArrayExtra(EXTRA_PARAMS);
        // setTitleText does nothing when the host is not a PopupActivity.
        if (title != null) setTitleText(title);

        StringBuilder builder = new StringBuilder();
        // buildUrl leaves the full URL in builder and returns the encoded parameter string, or
        // null when there are no params.
        String postParams = buildUrl(server, path, isPost, params, disableCache, builder);
        String url = builder.toString();

        // Seeding the stack with the first page makes it the Referer for the first intercepted
        // link.
        history.add(url);

        if (isPost) {
            if (postParams != null) {
                Logger.verbose("POST:" + url);
                Logger.verbose("PARAM:" + postParams);
                // The body is the already URL-encoded form string from buildUrl, turned into UTF-8
                // bytes.
                byte[] postData = encodeUtf8(postParams);
                webView.postUrl(url, postData);
            } else {
                Logger.verbose("POST:" + url);
                // A POST with no params sends a null body.
                webView.postUrl(url, null);
            }
        } else {
            Logger.verbose("GET:" + url);
            webView.loadUrl(url);
        }

        return view;
    }

    private ServerConfig resolveServer(String serverName) {
        // Both null and "" select the default server.
        if (TextUtils.isEmpty(serverName)) {
            return ServerConfig.getDefault();
        }
        return ServerConfig.get(serverName);
    }

    private byte[] encodeUtf8(CharSequence text) {
        try {
            return text.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void setupBackButton(ImageButton backButton) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping mirrors goBack: with history [A, B], a click pops B and the WebView
                // returns to A, leaving A on top for the next Referer.
                if (allowBack && webView.canGoBack()) {
                    history.pop();
                    webView.goBack();
                } else {
                    // When no web back step is available, the click closes the host without
                    // setting a result.
                    handleBackPress();
                }
            }
        });
    }

    @Override
    public boolean handleBackPress() {
        // A hardware back press closes the whole screen; only the title-bar button steps back
        // through web history.
        getActivity().finish();
        return true;
    }

    /*
    * 配置、优化Webview
    */
    @SuppressLint("JavascriptInterface")
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        // JavaScript is on for every page, but page scripts can reach the JsBridge object only
        // after setupJsBridge runs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // Wide viewport combined with overview mode lays pages out at their declared width and
        // zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // These schemes are handed to other apps; returning true at the end keeps the
                // WebView from trying to load them itself.
                if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Only the map and mail cases show a toast; a tel link with no handling
                        // app is dropped silently.
                        if (url.startsWith("geo:")) {
                            Toast.makeText(getActivity(), "未找到地图软件", Toast.LENGTH_LONG).show();
                        } else if (url.startsWith("mailto:")) {
                            Toast.makeText(getActivity(), "未找到邮箱软件", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    String referer;
                    // The Referer is read before the push, so it is the page the link was clicked
                    // on.
                    if (history.isEmpty()) {
                        referer = null;
                    } else {
                        referer = history.peek();
                    }

                    history.push(url);

                    Map<String, String> extraHeaders = new HashMap<>();
                    // Server headers are attached only when the link's scheme, host and port match
                    // the server base, so they are not sent to other sites.
                    if (isServerUrl(url)) {
                        server.addHeaders(extraHeaders);
                    }
                    if (referer != null) {
                        extraHeaders.put("Referer", referer);
                    }
                    // Reloading the URL manually and returning true replaces the WebView's own
                    // navigation, which is what allows the extra headers.
                    view.loadUrl(url, extraHeaders);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar restarts at 0 for each page, onProgressChanged moves it, and
                // onPageFinished hides it.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
    }

    /**
     * Ports are compared as Uri reports them: a base with no explicit port gives -1, so a target
     * on the same host written with ":443" gives 443 and does not match.
     */
    private boolean isServerUrl(String url) {
        if (server == null || server.getBaseUrl() == null) return false;
        Uri base = Uri.parse(server.getBaseUrl());
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * Example: path "/page?x=1", params {"a","b c"}, a GET with disableCache gives the base URL
     * plus "/page?x=1&a=b+c&" and the current milliseconds, and returns "a=b+c". Only the values
     * are URL-encoded; the names are appended as given.
     */
    public String buildUrl(ServerConfig serverConfig, String path, boolean isPost,
                           String[] params, boolean disableCache,
                           StringBuilder builder) {
        String postParams = null;
        if (params != null && params.length > 0) {
            try {
                // One builder holds first the parameter string and then the URL, so it is cleared
                // before each use.
                builder.setLength(0);
                for (int i = 0; i < params.length; i += 2) {
                    String name = params[i];
                    String value = params[i + 1];
                    String encodedValue = URLEncoder.encode(value,"UTF-8");
                    builder.append(name).append("=").append(encodedValue).append("&");
                }
                // Drops the trailing '&' that the loop adds after the last pair.
                builder.deleteCharAt(builder.length() - 1);
                postParams = builder.toString();
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        builder.setLength(0);
        // path must be non-null and non-empty; a leading '/' marks it as relative to the server
        // base URL, and anything else is used as a complete URL.
        if (path.charAt(0) == '/') {
            // 服务器相对路径
            builder.append(serverConfig.getBaseUrl());
        }

        builder.append(path);

        char urlParamSeparator = path.indexOf('?') >= 0 ? '&' : '?';
        // 参数已拼入URL时，时间戳参数需用'&'连接
        char cacheParamSeparator;
        // For a POST the params travel in the body, so the cache-busting value takes the first
        // separator; for a GET they are appended to the query first.
        if (isPost || postParams == null) {
            cacheParamSeparator = urlParamSeparator;
        } else {
            builder.append(urlParamSeparator).append(postParams);
            cacheParamSeparator = '&';
        }

        if (disableCache) {
            // The timestamp is appended as a bare value with no name, for example "?" or "&"
            // followed by the milliseconds, so each load has a distinct URL.
            builder.append(cacheParamSeparator).append(System.currentTimeMillis());
        }

        return postParams;
    }

    /**
     * Exposes JsBridge to page scripts as the global object client, so a page can call
     * client.finish().
     */
    protected void setupJsBridge() {
        webView.addJavascriptInterface(new JsBridge(), "client");
    }

    /**
     * disableCache is not written here, so pages opened through this Bundle keep caching on;
     * params follow the alternating name-value layout described at EXTRA_PARAMS.
     */
    public static Bundle createArguments(String serverName, String path, String title, boolean isPost, boolean canBack, String... params) {
        Bundle arguments = new Bundle();
        arguments.putString(PopupActivity.FRAGMENT_EXTRA, WebViewFragment.class.getName());
        arguments.putString(WebViewFragment.EXTRA_SERVER_NAME, serverName);
        arguments.putString(WebViewFragment.EXTRA_PATH, path);
        arguments.putString(WebViewFragment.EXTRA_TITLE, title);
        arguments.putBoolean(WebViewFragment.EXTRA_POST, isPost);
        arguments.putBoolean(WebViewFragment.EXTRA_ALLOW_BACK, canBack);
        arguments.putStringArray(WebViewFragment.EXTRA_PARAMS, params);
        return arguments;
    }

    public class JsBridge {

        /**
         * WebView calls bridge methods on its own background thread; the null and isFinishing
         * checks make calls after detach or a second finish call do nothing.
         */
        @JavascriptInterface
        public void finish() {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.setResult(RESULT_FINISH);
                activity.finish();
            }
        }
    }
}
