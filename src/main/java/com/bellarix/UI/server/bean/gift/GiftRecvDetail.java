/*
 * Holds one received-gift record for a feed. It is built empty for deserialization, from a
 * ReqSendGift the current user has just sent, or from a Parcel. getFullGxName derives the sender
 * label on demand and caches it. writeToParcel and the Parcel constructor must keep the same field
 * order; fullgxname is not parcelled, so it is recomputed after unparcelling.
 */
package com.bellarix.UI.server.bean.gift;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.UserInfo;
import com.bellarix.UI.server.GiftApi;

//动态收到的一次礼物
public class GiftRecvDetail implements Parcelable {
	//动态ID
	public String guid;
	//赠送人
	public long uid;
	public String nickname;
	//赠送人头像
	public String fbztx;
	//身份：家长显示宝宝名加关系，老师直接显示 nickname
	public int groupkey;
	public String baobaoname;
	public String gxname;
	public int gxid;
	public String fullgxname;
	//礼物
	public String giftname;
	public String imgurl;
	public Integer giftcount = 0;
	//赠送时间 单位：秒
	public long dateline;

	public GiftRecvDetail() {
	}

	/**
	 * 由刚送出的礼物生成一条记录（赠送人为当前用户）
	 */
	public GiftRecvDetail(ReqSendGift req) {
		this.guid = req.guid;
		this.groupkey = req.groupkey;
		this.baobaoname = req.baobaoname;
		this.gxname = req.gxname;
		this.gxid = req.gxid;
		// Only the first gift entry is copied; with a null or empty list, giftname and imgurl stay
		// null and giftcount stays 0.
		if (req.giftdata != null && !req.giftdata.isEmpty()) {
			GiftSendDetail gift = req.giftdata.get(0);
			this.giftname = gift.giftname;
			this.giftcount = gift.num;
			this.imgurl = GiftApi.getGiftImageUrl(gift.giftid);
		}
		// Sender fields come from the logged-in user; with no user, uid stays 0 and nickname and
		// fbztx stay null.
		UserInfo user = UserService.getUserInfo();
		if (user != null) {
			this.uid = user.uid;
			this.nickname = user.nickname;
			this.fbztx = user.avartar;
		}
		// Milliseconds are divided by 1000 so dateline is in seconds, like server records.
		this.dateline = System.currentTimeMillis() / 1000;
	}

	/**
	 * The first non-empty result is cached in fullgxname, so later field changes are not
	 * reflected. Example: a parent with baobaoname "A", empty gxname and relation name "R" for
	 * gxid gives "AR"; a teacher, or a parent missing either part, gets nickname.
	 */
	public String getFullGxName() {
		if (TextUtils.isEmpty(fullgxname)) {
			fullgxname = nickname;
			// 1: parent
			if (groupkey == UserInfo.GROUP_PARENT) {
				String relationStr = TextUtils.isEmpty(gxname) ? BaobaoData.getRelationName(gxid) : gxname;
				if (!TextUtils.isEmpty(relationStr) && !TextUtils.isEmpty(baobaoname)) {
					fullgxname = String.format("%s%s", baobaoname, relationStr);
				}
			}
		}
		return fullgxname;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(guid);
		dest.writeLong(uid);
		dest.writeString(nickname);
		dest.writeString(fbztx);
		dest.writeInt(groupkey);
		dest.writeString(baobaoname);
		dest.writeString(gxname);
		dest.writeInt(gxid);
		dest.writeString(giftname);
		dest.writeString(imgurl);
		// A null giftcount is written as 0, because writeInt would fail unboxing null; read back,
		// giftcount is never null.
		dest.writeInt(giftcount == null ? 0 : giftcount);
		dest.writeLong(dateline);
	}

	protected GiftRecvDetail(Parcel in) {
		guid = in.readString();
		uid = in.readLong();
		nickname = in.readString();
		fbztx = in.readString();
		groupkey = in.readInt();
		baobaoname = in.readString();
		gxname = in.readString();
		gxid = in.readInt();
		giftname = in.readString();
		imgurl = in.readString();
		giftcount = in.readInt();
		dateline = in.readLong();
	}

	public static final Creator<GiftRecvDetail> CREATOR = new Creator<GiftRecvDetail>() {
		@Override
		public GiftRecvDetail createFromParcel(Parcel source) {
			return new GiftRecvDetail(source);
		}

		@Override
		public GiftRecvDetail[] newArray(int size) {
			return new GiftRecvDetail[size];
		}
	};
}
