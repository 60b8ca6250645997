/*
 * Shows either a web address or an HTML string in a WebView, with a title bar and a back button.
 * The intent extras supply the content, the title and a type code, and the type decides how the
 * content is loaded. Type 4 also exposes JsBridge to page script under the name "android", which
 * lets the page set the title instead. A loading overlay is shown while each page loads and hidden
 * when it finishes.
 */
package com.zenbetec.maixiaopu.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.model.bean.News;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private TextView titleText;
    private ImageButton backButton;
    private String url;
    private String title;
    /**
     * Types 1, 4 and 5 treat url as an address, and type 2 treats it as HTML markup. Any other
     * value loads nothing.
     */
    private int webType;
    /**
     * Filled by JsBridge from the JSON that the page passes in.
     */
    private News news;
    private RelativeLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        initViews();
        // Settings are applied before initData, so JavaScript is on before the first load starts.
        initWebSettings();
        initData();
        initListener();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        webView = (WebView) findViewById(R.id.wv_web);
        titleText = (TextView) findViewById(R.id.tv_navi_title);
        loadingLayout=(RelativeLayout) findViewById(R.id.rl_pb_form);
    }

    private void initData() {
        // Precondition: the launching intent must carry extras, because the bundle is used without
        // a null check.
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        title = bundle.getString("title");
        webType = bundle.getInt("type");
        webView.setWebViewClient(new WebViewClient() {
            // 开始加载网页时要做的工作
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Passes both the overlay and the web view to LoadingUtil, with true when a page
                // starts and false when it finishes.
                LoadingUtil.setLoading(loadingLayout, webView, true);
            }

            // 网页加载完毕时要做的工作
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                LoadingUtil.setLoading(loadingLayout, webView, false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this WebView. Returning true tells the WebView that this
                // method has handled the navigation.
                view.loadUrl(url);
                return true;
            }

        });
        switch (webType) {
            case 2:
                // With a null base URL and a null history URL, the url extra is rendered as a
                // UTF-8 HTML document.
                webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
                break;
            case 1:
                webView.loadUrl(url);
                break;
            case 4:
                webView.loadUrl(url);
                webView.addJavascriptInterface(new JsBridge(), "android");
                break;
            case 5:
                webView.loadUrl(url);
                break;
        }
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For type 4 the title comes from the page through JsBridge, so the title from the extras
        // is not shown.
        if (webType != 4) {
            titleText.setText(title);
        }
    }

    @Override
    public void onSuccess(ApiResponse response) {

    }

    @Override
    public void onFailure(ApiResponse response) {

    }

    @Override
    public void onError(ApiResponse response) {

    }

    /**
     * Called from page script on a WebView background thread. The parsed News is kept, and its
     * title is applied on the UI thread; an empty title falls back to a fixed text.
     */
    public class JsBridge {
        @JavascriptInterface
        public void addShareButton(String result) {
            try {
                news = GsonUtil.fromJson2(News.class, result);
                LogUtil.debug(result);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        titleText.setText(TextUtils.isEmpty(news.getTitle()) ? "青禾商店用户注册协议" : news.getTitle());
                    }
                });
            } catch (Exception e) {
                // If parsing fails, the error is printed and the title is left unchanged.
                e.printStackTrace();
            }

        }
    }
}
