/*
 * Places one WebView over the activity's content at a given pixel rectangle, replacing any earlier
 * one. Both public calls post their work to the UI thread, so they may be called from any thread.
 */
package com.obterex.whatafarm;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows one web page at a time over the game, at the place the native game gives.
 */
public class WebViewHandler {

	private final Activity activity;
	private WebView webView = null;

	public WebViewHandler(Activity activity) {
		this.activity = activity;
	}

	public void displayWebView(final String url, final int x, final int y, final int width, final int height) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing first keeps at most one page on screen; webView is only read and
				// written on the UI thread.
				removeView();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
				params.leftMargin = x;
				params.topMargin = y;
				webView = new WebView(activity);
				webView.loadUrl(url);
				activity.addContentView(webView, params);
			}
		});
	}

	public void removeWebView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeView();
			}
		});
	}

	private void removeView() {
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView = null;
		}
	}
}
