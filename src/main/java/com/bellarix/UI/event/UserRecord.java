package com.bellarix.UI.event;

import com.seldevan.base.server.bean.user.BaobaoData;

public class UserRecord {
	public long uid = 0;
	public int type = 0;
	public int level = 0;
	public int visible = 0;

	public UserRecord(long userId) {
		uid = userId;
		type = 0;
		level = 0;
		visible = 1;
	}

	public UserRecord(long _uid, int _type, int _level, int _alive) {
		uid = _uid;
		type = _type;
		level = _level;
		visible = _alive;
	}

	public UserRecord(BaobaoData data) {
		uid = data.uid;
		type = 0;
		level = 0;
		visible = 1;
	}
}
