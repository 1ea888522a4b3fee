/*
 * Hosts a pull-to-refresh WebView whose page depends on a RadioGroup tab and the session role.
 * Each tab maps to one of three URL constants for each role, and loadZoneUrl installs cookies
 * through CookieHelper before loading the page. updateZoneMenu runs at view creation and on each
 * BabyInfoEvent; it either hides the menu and loads the keep page or selects the grow tab. Tapped
 * links open in ActivityWebBrowser, except a login pseudo URL, which triggers a re-login with the
 * stored credentials and then moves the WebView back.
 */
package com.bellarix.UI.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.bellarix.UI.event.BabyInfoEvent;
import com.bellarix.UI.server.CookieHelper;
import com.bellarix.UI.server.LoginSession;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ResponseError;
import com.bellarix.UI.server.bean.user.ReqLogin;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ZoneFragment extends BaseFragment {

	public static ZoneFragment newInstance() {
		ZoneFragment fragment = new ZoneFragment();
		// The inherited hintEnabled flag is set here, before the fragment is returned.
		fragment.hintEnabled = true;
		return fragment;
	}

	/**
	 * The constants are grouped by role prefix (parent, teacher, school) and by tab (grow, notice,
	 * keep); all three keep constants hold the same address.
	 */
	private static final String parentGrowUrl = "http://www.edu-portal.example/mh.php?mod=workbench_jiazhang&ac=czmyt_menu&in_mobile=1";
	private static final String parentNoticeUrl = "http://www.edu-portal.example/mh.php?mod=workbench_jiazhang&ac=jzztc_menu";
	private static final String parentKeepUrl = "http://www.edu-portal.example/mobile.php?mod=czgs&ac=list&jyex_mobile=1";

	private static final String teacherGrowUrl = "http://www.edu-portal.example/mh.php?mod=workbench_jiaoshi&ac=czmyt_index&nav_arr=czmyt_index&in_mobile=1";
	private static final String teacherNoticeUrl = "http://www.edu-portal.example/mh.php?mod=workbench_jiaoshi&ac=jyztc_index&nav_arr=jyztc_index&in_mobile=1";
	private static final String teacherKeepUrl = "http://www.edu-portal.example/mobile.php?mod=czgs&ac=list&jyex_mobile=1";

	private static final String schoolGrowUrl = "http://www.edu-portal.example/mh.php?mod=workbench_school&ac=czmyt_menu&nav_arr=jkda&in_mobile=1";
	private static final String schoolNoticeUrl = "http://www.edu-portal.example/mh.php?mod=workbench_school&ac=ywztc_menu";
	private static final String schoolKeepUrl = "http://www.edu-portal.example/mobile.php?mod=czgs&ac=list&jyex_mobile=1";

	private PullToRefreshWebView refreshWebView;
	private WebView webView;
	private RadioGroup zoneMenu;
	private ProgressBar progressBar;

	/**
	 * The last chosen page, set by the tab listener and by updateZoneMenu and then passed to
	 * loadZoneUrl.
	 */
	private String currentUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		// Hides the root view when the fragment is not menu-visible and passes the flag to child
		// fragments as their user-visible hint. The isAdded check comes first because
		// getChildFragmentManager throws on a detached fragment.
		super.setMenuVisibility(menuVisible);
		
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
		if (!isAdded()) {
			return;
		}

		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					fragment.setUserVisibleHint(menuVisible);
				}
			}
		}
	}

	public void onEventMainThread(BabyInfoEvent event) {
		if (event != null) {
			updateZoneMenu();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_zone, container, false);
		refreshWebView = (PullToRefreshWebView) view.findViewById(R.id.app_webview);
		webView = refreshWebView.getRefreshableView();
		progressBar = (ProgressBar) view.findViewById(R.id.wb_loading);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		// No-cache mode makes every load and pull-to-refresh reload fetch the page from the
		// network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The page asks for a fresh login through this pseudo URL.
				int ret = url.indexOf("yk://localhost/ACT_LOGIN");
				if (ret >= 0) {
					reLoginAndGoBack();

				} else {
					ActivityWebBrowser.open(getActivity(), url, "");
				}

				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is shown on every progress update and hidden only when progress reaches
				// 100.
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);

				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			};
		});

		zoneMenu = (RadioGroup) view.findViewById(R.id.menu_zone);
		zoneMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Role 2 picks the teacher constant, role 3 the school constant and any other role
				// the parent one; for example, role 3 with zone_notice loads schoolNoticeUrl. An
				// id matching no tab reloads the unchanged currentUrl.
				if (checkedId == R.id.zone_grow) {
					if (LoginSession.getRole() == 2) {
						currentUrl = teacherGrowUrl;
					} else if (LoginSession.getRole() == 3) {
						currentUrl = schoolGrowUrl;
					} else {
						currentUrl = parentGrowUrl;
					}
				}

				if (checkedId == R.id.zone_notice) {
					if (LoginSession.getRole() == 2) {
						currentUrl = teacherNoticeUrl;
					} else if (LoginSession.getRole() == 3) {
						currentUrl = schoolNoticeUrl;
					} else {
						currentUrl = parentNoticeUrl;
					}
				}

				if (checkedId == R.id.zone_keep) {
					if (LoginSession.getRole() == 2) {
						currentUrl = teacherKeepUrl;
					} else if (LoginSession.getRole() == 3) {
						currentUrl = schoolKeepUrl;
					} else {
						currentUrl = parentKeepUrl;
					}
				}

				loadZoneUrl(currentUrl);
			}
		});

		// Only pull-down is enabled. reload starts loading asynchronously, so onRefreshComplete
		// ends the spinner before the page finishes, and the progress bar shows the real loading.
		refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				webView.reload();
				refreshWebView.onRefreshComplete();
			}
		});

		// Runs last so that zoneMenu, webView and the tab listener exist before the first page is
		// chosen.
		updateZoneMenu();
		return view;
	}

	protected void updateZoneMenu() {
		// Before onCreateView there is no menu or WebView, so early events are ignored.
		if (zoneMenu == null) {
			return;
		}

		// Role 1 with a status other than 1 hides the tabs and shows only the parent keep page.
		// Every other case selects the grow tab.
		if (LoginSession.getRole() == 1
				&& LoginSession.getStatus() != 1) {
			zoneMenu.setVisibility(View.GONE);
			currentUrl = parentKeepUrl;
		} else {
			zoneMenu.setVisibility(View.VISIBLE);
			if (LoginSession.getRole() == 2) {
				currentUrl = teacherGrowUrl;
			} else if (LoginSession.getRole() == 3) {
				currentUrl = schoolGrowUrl;
			} else {
				currentUrl = parentGrowUrl;
			}
			// If zone_grow was not already checked, check fires the tab listener, which loads the
			// grow URL once before loadZoneUrl below loads it again.
			zoneMenu.check(R.id.zone_grow);
		}

		loadZoneUrl(currentUrl);
	}

	public void loadZoneUrl(String url) {
		// createInstance must run before CookieSyncManager.getInstance, which throws otherwise;
		// syncing before loadUrl makes the request carry the cookies CookieHelper set for this
		// URL.
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		CookieHelper.setCookie(cookieManager, url);

		CookieSyncManager.getInstance().sync();
		webView.loadUrl(url);
	}

	public void reLoginAndGoBack() {
		// Logs in again with the stored account and password. On success the WebView steps back
		// one history entry; on an error it stays where it is.
		LoginSession.login(new ReqLogin(LoginSession.getAccount(),
				LoginSession.getPassword()), new ResponseCallback() {
			@Override
			public void onResponse(Object resultObj, XltError error) {
				RspLogin rspLogin = (RspLogin) resultObj;
				handleLoginResult(rspLogin, error);
			}

			public void handleLoginResult(RspLogin rspLogin, XltError error) {
				if (error == null) {
					webView.goBack();
				}
			}

		});

	}

}
