/*
 * Base activity that lays a shared load view, with loading, empty and load-fail panels, over a
 * content view and shows one of them per state. Subclasses set their layout, call
 * wrapContentView(content) once the content has a parent, then drive switchState. The reload and
 * empty-action buttons route to the overridable onReloadClick and onEmptyActionClick hooks.
 */
package com.bellarix.UI.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellarix.UI.R;

public class BaseEmptyActivity extends BaseFragmentActivity
{
	protected static final int STATE_EMPTY = 1;
	protected static final int STATE_LOAD_FAIL = 2;
	protected static final int STATE_CONTENT = 3;
	protected static final int STATE_LOADING = 4;
	protected static final int STATE_IDLE = 5;

	private View contentView;
	private View loadView;
	private View loadFailView;
	private View emptyView;
	private Button reloadButton;
	private View loadingView;
	private TextView loadingText;
	private TextView emptyHintView;
	
	
	/** 包裹contentView, Empty View, Load Fail View等视图，并使用此方法使布局切换生效。因此，在使用此方法之前，请先调用setContentView来完成布局*/
	protected void wrapContentView(View content){
		if(content == null)
			return;
		
		LayoutInflater inflater = getLayoutInflater();
		contentView = content;
		// Content must already be attached: with no parent, addView below throws
		// NullPointerException.
		ViewGroup parent = (ViewGroup)contentView.getParent();
		// The first call inflates once, caches the inner views and wires both buttons. Later calls
		// reuse the load view and remove it from the content's parent before re-adding it, since a
		// view that still has a parent cannot be added again.
		if(loadView == null){
			// attachToRoot is false so the parent supplies layout params, while the actual
			// insertion happens at the addView call.
			loadView = inflater.inflate(R.layout.global_load_view, parent, false);
			loadFailView = loadView.findViewById(R.id.load_fail_view);
			emptyView = loadView.findViewById(R.id.content_empty_view);
			reloadButton = (Button)loadView.findViewById(R.id.btn_reload);
			reloadButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0)
				{
					onReloadClick();
				}
				
			});
			loadView.findViewById(R.id.empty_action).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0)
				{
					onEmptyActionClick();
				}
				
			});
			loadingView = loadView.findViewById(R.id.loading_view);
			loadingText = (TextView)loadView.findViewById(R.id.loading_text);
			emptyHintView = (TextView)loadView.findViewById(R.id.empty_hint);
		}else{
			if(parent != null){
				parent.removeView(loadView);
			}
		}
		parent.addView(loadView);
	}
	
	protected LayoutInflater inflater;
	/** 切换不同状态的布局 */
	protected void switchState(int state){
		if(contentView != null){
			switch(state){
			case STATE_IDLE:
				contentView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				loadView.setVisibility(View.VISIBLE);
				hideLoading();
				break;
			case STATE_EMPTY:
				contentView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				loadFailView.setVisibility(View.GONE);
				loadView.setVisibility(View.VISIBLE);
				hideLoading();
				break;
			case STATE_LOAD_FAIL:
				contentView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.VISIBLE);
				loadView.setVisibility(View.VISIBLE);
				hideLoading();
				break;
			case STATE_CONTENT:
				contentView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				hideLoading();
				break;
			case STATE_LOADING:
				contentView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				loadView.setVisibility(View.VISIBLE);
				showLoading();
				break;
			}
		}
	}
	
	/**
	 * Hook for the empty panel's action button; the default does nothing.
	 */
	protected void onEmptyActionClick(){
		
	}
	
	/**
	 * Hook for the load-fail reload button; the default does nothing.
	 */
	protected void onReloadClick(){
		
	}
	
	protected void setEmptyHint(int resid)
	{
		if(emptyHintView != null)
			emptyHintView.setText(resid);
		
	}

	protected void setLoadingText(String text)
	{
		if(loadingText != null)
			loadingText.setText(text);
	}
	
	/**
	 * Unlike the other setters this has no null check, so it must come after wrapContentView.
	 */
	protected void setLoadingTextColor(int color)
	{
		loadingText.setTextColor(color);
	}
	
	protected void setReloadText(String text){
		if(reloadButton != null)
			reloadButton.setText(text);
	}
	
	/**
	 * loadingView is assigned only in wrapContentView, so this and hideLoading need that call
	 * first.
	 */
	private void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
	}
	
	protected void hideLoading(){
		loadingView.setVisibility(View.GONE);
	}	

	/**
	 * Clears any running animation before hiding; a null view is ignored.
	 */
	protected void hideView(View view){
		if(view != null){
			view.clearAnimation();
			view.setVisibility(View.GONE);
		}
	}
}
