/*
 * Shows one of two fixed web documents in a WebView, with the title and page chosen by the
 * intent's "type" extra: 0 loads the privacy page and 1 the terms page. The settings are applied
 * before loading, and navigation goes through a WebPageClient.
 */
package com.selleno.wallpaper.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selleno.comic.wallpaper.R;

import app.ui.BaseActivity;
import app.ui2.WebPageClient;

public class WebViewActivity extends BaseActivity {

    @BindView(R.id.btn_back)
    public Button btnBack;
    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;
    @BindView(R.id.web_view)
    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        // A missing extra gives 0, the privacy page. Any value other than 0 or 1 sets no title and
        // loads nothing.
        int type = getIntent().getIntExtra("type",0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        // Wide viewport with overview mode zooms the page out so its width fits the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebPageClient(WebViewActivity.this));
        switch (type){
            case 0:
                toolbar_title.setText(R.string.setting_privacy);
                webView.loadUrl("https://docs.example/view/app/privacy-policy");
                break;
            case 1:
                toolbar_title.setText(R.string.setting_terms);
                webView.loadUrl("https://docs.example/view/app/terms-of-service");
                break;
        }
    }


    @OnClick(R.id.btn_back)
    public void onViewClicked() {
        finish();
    }
}
