/*
 * Keeps the most recently fetched growth info in a static cache and holds static tables that map
 * numeric type keys to drawable and color resources. loadGrowthInfo serves the cached copy first,
 * then refreshes it from the server. The suspended flag is only set and read through resume,
 * suspend and isSuspended; loadGrowthInfo does not check it.
 */
package com.dalberia.parent.server;

import android.util.SparseIntArray;

import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks.Callback;
import com.seldevan.base.server.bean.growth.GrowthInfo;
import com.seldevan.base.XltbgApplication;
import com.bellarix.UI.R;

/**
 * 缓存成长信息，并提供奖励图标、新手任务颜色和任务图标的映射
 */
public class GrowthInfoCache {
	private static boolean suspended = false;
	private static GrowthInfo cachedGrowthInfo = null;
	
	public static SparseIntArray awardIcons = new SparseIntArray();
	public static SparseIntArray newHandColors;
	public static SparseIntArray taskIcons;
	static {
		awardIcons.put(1, R.drawable.growth_award_bean);
		awardIcons.put(2, R.drawable.growth_award_exp);
		awardIcons.put(10, R.drawable.growth_medal_newhand);
		
		newHandColors = new SparseIntArray();
		// Colors are read through XltbgApplication's context, so that context must be available
		// when this class is first loaded.
		newHandColors.put(1, XltbgApplication.getContext().getResources().getColor(R.color.newhand_image));
		newHandColors.put(3, XltbgApplication.getContext().getResources().getColor(R.color.newhand_invite));
		newHandColors.put(2, XltbgApplication.getContext().getResources().getColor(R.color.newhand_video));
		
		taskIcons = new SparseIntArray();
		taskIcons.put(1, R.drawable.task_image);
		taskIcons.put(3, R.drawable.task_invite);
		taskIcons.put(2, R.drawable.task_video);
	}
	
	
	public static void resume() {
		suspended = false;
	}
	
	public static void suspend() {
		suspended = true;
	}
	
	public static boolean isSuspended() {
		return suspended;
	}

	
	public static void loadGrowthInfo(final ResponseListener<GrowthInfo> listener) {
		// With both a cache and a listener, the listener is called twice: here with the cached
		// value, then again when the request returns.
		if(cachedGrowthInfo != null && listener != null) {
			listener.onResponse(cachedGrowthInfo, null);
		}
		
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=mygrades&&cmdcode=104",
				GrowthInfo.class,
				new Callback<GrowthInfo>() {
					@Override
					public void onResult(GrowthInfo response, XltError error) {
						if(error == null) {
							cachedGrowthInfo = response;
						}
						// On error the listener gets the previous cache, which is null if no
						// request has succeeded yet, along with the error.
						if(listener != null) {
							listener.onResponse(cachedGrowthInfo, error);
						}
					}
				}, "");
	}
}
