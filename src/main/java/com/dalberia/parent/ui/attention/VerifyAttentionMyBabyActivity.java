/*
 * Lists requests from other users to follow the user's child and lets the user approve or reject
 * each one. loadBabies fetches the requests through AttentionApi.verifyAttentionMyBaby, copies
 * response.arr into babyList and hands it to the adapter. Each row's pass and refuse buttons call
 * approveBaby or rejectBaby with the row's id; these send an AttentionMyBabySendPackage carrying 1
 * or -1 and, on success, reload the whole list and show a toast. A row's buttons and labels are
 * chosen from its agree and flag fields, and one LoadingView serves every request.
 */
package com.dalberia.parent.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.AttentionMyBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.AttentionMyBabySendPackage;
import com.dalberia.parent.server.bean.attention.VerifyAttentionMyBaby;
import com.dalberia.parent.server.bean.attention.VerifyAttentionMyBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.VerifyAttentionMyBabySendPackage;
import com.bellarix.UI.R;

import java.util.ArrayList;

public class VerifyAttentionMyBabyActivity extends BaseFragmentActivity implements View.OnClickListener {
	private VerifyMyBabyAdapter babyAdapter;
	private ListView babyListView = null;
	private LoadingView loadingState;
	/**
	 * Cleared and refilled on each load; the adapter keeps its own copy made by setBabies.
	 */
	ArrayList<VerifyAttentionMyBaby> babyList = new ArrayList<VerifyAttentionMyBaby>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_verify_my_baby);
		
		super.onCreate(savedInstanceState);

		initViews();
		reloadBabies();
	}

	private void initViews() {
		babyListView = (ListView) findViewById(R.id.Attention_verify_my_baby_list);
		babyAdapter = new VerifyMyBabyAdapter(this);
		babyListView.setAdapter(babyAdapter);
	
		View loadingContainer = findViewById(R.id.Attention_verify_my_baby_loading_container);
		// The activity is passed as context and as click listener, so onClick receives btn_reload
		// and empty_action.
		loadingState = new LoadingView(babyListView, loadingContainer, this, this);
	}

	private void reloadBabies() {
		loadBabies();
	}
	
	/**
	 * Called from onCreate, from reload clicks, and after each approve or reject succeeds, so
	 * every decision refetches the full list.
	 */
	public void loadBabies() {
		loadingState.setState(LoadingView.STATE_LOADING); // loading
		AttentionApi.verifyAttentionMyBaby(new VerifyAttentionMyBabySendPackage(), new ResponseListener<VerifyAttentionMyBabyRecvPackage>() {
			@Override
			public void onResponse(VerifyAttentionMyBabyRecvPackage response, XltError error) {
				handleBabiesResult(response, error);
			}
			
			private void handleBabiesResult(VerifyAttentionMyBabyRecvPackage response, XltError error) {
				// Content is set first; the empty and fail branches below override it.
				loadingState.setState(LoadingView.STATE_CONTENT); // content
				babyList.clear();
				
				// A non-null response must carry a non-null arr, or addAll throws.
				if (error == null && response != null) {
					int num = response.num;
					babyList.addAll(response.arr);
					babyAdapter.setBabies(babyList);
				} else if (error == null) {
					loadingState.setState(LoadingView.STATE_EMPTY); // empty
				} else {
					loadingState.setState(LoadingView.STATE_FAIL); // error
				}
			}
		});
	}
	
	public void approveBaby(int uid) {
		// The 1 in the package marks approval, against -1 in rejectBaby.
		AttentionApi.getAttentionMyBaby(new AttentionMyBabySendPackage(uid, 1), new ResponseListener<AttentionMyBabyRecvPackage>() {
			@Override
			public void onResponse(AttentionMyBabyRecvPackage response, XltError error) {
				handleApproveResult(response, error);
			}

			private void handleApproveResult(AttentionMyBabyRecvPackage response, XltError error) {
				// A reload replaces the row states instead of editing the tapped row locally.
				if (error == null && response != null) {
					loadBabies();
					Toast.makeText(VerifyAttentionMyBabyActivity.this, String.format("操作成功"), Toast.LENGTH_LONG).show();
				} else if (error == null) {
					loadingState.setState(LoadingView.STATE_EMPTY); // empty
				}
			}
		});
	}
	
	public void rejectBaby(int uid) {
		// Same package with -1 for rejection, sent through getMyBabyAttentionStatus rather than
		// getAttentionMyBaby.
		AttentionApi.getMyBabyAttentionStatus(new AttentionMyBabySendPackage(uid, -1), new ResponseListener<AttentionMyBabyRecvPackage>() {
			@Override
			public void onResponse(AttentionMyBabyRecvPackage response, XltError error) {
				handleRejectResult(response, error);
			}

			private void handleRejectResult(AttentionMyBabyRecvPackage response, XltError error) {
				if (error == null && response != null) {
					loadBabies();
					Toast.makeText(VerifyAttentionMyBabyActivity.this, String.format("操作成功"), Toast.LENGTH_LONG).show();
				} else if (error == null) {
					loadingState.setState(LoadingView.STATE_EMPTY); // empty
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			reloadBabies();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	
	// adapter
	class VerifyMyBabyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		ArrayList<VerifyAttentionMyBaby> babies;
	
		/**
		 * Starts empty, so getCount returns 0 until setBabies is called.
		 */
		public VerifyMyBabyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			babies = new ArrayList<VerifyAttentionMyBaby>();
		}
		
		@Override
		public int getCount() {
			return babies == null ? 0 : babies.size();
		}
		
		/**
		 * Copies the items, so the caller's list can be cleared without changing the rows shown.
		 */
		public void setBabies(ArrayList<VerifyAttentionMyBaby> babies) {
			this.babies.clear();
			this.babies.addAll(babies);
			notifyDataSetChanged();
			
		}
		
		@Override
		public Object getItem(int i) {
			return babies.get(i);
		}
		
		@Override
		public long getItemId(int i) {
			// Position is used as the id, so ids shift when the list changes.
			return i;
		}
		
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final VerifyAttentionMyBaby babyInfo = babies.get(i);
			BabyItemHolder babyItemHolder;
			
			// Views are inflated only when none is recycled; the child lookups are cached in a
			// BabyItemHolder kept as the tag.
			if (view == null) {
				babyItemHolder = new BabyItemHolder();
				view = inflater.inflate(R.layout.item_attention_verify_my_baby, viewGroup, false);
				
				babyItemHolder.messageText = (TextView) view.findViewById(R.id.attention_verify_my_baby_Item_TextView);
				
				babyItemHolder.passButton = (Button) view.findViewById(R.id.attention_verify_my_baby_Item_Button_pass);
				babyItemHolder.refuseButton = (Button) view.findViewById(R.id.attention_verify_my_baby_Item_Button_refuse);
				
				babyItemHolder.passedText = (TextView) view.findViewById(R.id.attention_verify_my_baby_pass_Item_TextView);
				babyItemHolder.refusedText = (TextView) view.findViewById(R.id.attention_verify_my_baby_refuse_Item_TextView);
				
				view.setTag(babyItemHolder);
			} else {
				babyItemHolder = (BabyItemHolder) view.getTag();
			}
			
			// For example, nickname A and baobaoname B give "A想关注B"; String.valueOf turns a null
			// name into "null".
			babyItemHolder.messageText.setText(String.valueOf(babyInfo.nickname) + "想关注" + String.valueOf(babyInfo.baobaoname));
			
			// Three agree/flag pairs are handled: 1/1 shows the passed label, -1/1 the refused
			// label, 0/0 both buttons. Any other pair keeps the visibility a recycled row last
			// had.
			if (babyInfo.agree == 1 && babyInfo.flag == 1) {
				babyItemHolder.passButton.setVisibility(View.GONE);
				babyItemHolder.refuseButton.setVisibility(View.GONE);
				
				babyItemHolder.passedText.setVisibility(View.VISIBLE);
				babyItemHolder.refusedText.setVisibility(View.GONE);
			}

	          if (babyInfo.agree == -1 && babyInfo.flag == 1) {
	        	  babyItemHolder.passButton.setVisibility(View.GONE);
	        	  babyItemHolder.refuseButton.setVisibility(View.GONE);
	        	  
	        	  babyItemHolder.passedText.setVisibility(View.GONE);
	        	  babyItemHolder.refusedText.setVisibility(View.VISIBLE);
	          }

	          if (babyInfo.agree == 0 && babyInfo.flag == 0) {
	        	  babyItemHolder.passButton.setVisibility(View.VISIBLE);
	        	  babyItemHolder.refuseButton.setVisibility(View.VISIBLE);
	        	  
	        	  babyItemHolder.passedText.setVisibility(View.GONE);
	        	  babyItemHolder.refusedText.setVisibility(View.GONE);
	          }

	          // Both listeners are rebound on every call so a recycled row acts on the id of its
	          // current request.
	          babyItemHolder.passButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						approveBaby(babyInfo.id);
					}
				});
	          
	          babyItemHolder.refuseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						rejectBaby(babyInfo.id);
					}
				});
			
			return view;
		}
	}
	
	/**
	 * Cached child views of one request row, stored as the view tag.
	 */
	public final class BabyItemHolder {
		public TextView messageText; // 关注请求
		public Button passButton;// 通过
		public Button refuseButton;// 拒绝
		
		public TextView passedText;// 已通过
		public TextView refusedText;// 已拒绝
	}

	@Override
	protected int getTitleResId() {
		// Title resource taken by the base activity.
		return R.string.attention_check_my_attention;
	}
}
