/*
 * Category node for discovery lists, with an id, a name, a parent id in fid and a publish flag,
 * passed between Android components as a Parcel.
 */
package com.bellarix.UI.server.bean.feeds;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DiscoverData implements Parcelable {

	public int id;

	public String name;

	public int fid;

	
	public int allowpublish;
	
	public ArrayList<DiscoverData> childdata;
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(fid);
		dest.writeInt(allowpublish);
	}

	public static Creator<DiscoverData> CREATOR = new Creator<DiscoverData>() {

		@Override
		public DiscoverData createFromParcel(Parcel source) {
			return new DiscoverData(source);

		}

		@Override
		public DiscoverData[] newArray(int size) {
			return new DiscoverData[size];
		}
	};

	public DiscoverData() {

	}

	public DiscoverData(Parcel in) {
		id = in.readInt();
		name = in.readString();
		fid = in.readInt();
		allowpublish = in.readInt();
	}

}
