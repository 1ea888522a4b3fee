/*
 * Decides when to show a dialog of newbie tasks and builds that dialog in code. showIfNeeded reads
 * the task list from NewhandTasks, uses isShowing to avoid stacking a second copy under the same
 * tag, and shows the dialog when some task is unviewed or a newly finished one is waiting to be
 * seen. Building the dialog reports finished tasks as viewed, so later showIfNeeded checks see
 * them as seen. Rows for unfinished tasks post NewhandGuideEvent; the close button suspends
 * GrowthInfoCache and asks the host activity for its gesture guide.
 */
package com.dalberia.parent.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.server.NewhandTasks;
import com.seldevan.base.server.bean.growth.NewhandInfo;
import com.seldevan.base.server.bean.growth.TaskInfo;
import com.seldevan.base.util.DialogHelper;
import com.dalberia.parent.server.GrowthInfoCache;
import com.bellarix.UI.R;
import com.bellarix.UI.event.NewhandGuideEvent;

import de.greenrobot.event.EventBus;

/**
 * 新手任务：列出任务和奖励；打开时把新完成的任务报为已查看，点未完成的任务开始引导
 */
public class GrowthNewHandDialog extends DialogFragment {
	private static final String TAG = "GrowthNewHandDialog";

	/** 关闭对话框后显示新手手势引导 */
	public interface OnNewHandListener {
		void showNewhandGuide();
	}

	/**
	 * Only a FragmentActivity can hold this support fragment, so any other activity reports false.
	 */
	public static boolean isShowing(Activity activity) {
		if (!(activity instanceof FragmentActivity)) {
			return false;
		}
		Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(TAG);
		return dialog != null && dialog.isAdded();
	}

	/**
	 * 有还没看过的任务（首次登录）或新完成的任务时显示
	 */
	public static void showIfNeeded(FragmentActivity activity) {
		NewhandInfo info = NewhandTasks.getNewhandInfo();
		// A missing or empty task list means nothing to show, and a copy already attached stops a
		// second one.
		if (info.taskarr == null || info.taskarr.isEmpty() || isShowing(activity)) {
			return;
		}
		if (!info.isAllViewed() || info.getLastTaskFinishedToView() != null) {
			DialogHelper.showDialog(activity, new GrowthNewHandDialog(), TAG);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels: density 2.0 gives 32 px.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(getActivity());
		title.setText(R.string.newhand_title);
		root.addView(title);

		NewhandInfo info = NewhandTasks.getNewhandInfo();
		for (final TaskInfo task : info.taskarr) {
			// Each finished, unviewed task is reported as viewed as soon as the dialog is built,
			// including the TASK_NEWHAND entry that gets no row.
			if (task.isFinish() && !task.isViewed()) {
				NewhandTasks.markTaskViewed(task.id);
			}
			if (task.taskno == TaskInfo.TASK_NEWHAND) {
				continue;
			}
			Button row = new Button(getActivity());
			row.setText(task.taskname + " " + task.getAwardInfo() + " "
					+ getString(task.isFinish() ? R.string.newhand_done : R.string.newhand_todo));
			// Finished tasks stay listed but cannot be tapped.
			row.setEnabled(!task.isFinish());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					EventBus.getDefault().post(new NewhandGuideEvent());
				}
			});
			root.addView(row);
		}
		Button close = new Button(getActivity());
		close.setText(R.string.newhand_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host is called only if it implements OnNewHandListener; any other host just
				// gets the dialog closed.
				GrowthInfoCache.suspend();
				if (getActivity() instanceof OnNewHandListener) {
					((OnNewHandListener) getActivity()).showNewhandGuide();
				}
				dismiss();
			}
		});
		root.addView(close);
		dialog.setContentView(root);
		return dialog;
	}
}
