/*
 * Shows a web page whose address arrives in the "url" intent extra. If the extra is absent, the
 * WebView is never configured and nothing loads. When it is present, the WebView gets JavaScript,
 * DOM storage, no caching and file access, and every link navigation stays inside it through
 * shouldOverrideUrlLoading. The back action steps through the WebView's history first, and falls
 * back to BasicActivity.back only when there is nothing left to go back to.
 */
package com.eltaro.app.user.activity.share;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.anotation.ViewInject;

public class ActsActivity extends BasicActivity implements View.OnClickListener
{
    @ViewInject(id = R.id.wv_link)
    WebView wv_link;
    @ViewInject(id = R.id.top_view_text)
    protected TextView top_view_text;
    @ViewInject(id = R.id.back)
    ImageView back;
    /**
     * Replaced in onCreate by the intent extra, which can be null when the starter passes no
     * "url".
     */
    String url = "null";

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_acts);
        url = getIntent().getStringExtra("url");
        // Without an address, all setup is skipped, so the screen shows an empty WebView.
        if (null != url)
        {
            wv_link.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            wv_link.getSettings().setUseWideViewPort(true);
            WebSettings webSettings = wv_link.getSettings();
            webSettings.setJavaScriptEnabled(true);
            wv_link.getSettings().setJavaScriptEnabled(true);
            wv_link.getSettings().setBuiltInZoomControls(false);
            wv_link.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wv_link.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            wv_link.getSettings().setSupportZoom(true);
            wv_link.getSettings().setDefaultTextEncodingName("UTF8");
            wv_link.getSettings().setPluginState(WebSettings.PluginState.ON);
            wv_link.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wv_link.getSettings().setAllowFileAccess(true);
            wv_link.getSettings().setLoadWithOverviewMode(true);
            // This later call overrides setUseWideViewPort(true) above, so the effective setting
            // is false.
            wv_link.getSettings().setUseWideViewPort(false);
            wv_link.getSettings().setDomStorageEnabled(true);
            // Replaces the NARROW_COLUMNS algorithm set earlier; the last call on a setting wins.
            wv_link.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // 为WebView客户端添加
            wv_link.setWebViewClient(new WebViewClient()
            {
                /**
                 * 跳转网页事件
                 */
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // 在WebView中加载该url
                    view.loadUrl(url);
                    // Returning true after loading the URL itself tells the WebView the app
                    // handled the navigation, so clicked links open here instead of in an external
                    // browser.
                    return true;
                }
            });

            // 为WebView客户端添加
            wv_link.setWebChromeClient(new WebChromeClient()
            {
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
                {
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
                {
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg)
                {
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                }
            });

            wv_link.setDownloadListener(new DownloadListener()
            {

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
                {

                }
            });

            /** 此处addJavascriptInterface()是为了js注入安卓方法中 app在js中的名字 */
            wv_link.addJavascriptInterface(new JSInterface(), "app");
            // Loading happens last so that the settings, both clients and the "app" JavaScript
            // object are already in place for the first page.
            wv_link.loadUrl(url);

        }
    }

    class JSInterface
    {
        
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.register_back:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void back(View view)
    {
        // Hardware or toolbar back first pops pages inside the WebView; only with an empty history
        // does the activity's own back behaviour run.
        if (wv_link.canGoBack())
        {
            wv_link.goBack();
        }
        else
        {
            super.back(view);
        }
    }

}
