/*
 * Shows a full-screen translucent dialog holding a WebView that loads mUrl and reports, through
 * RedirectListener, when navigation reaches an address starting with mRedirectUrl. onCreate builds
 * the progress spinner before the WebView, because the inner client shows and hides that spinner
 * on page start and finish. The WebView stays invisible until a page finishes loading. A matching
 * redirect or a load error dismisses the dialog and calls onLoad with the URL, while the back key
 * calls onCancel. The listener is called without a null check, so one must be supplied.
 */
package com.ixderex.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WebviewDialog extends Dialog {

    private static final String TAG = "Baidu-WebView";
	private String mUrl;
	
	private WebView mWebView;
	private String mRedirectUrl;
    private RedirectListener mListener;
    private ProgressDialog mSpinner;

    /**
     * Shared layout params that make the WebView fill the dialog.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);

    public WebviewDialog(Context context, String url, String redirect_url, RedirectListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mUrl = url;
        this.mRedirectUrl = redirect_url;
        this.mListener = listener;
    }

    private void createWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new AuthorizeWebViewClient());
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(FILL);
		// Hidden until onPageFinished, so the spinner shows over an empty dialog during the first
		// load.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
	}
    
	@Override
    public void onBackPressed() {
	    super.onBackPressed();
	    // The listener hears onCancel only for the back key; dismissals caused by redirects or
	    // errors go through onLoad instead.
	    mListener.onCancel();
	    dismiss();
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        // Window features must be requested before setContentView, so this runs ahead of creating
        // and setting the WebView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        createWebView();
        setContentView(mWebView);
    }
    
	/**
     * 拦截重定向地址并回调,加载时显示进度框
     */
    private class AuthorizeWebViewClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "shouldOverrideUrlLoading URL: " + url);
            boolean override = false;
            // A prefix match, so query parameters appended to the redirect address still match;
            // returning true stops the WebView from loading that address itself.
            if (url.startsWith(mRedirectUrl)) {
                override = true;
                dismiss();
                mListener.onLoad(url);
            }
            return override;
        }
        
        @Override 
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mSpinner.show();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mSpinner.dismiss();
            mWebView.setVisibility(View.VISIBLE);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Errors are reported through onLoad with the failing address, so the listener has to
            // compare the URL with its redirect prefix to tell success from failure.
            dismiss();
            mListener.onLoad(failingUrl);
        }
    }

    /**
     * onLoad receives either the redirect URL or a failing URL, and onCancel follows a back press.
     */
    public interface RedirectListener {
        public void onLoad(String url);
        public void onCancel();
    }
}
