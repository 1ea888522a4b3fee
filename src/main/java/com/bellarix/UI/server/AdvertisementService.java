/*
 * Static client for two POST endpoints: the ad list, built from a ReqHomeAdvertisement serialized
 * with the shared Gson, and a future-letter draft, built from a SimpleJsonObject. Each call passes
 * 1 as the first postRequest argument. Each one hands the callback's data and error to the
 * caller's ResponseListener unchanged. The short ad overload fills in defaults for the active baby
 * and device, then delegates to the full overload.
 */
package com.bellarix.UI.server;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.util.DeviceInfo;
import com.bellarix.UI.server.bean.mine.ReqHomeAdvertisement;
import com.bellarix.UI.server.bean.mine.RspHomeAdvertisement;
import com.bellarix.UI.server.bean.operation.ResponseData;
import com.bellarix.UI.server.bean.operation.SimpleJsonObject;

/**
 * 广告与运营活动
 */
public class AdvertisementService {

	/**
	 * 当前宝宝动态页的广告
	 */
	public static void getHomeAdvertisement(final ResponseListener<RspHomeAdvertisement> listener) {
		// Defaults are dtype 1, the feeds ad slot, the active baby's uid as objid, and subid 0.
		// The subid is only meaningful for classes. The device id is passed as source.
		getHomeAdvertisement(1, ReqHomeAdvertisement.POS_FEEDS, UserService.getActiveBaobao().uid, 0,
				DeviceInfo.getDeviceId(), listener);
	}

	/**
	 * 广告列表
	 *
	 * @param dtype    1 宝宝，2 班级，3 幼儿园
	 * @param position 广告位：ReqHomeAdvertisement.POS_BOOK / POS_FEEDS
	 * @param objid    宝宝、班级或幼儿园的 id
	 * @param subid    班级所在幼儿园的 id
	 * @param source   来源
	 */
	public static void getHomeAdvertisement(int dtype, int position, long objid, long subid, String source,
			final ResponseListener<RspHomeAdvertisement> listener) {
		ReqHomeAdvertisement req = new ReqHomeAdvertisement(dtype, position, objid, subid, source);
		VolleyRequests.postRequest(1, ReqHomeAdvertisement.URL_AD, RspHomeAdvertisement.class,
				new ServerCallbacks.Callback<RspHomeAdvertisement>() {

					@Override
					public void onResult(RspHomeAdvertisement data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 给未来的信：草稿
	 */
	public static void getFuture(long uid, long baobaouid, final ResponseListener<ResponseData> listener) {
		SimpleJsonObject req = new SimpleJsonObject();
		req.uid = uid;
		req.baobaouid = baobaouid;
		// The body comes from req.getFutureJSONString() rather than Gson, so what is sent is
		// whatever that method writes, not every field of the object.
		VolleyRequests.postRequest(1, SimpleJsonObject.URL_FUTURE, ResponseData.class,
				new ServerCallbacks.Callback<ResponseData>() {

					@Override
					public void onResult(ResponseData data, XltError error) {
						listener.onResponse(data, error);
					}
				}, req.getFutureJSONString());
	}
}
