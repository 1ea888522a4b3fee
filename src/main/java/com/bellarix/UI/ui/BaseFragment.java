/*
 * Fragment base that reports page start and end to Tencent StatService, keyed by class name, on
 * resume and pause. When hintEnabled is true, it turns setUserVisibleHint calls into the
 * onUserVisible and onUserInvisible hooks.
 */
package com.bellarix.UI.ui;

import android.support.v4.app.Fragment;

import com.tencent.stat.StatService;

public class BaseFragment extends Fragment
{

	public boolean hintEnabled;

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.trackEndPage(getActivity(), getClass().getName());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		StatService.trackBeginPage(getActivity(), getClass().getName());

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// With hintEnabled false, visibility changes are passed to the superclass only and no hook
		// runs.
		if (hintEnabled)
		{
			if (getUserVisibleHint())
			{
				dispatchUserVisible();
			} else
			{
				onUserInvisible();
			}
		}
	}

	/**
	 * Sits between the hint callback and onUserVisible, so subclasses can override it to add
	 * checks or work before the hook.
	 */
	protected void dispatchUserVisible()
	{
		onUserVisible();
	}

	protected void onUserVisible()
	{

	}

	protected void onUserInvisible()
	{

	}

}
