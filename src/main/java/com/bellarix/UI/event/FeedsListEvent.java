/*
 * Wraps a list of FeedsBean records; the reference is stored as given, not copied.
 */
package com.bellarix.UI.event;

import com.seldevan.base.dao.model.FeedsBean;

import java.util.List;

public class FeedsListEvent {
	public FeedsListEvent(List<FeedsBean> feedslist) {
		this.feedsList=feedslist;
		
	}

	public List<FeedsBean> feedsList;

}
