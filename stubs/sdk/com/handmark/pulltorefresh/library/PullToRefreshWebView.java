/*
 * Stand-in for Android-PullToRefresh's PullToRefreshWebView (see PullToRefreshBase): the
 * refreshable view is a WebView built from the layout's attributes.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {
	public PullToRefreshWebView(Context context) {
		this(context, null);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs, new WebView(context, attrs));
	}
}
