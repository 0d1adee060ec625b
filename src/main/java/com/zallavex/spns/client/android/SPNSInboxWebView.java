/*
 * Web view that shows an inbox item's content, preferring the locally unpacked index.html under
 * the item's request ID and falling back to the item's extracted URL. Link navigations are first
 * offered to an optional action listener; when it returns true the view does not load the URL
 * itself, otherwise the default client decides. Both navigation callbacks pass the URL as a string
 * to the same listener method, so it gets the same input on older and newer platform versions.
 */
package com.zallavex.spns.client.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.Arrays;

public class SPNSInboxWebView extends WebView {

    private SPNSInboxWebViewActionListener spnsInboxWebViewActionListener;

    public interface SPNSInboxWebViewActionListener {
        boolean handleUrl(WebView view, String url);
    }

    public SPNSInboxWebView(Context context) {
        super(context);
        init();
    }

    public SPNSInboxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SPNSInboxWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SPNSInboxWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no listener set this is false and the default WebViewClient behaviour
                // applies.
                boolean spnsListenerResult = spnsInboxWebViewActionListener != null && spnsInboxWebViewActionListener.handleUrl(view, url);
                return spnsListenerResult || super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean spnsListenerResult = spnsInboxWebViewActionListener != null && spnsInboxWebViewActionListener.handleUrl(view, request.getUrl().toString());
                return spnsListenerResult || super.shouldOverrideUrlLoading(view, request);
            }
        });

        // A plain WebChromeClient is installed alongside the custom WebViewClient.
        setWebChromeClient(new WebChromeClient());
    }

    public void load(SPNSInboxItem item) {
        if (isZipAvailable(item)) {
            String path = getContext().getFilesDir() + File.separator + item.getRequestId() + File.separator + "index.html";
            loadUrl("file://" + path);

        } else if (item.getExtractedUrl() != null) {
            loadUrl(item.getExtractedUrl().toString());

        } else {
            // With neither local content nor an extracted URL nothing is loaded, and this error is
            // logged whatever the SPNS log flag is.
            Log.e("SPNS", "Failed to load URL into browser");
        }
    }

    private boolean isZipAvailable(SPNSInboxItem item) {
        String path = String.valueOf(item.getRequestId());
        // fileList names the top-level entries of the files directory, so a "42" entry counts as
        // available whether or not it holds index.html.
        return Arrays.asList(getContext().fileList()).contains(path);
    }

    public void setSpnsInboxWebViewActionListener(SPNSInboxWebViewActionListener webViewActionListener) {
        this.spnsInboxWebViewActionListener = webViewActionListener;
    }
}
