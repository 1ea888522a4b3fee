/*
 * Parcelable holder for one MediaBean. The parcel carries only that value, written with
 * writeParcelable and read back with MediaBean's class loader, so any added field must be written
 * and read in the same order on both sides.
 */
package com.bellarix.UI.server.bean.feeds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频的封面图（原图 yt）
 */
public class CoverInfo implements Parcelable {
	public MediaBean yt;

	public CoverInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(yt, flags);
	}

	public static final Creator<CoverInfo> CREATOR = new Creator<CoverInfo>() {
		@Override
		public CoverInfo createFromParcel(Parcel source) {
			CoverInfo info = new CoverInfo();
			info.yt = source.readParcelable(MediaBean.class.getClassLoader());
			return info;
		}

		@Override
		public CoverInfo[] newArray(int size) {
			return new CoverInfo[size];
		}
	};
}
