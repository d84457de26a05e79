/*
 * Shows the web page whose address arrives in the "url" intent extra, keeps followed links inside
 * the WebView and shows a progress bar while pages load. The back key and the back image step back
 * through the WebView's history first and close the screen only when there is nothing left; the
 * close image always closes it.
 */
package cn.cyronex.iat3.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.view.BaseActivity;

public class SchoolDetailActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.school_wv)
    WebView schoolWv;
    @InjectView(R.id.close)
    ImageView close;
    @InjectView(R.id.progressbar)
    ProgressBar progressbar;

    private IatApplication iApp;

    private String dataUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.school_detail_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();

        // No default is given, so a missing extra leaves dataUrl null when it is passed to
        // loadUrl.
        dataUrl = getIntent().getStringExtra("url");

        WebSettings settings = schoolWv.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        //隐藏缩放控件
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // JavaScript and DOM storage are switched on before the first load, so the page's scripts
        // can run and use local storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        schoolWv.loadUrl(dataUrl);

        schoolWv.setWebViewClient(new WebViewClient() {

            //当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则
            //  返回true,意味着主程序接管网页加载，如果返回false，让 webview自己处理。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the new address in the same view and returning true keeps followed links
                // in this screen instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }


            //在页面加载结束时执行
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        schoolWv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is copied straight to the bar.
                progressbar.setProgress(newProgress);

                // The bar hides once loading reaches 100 and shows again while later pages load.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);

                } else {
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && schoolWv.canGoBack()) {
            schoolWv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed along with the activity, so it releases its resources.
        schoolWv.destroy();
    }

    @OnClick({R.id.img_back, R.id.close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                if (schoolWv.canGoBack()) {
                    schoolWv.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.close:
                finish();
                break;
        }
    }
}
