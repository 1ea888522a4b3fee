/*
 * Base activity for the app. onCreate sets up a custom action bar from overridable resource-id
 * getters and pushes the activity onto the application's list, and onDestroy removes it. It
 * reports resume and pause to StatService and keeps a finished flag that gates the progress dialog
 * helpers. Keyboard helpers and empty hooks round it out.
 */
package com.bellarix.UI.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarix.UI.XltbgApplication;
import com.tencent.stat.StatService;
import com.bellarix.UI.R;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFragmentActivity extends FragmentActivity
{
	protected TextView titleView;
	protected TextView rightTextView;
	protected ImageView rightImageView;

	protected boolean finished = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setupActionBar();
		XltbgApplication.getInstance().pushActivity(this);
	}

	protected void setupActionBar()
	{
		// Runs during onCreate. If no view with this id exists in the window yet, nothing is set
		// up; subclasses can call it again later.
		View actionBar = findViewById(R.id.action_bar);
		if (actionBar != null)
		{
			int title = getTitleResId();
			// A title appears only for a positive resource id; by default that is app_name.
			if (title > 0)
			{
				titleView = (TextView) actionBar.findViewById(R.id.actionbar_title);
				titleView.setText(title);
			}

			int rightText = getRightTextResId();
			rightTextView = (TextView) actionBar.findViewById(R.id.actionbar_right_text);
			rightImageView = (ImageView) actionBar.findViewById(R.id.actionbar_right_image);
			// Text wins over an image. When the text id is 0, rightText is reused for the image
			// id, so the check below covers both. For example, text 0 and image 0 attach no
			// listener and leave both views as the layout had them.
			if (rightText > 0)
			{
				rightImageView.setVisibility(View.INVISIBLE);
				rightTextView.setVisibility(View.VISIBLE);
				rightTextView.setText(rightText);
			} else
			{
				rightText = getRightImageResId();
				if (rightText > 0)
				{
					rightImageView.setVisibility(View.VISIBLE);
					rightTextView.setVisibility(View.INVISIBLE);
					rightImageView.setImageResource(rightText);
				}
			}
			if (rightText > 0)
			{
				actionBar.findViewById(R.id.actionbar_right).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						onRightClick(view);
					}
				});
			}

			int backiId = getBackImageResId();
			// A positive id shows the back image and routes clicks to onBackClick, which finishes
			// by default. An id of 0 hides the button with INVISIBLE, which keeps its space.
			if (backiId > 0)
			{
				ImageView backView = (ImageView) actionBar.findViewById(R.id.actionbar_back);
				backView.setImageResource(backiId);
				backView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						onBackClick();
					}
				});
			} else
			{
				actionBar.findViewById(R.id.actionbar_back).setVisibility(View.INVISIBLE);
			}
		}
	}

	/** 获取标题资源id */
	protected int getTitleResId()
	{
		return R.string.app_name;
	}

	/** 获取右侧文字按钮资源id */
	protected int getRightTextResId()
	{
		return 0;
	}

	/** 获取右侧图标按钮的资源id */
	protected int getRightImageResId()
	{
		return 0;
	}

	/** 右侧按钮的点击事件 */
	protected void onRightClick(View view)
	{

	}

	/** 返回按钮点击事件，默认finish当前activity */
	protected void onBackClick()
	{
		finish();
	}

	/** 获取返回按钮的资源id，没有则返回0 */
	protected int getBackImageResId()
	{
		return R.drawable.actionbar_back_btn;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		// Set before removal so isActivityFinished already reports true during teardown.
		finished = true;
		XltbgApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		// Once finishing, showProgress and dismissProgress become no-ops, so no dialog is shown on
		// a window that is going away.
		finished = true;
		super.finish();
	}

	public boolean isActivityFinished()
	{
		return finished;
	}

	private ProgressDialog progressDialog = null;

	/**
	 * Created lazily and not cancelable. dismissProgress drops the reference, so the next show
	 * builds a new one.
	 */
	private ProgressDialog getProgressDialog()
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		return progressDialog;
	}

	/**
	 * _id is a string resource id; the message is reset on every call.
	 */
	public void showProgress(int _id)
	{
		if(!isActivityFinished()){
			getProgressDialog().setCancelable(false);
			getProgressDialog().setMessage(getText(_id));
			getProgressDialog().show();
		}
	}

	public void dismissProgress()
	{
		if(!isActivityFinished()){
			if (progressDialog != null)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
					progressDialog.setProgress(0);
				}
				// The reference is dropped even when the dialog was not showing.
				progressDialog = null;
			}
		}
		
	}
	
	protected void showKeyboard(final EditText editText){
		// Shows the keyboard after 100 ms, running on the Timer's own thread rather than the main
		// thread, with a new Timer for each call.
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}}, 100);
	}
	
	protected void hideKeyboard(View v){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses v's window token, so v must be attached to a window for the keyboard to hide.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Hook for subclasses to receive a result code and request code; the default does nothing.
	 */
	public void onActionResult(int resultCode, int rqcode){
		
	}
}
