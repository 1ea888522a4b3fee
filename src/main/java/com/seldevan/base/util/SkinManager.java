/*
 * Stores the current skin number in its own preferences file and maps resource ids to skinned
 * variants by looking them up by name.
 */
package com.seldevan.base.util;

import android.content.Context;
import android.content.res.Resources;

import com.seldevan.base.XltbgApplication;

/**
 * 皮肤：当前皮肤 N 下，资源 name 换成同类型的 name_skinN（没有则用原资源）
 */
public class SkinManager {
	private static final SkinManager instance = new SkinManager();

	public static SkinManager getInstance() {
		return instance;
	}

	private Context context() {
		return XltbgApplication.getContext();
	}

	public int getCurrentSkin() {
		return context().getSharedPreferences("bbg_skin", Context.MODE_PRIVATE).getInt("skin", -1);
	}

	public void setCurrentSkin(int skin) {
		context().getSharedPreferences("bbg_skin", Context.MODE_PRIVATE).edit().putInt("skin", skin).apply();
	}

	public int mapResourceId(int resId) {
		int skin = getCurrentSkin();
		// -1, the default, means no skin is set.
		if (skin < 0) {
			return resId;
		}
		Resources res = context().getResources();
		// E.g. skin 2 maps drawable "bg" to "bg_skin2"; getIdentifier returns 0 when that name is
		// absent, which keeps the original id.
		int mapped = res.getIdentifier(res.getResourceEntryName(resId) + "_skin" + skin,
				res.getResourceTypeName(resId), context().getPackageName());
		return mapped == 0 ? resId : mapped;
	}
}
