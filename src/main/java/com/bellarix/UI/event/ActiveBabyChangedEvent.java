/*
 * Carries the id of the newly active baby plus class, school and dtype values; the one-argument
 * and BaobaoData constructors fix dtype at 1 with classid and schoolid at 0, while the
 * four-argument constructor takes all four.
 */
package com.bellarix.UI.event;

import com.seldevan.base.server.bean.user.BaobaoData;

public class ActiveBabyChangedEvent {
	public long uid = 0;
	public int classid = 0;
	public int schoolid = 0;
	public int dtype = 0;

	public ActiveBabyChangedEvent(long userId) {
		uid = userId;
		classid = 0;
		schoolid = 0;
		dtype = 1;
	}

	public ActiveBabyChangedEvent(long _uid, int _classid, int _schoolid, int _dtype) {
		uid = _uid;
		classid = _classid;
		schoolid = _schoolid;
		dtype = _dtype;
	}

	public ActiveBabyChangedEvent(BaobaoData data) {
		uid = data.uid;
		classid = 0;
		schoolid = 0;
		dtype = 1;
	}
}
