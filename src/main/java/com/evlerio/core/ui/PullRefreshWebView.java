/*
 * Hosts a DkWebView that is built in code and added as the only child, filling the layout. Callers
 * can push it down with setTopOffset and reach it through getWebView.
 */
package com.evlerio.core.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evlerio.reader.ui.general.web.DkWebView;

/**
 * Layout that hosts a DkWebView.
 *
 */
public class PullRefreshWebView extends LinearLayout {
	private Rect contentRect = new Rect();
	private final DkWebView webView;

	public PullRefreshWebView(Context context) {
		this(context, null);
	}

	public PullRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		webView = new DkWebView(getContext());
		webView.setVerticalScrollBarEnabled(true);
		// These layout params are what setTopOffset later casts and edits.
		addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Get web view.
	 *
	 * @return DkWebView.
	 */
	public WebView getWebView() {
		return webView;
	}

	/**
	 * Set top offset.
	 *
	 * @param value Value.
	 */
	public void setTopOffset(int value) {
		((LayoutParams) webView.getLayoutParams()).topMargin = value;
		// Changing the margin field alone has no visible effect until a new layout pass runs.
		webView.requestLayout();
	}

}
