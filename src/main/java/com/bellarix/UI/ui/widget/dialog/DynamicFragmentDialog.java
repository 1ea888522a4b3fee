/*
 * Holds only a callback interface that delivers a list of chosen PostToParam targets.
 */
package com.bellarix.UI.ui.widget.dialog;

import com.bellarix.UI.server.bean.feeds.PostToParam;

import java.util.ArrayList;

/**
 * 选择发布对象
 */
public class DynamicFragmentDialog {
	public interface OnDynamicFragmentDialogListener {
		void setPostToParam(ArrayList<PostToParam> targets);
	}
}
