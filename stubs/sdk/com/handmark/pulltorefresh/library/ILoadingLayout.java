/*
 * Stand-in for Android-PullToRefresh's ILoadingLayout (see PullToRefreshBase): what
 * getLoadingLayoutProxy() returns; the drawable given is the one shown while refreshing.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	void setLoadingDrawable(Drawable drawable);
}
