/*
 * Fetches the notice list over the network and copies each returned notice into the local notice
 * cache. When the request fails with a retryable error, it answers from that cache instead. The
 * from field tells the listener which source filled the response. Both save and load do nothing
 * when the cache manager is unavailable.
 */
package com.bellarix.UI.server;

import com.seldevan.base.dao.model.NoticeBean;
import com.seldevan.base.server.CacheManager;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.bellarix.UI.server.bean.notice.NoticeInfo;
import com.bellarix.UI.server.bean.notice.ReqListNotice;
import com.bellarix.UI.server.bean.notice.RspListNotice;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表：从服务器取（并存入本地通知缓存）；连不上服务器时从本地缓存取
 */
public class ServerRequest {

	public static void send(final ReqListNotice req, final ResponseListener<RspListNotice> listener) {
		VolleyRequests.postRequest(1, ReqListNotice.URL, RspListNotice.class,
				new ServerCallbacks.Callback<RspListNotice>() {
					@Override
					public void onResult(RspListNotice rsp, XltError error) {
						// A good reply is cached before the listener runs, so a later offline load
						// can already find these notices.
						if (error == null && rsp != null) {
							rsp.from = RspListNotice.FROM_NET;
							save(rsp.arr);
							listener.onResponse(rsp, null);
							return;
						}
						// Only retryable errors fall back to the cache. Other errors, or an empty
						// cache, pass the original response and error through.
						RspListNotice local = error != null && error.isRetryable() ? load(req) : null;
						if (local != null) {
							listener.onResponse(local, null);
						} else {
							listener.onResponse(rsp, error);
						}
					}
				}, VolleyRequests.gson.toJson(req));
	}

	private static void save(List<NoticeInfo> notices) {
		CacheManager cache = CacheManager.getInstance();
		if (cache == null || notices == null) {
			return;
		}
		for (NoticeInfo notice : notices) {
			cache.saveNotice(CacheManager.KIND_NOTICE, notice.genNoticeBean());
		}
	}

	private static RspListNotice load(ReqListNotice req) {
		CacheManager cache = CacheManager.getInstance();
		String sql = req.genSql();
		if (cache == null || sql == null) {
			return null;
		}
		List<NoticeBean> beans = cache.queryRaw(CacheManager.KIND_NOTICE, sql);
		// An empty result returns null, so the caller reports the network error rather than an
		// empty local list.
		if (beans.isEmpty()) {
			return null;
		}
		RspListNotice rsp = new RspListNotice();
		rsp.from = RspListNotice.FROM_LOCAL;
		rsp.arr = new ArrayList<NoticeInfo>();
		for (NoticeBean bean : beans) {
			rsp.arr.add(NoticeInfo.getInstance(bean));
		}
		rsp.num = rsp.arr.size();
		return rsp;
	}
}
