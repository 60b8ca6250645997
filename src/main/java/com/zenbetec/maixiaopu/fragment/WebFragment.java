/*
 * Hosts a WebView whose source depends on an integer type passed in the arguments. The source is
 * either a URL, an HTML string, or an activity detail fetched from the server by id and loaded as
 * HTML. For type 4 it also exposes a JavaScript bridge. When the page calls the bridge with
 * article JSON while on the same host as the starting URL, a share button is added to the activity
 * toolbar and the title is set from the article. The button is removed in onPause and put back in
 * onResume, and each finished type 4 page load reports params to the server.
 */
package com.zenbetec.maixiaopu.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.socialize.UMShareListener;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.bean.MessageDetail;
import com.zenbetec.maixiaopu.model.bean.News;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.share.ShareHelper;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.LogUtil;

import org.json.JSONObject;

public class WebFragment extends ApiFragment {
    public static final String TAG = "WebFragment";

    private WebView webView;

    private RelativeLayout loadingLayout;
    private static final String ARG_TITLE = "title";

    private static final String ARG_TYPE = "type";
    private static final String ARG_PARAMS = "params";

    public static final String ARG_CONTENT = "content";
    private String content;
    private News news;
    /**
     * Id passed through showWithParams: it is the activity id for type 3 and the value reported
     * after each type 4 page load. It is 0 when the fragment was built with newInstance, because
     * getInt defaults to 0.
     */
    private int params;

    // 1、5:加载链接,2:消息详情,3:活动详情,4:小麦铺文章
    private int type;
    private String title;

    private ImageView shareButton;

    public static WebFragment newInstanceWithParams(String title, String content, int params, int type) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebFragment newInstance(String title, String content, int type) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(AppCompatActivity appCompatActivity, String title, String content, int type) {
        FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
        WebFragment fragment = WebFragment.newInstance(title, content, type);
        fragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.fl_container, fragment, TAG).commitAllowingStateLoss();
    }

    public static void showWithParams(AppCompatActivity appCompatActivity, String title, int params, String content, int type) {
        FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
        WebFragment fragment = WebFragment.newInstanceWithParams(title, content, params, type);
        fragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.fl_container, fragment, TAG).commitAllowingStateLoss();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // content holds a URL for types 1, 4 and 5, and an HTML string for type 2.
            this.content = (String) getArguments().get(ARG_CONTENT);
            this.title = getArguments().getString(ARG_TITLE);
            this.type = getArguments().getInt(ARG_TYPE);
            this.params = getArguments().getInt(ARG_PARAMS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        bindViews(view);
        initWebSettings();
        loadContent();
        return view;
    }

    private void loadContent() {
        //加载进度设置
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingUtil.showProgress(loadingLayout, webView, true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LoadingUtil.showProgress(loadingLayout, webView, false);
                // Runs on every finished page, so each navigation inside the view under type 4
                // sends another report. The reply is only logged in handleSuccess.
                if (type == 4) {
                    ApiClient.addEmpircal(apiHandler, requestQueue, 1, String.valueOf(params));
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView rather than handed to another app, so
                // this client keeps seeing each new page and the progress handling above applies
                // to it.
                view.loadUrl(url);
                return true;
            }
        });
        // A type outside 1 to 5 loads nothing. Type 3 shows its content only once handleSuccess
        // gets the activity detail.
        if (type == 2) {    //消息详情
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else if (type == 1 || type == 5) {   //加载链接
            webView.loadUrl(content);
        } else if (type == 3) { //活动详情
            ApiClient.getHomeActivityDetail(apiHandler, requestQueue, params);
        } else if (type == 4) {
            // The bridge is added before loadUrl, so the first page can already call it as
            // window.android. It is added for type 4 only.
            webView.addJavascriptInterface(new ShareInterface(), "android");
            webView.loadUrl(content);
        }
    }

    public class ShareInterface {
        @JavascriptInterface
        public void addShareButton(final String newsJson) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView == null || !isContentHost(webView.getUrl())) {
                        return;
                    }
                    try {
                        news = GsonUtil.fromJson2(News.class, newsJson);
                        LogUtil.i(newsJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    addShareMenuButton();
                    // Type 4 falls back to the fixed article title when the news title is empty;
                    // other types only change the title when one is given.
                    if (type == 4) {
                        setTitleText(TextUtils.isEmpty(news.getTitle()) ? "小麦铺文章" : news.getTitle());
                    } else if (!TextUtils.isEmpty(news.getTitle())) {
                        setTitleText(news.getTitle());
                    }
                }
            });
        }
    }

    /**
     * Compares hosts without regard to case. A page on the host of content passes even in
     * different letter case. A page reached on another host fails, as does an empty URL, empty
     * content, or content that parses to no host.
     */
    private boolean isContentHost(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content)) {
            return false;
        }
        String host = Uri.parse(content).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private void bindViews(View view) {
        webView = (WebView) view.findViewById(R.id.web_view);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_pb_form);
    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // 启用JS脚本
        webSettings.setJavaScriptEnabled(true);
        // JavaScript and DOM storage are enabled for every type; the zoom and wide-viewport
        // settings below apply to type 5 only.
        webSettings.setDomStorageEnabled(true);
        if (type == 5) {
            // 设置缩放控件
            webSettings.setBuiltInZoomControls(true);
            // 不支持缩放
            webSettings.setSupportZoom(false);
            // 使用宽视口
            webSettings.setUseWideViewPort(true);
            // 激活完全缩小，以符合屏幕宽度
            webSettings.setLoadWithOverviewMode(true);
        }
    }

    private void addShareMenuButton() {
        // Any earlier button is removed first, so repeated bridge calls leave only one share
        // button in the toolbar.
        removeShareButton();
        shareButton = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_share, null);
        shareButton.setImageDrawable(mainActivity.getResources().getDrawable(R.mipmap.ic_banner_share));
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        // Margins are in pixels, giving 20 px of space at the right edge.
        layoutParams.setMargins(0, 0, 20, 0);
        shareButton.setLayoutParams(layoutParams);
        mainActivity.toolbar.addView(shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle();
            }
        });
    }

    /**
     * Uses the news from the latest successful bridge call, which is set whenever the button
     * exists, and shares content as the link. The share callbacks are left empty.
     */
    private void shareArticle() {
        ShareHelper.shareImageWithSize(mainActivity, news.getTitle(), news.getDescription(),
                R.mipmap.ic_weixin_app_share, content, new UMShareListener() {
                    @Override
                    public void onStart(com.umeng.socialize.bean.SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(com.umeng.socialize.bean.SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(com.umeng.socialize.bean.SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA share_media) {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset to empty first. Type 4 pages whose content has no "id" get a fixed
        // title; other type 4 pages wait for the bridge to set one.
        setTitleText("");
        if (type == 2) {
            setTitleText("消息详情");
            removeShareButton();
        } else if (type == 3) {
            setTitleText("活动详情");
            removeShareButton();
        } else if (type == 1 || type == 5) {
            removeShareButton();
            setTitleText(title);
        } else if (type == 4 && !TextUtils.isEmpty(content) && !content.contains("id")) {
            setTitleText("小麦铺文章");
        }
        // Puts back the button that onPause took off the toolbar; the button only exists after a
        // successful bridge call.
        if (type == 4 && shareButton != null) {
            mainActivity.toolbar.addView(shareButton);
        }
    }

    @Override
    public void onPause() {
        // Removed before super.onPause, so the button does not stay on the shared toolbar while
        // another screen shows.
        removeShareButton();
        super.onPause();
    }

    private void removeShareButton() {
        if (shareButton != null) {
            mainActivity.toolbar.removeView(shareButton);
        }
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        // Progress is hidden for every reply type, including the logged report reply.
        LoadingUtil.showProgress(loadingLayout, webView, false);
        switch (response.getType()) {
            case ApiClient.TAG_GET_HOME_ACTIVITY_DETAIL:
                JSONObject jsonObject = response.getDataObject();
                if (jsonObject != null) {
                    MessageDetail messageDetail = GsonUtil.fromJson2(MessageDetail.class, jsonObject.toString());
                    webView.loadDataWithBaseURL(null, messageDetail.getContent(), "text/html", "utf-8", null);
                }
                break;
            case ApiClient.TAG_ADD_EMPIRICAL:
                LogUtil.i(response.getResponseBody());
                break;
            default:
                break;
        }
    }

    @Override
    public void handleFailure(ApiResponse response) {

    }

    @Override
    public void handleTimeout(ApiResponse response) {

    }
}
