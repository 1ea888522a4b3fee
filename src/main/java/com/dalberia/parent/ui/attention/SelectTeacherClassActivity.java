/*
 * Shows, in a window sized relative to the screen, the classes of a teacher found by phone number,
 * and lets the user ask to join one for a child. onCreate reads the "phonenum" and "baobaouid"
 * extras, builds the list and its LoadingView, then loadClasses sends both values to
 * AttentionApi.verifyTeacherPhoneNum and passes the returned classes to the adapter. A row's pass
 * button calls applyJoinClass with the stored uid and that row's classuid. The window closes when
 * the teacher has no classes, when loading fails, or when the Attention_select_teacher_class view
 * is tapped.
 */
package com.dalberia.parent.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.ui.widget.LoadingView;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.ApplyAddtoTeacherClassRecvPackage;
import com.dalberia.parent.server.bean.attention.ApplyAddtoTeacherClassSendPackage;
import com.dalberia.parent.server.bean.attention.AttentionTeacherHaveClass;
import com.dalberia.parent.server.bean.attention.VerifyInputTeacherPhoneNumRecvPackage;
import com.dalberia.parent.server.bean.attention.VerifyInputTeacherPhoneNumSendPackage;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.Timer;

public class SelectTeacherClassActivity  extends BaseFragmentActivity implements View.OnClickListener {
	private SelectTeacherClassAdapter classAdapter;
	private ListView classListView = null;
	private LoadingView loadingState;
	/**
	 * Working list, cleared on every load; setClasses copies it into the adapter's own list, so
	 * changes here show up only after another setClasses call.
	 */
	ArrayList<AttentionTeacherHaveClass> classList = new ArrayList<AttentionTeacherHaveClass>();
	
	/**
	 * Without extras these defaults are sent as they are: an empty phone number and uid 0.
	 */
	String phoneNum = "";
	/**
	 * Held as long but cast to int for both requests, so values above Integer.MAX_VALUE wrap
	 * around.
	 */
	long babyUid = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_select_teacher_class);
		
		super.onCreate(savedInstanceState);

		// getExtras returns null when the intent has no extras, and the fields then keep their
		// defaults; a missing "phonenum" key makes getString return null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			phoneNum = bundle.getString("phonenum");
			babyUid = bundle.getLong("baobaouid");
		}

		initViews();
		reloadClasses();
	}

	private void initViews() {
		classListView = (ListView) findViewById(R.id.Attention_select_teacher_class_list);
		classAdapter = new SelectTeacherClassAdapter(this);
		classListView.setAdapter(classAdapter);
	
		View loadingContainer = findViewById(R.id.Attention_select_teacher_class_loading_container);
		// The activity is passed both as context and as click listener, and onClick treats
		// btn_reload and empty_action as a request to reload.
		loadingState = new LoadingView(classListView, loadingContainer, this, this);
		
		findViewById(R.id.Attention_select_teacher_class).setOnClickListener(this);
		
		//设置弹出框大小
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		// Full screen height and 70% of its width, e.g. a 1080x1920 display gives a 756x1920
		// window; the int cast truncates fractions.
		p.height = (int) (d.getHeight() * 1.0);
		p.width = (int) (d.getWidth() * 0.7);    //宽度设置为屏幕的0.7
		getWindow().setAttributes(p);     //设置生效
	}

	/**
	 * Shared entry point for the first load in onCreate and for reloads from onClick.
	 */
	private void reloadClasses() {
		loadClasses();
	}
	
	/**
	 * Sends the join request only; the class list is not reloaded afterwards. A missing response
	 * sets the empty state and an error sets the fail state, while success shows a long toast.
	 */
	public void applyJoinClass(int baobaouid, int classuid){
		AttentionApi.applyAddToTeacherClass(new ApplyAddtoTeacherClassSendPackage(baobaouid, classuid), new ResponseListener<ApplyAddtoTeacherClassRecvPackage>() {
			@Override
			public void onResponse(ApplyAddtoTeacherClassRecvPackage response, XltError error) {
				handleApplyResult(response, error);
			}

			private void handleApplyResult(ApplyAddtoTeacherClassRecvPackage response, XltError error) {
				if (error == null && response != null) {
					Toast.makeText(SelectTeacherClassActivity.this, String.format("加入班级发送邀请成功，等待老师验证"), Toast.LENGTH_LONG).show();
				} else if (error == null && response == null) {
					loadingState.setState(LoadingView.STATE_EMPTY); // empty
				} else {
					loadingState.setState(LoadingView.STATE_FAIL); // error
				}
			}
		});
	}

	public void loadClasses() {
		loadingState.setState(LoadingView.STATE_LOADING); // loading
		AttentionApi.verifyTeacherPhoneNum(new VerifyInputTeacherPhoneNumSendPackage(phoneNum, (int)babyUid), new ResponseListener<VerifyInputTeacherPhoneNumRecvPackage>() {
			@Override
			public void onResponse(VerifyInputTeacherPhoneNumRecvPackage response, XltError error) {
				handleClassesResult(response, error);
			}

			// Switches to the content state before branching, so the empty and fail branches below
			// override it.
			private void handleClassesResult(VerifyInputTeacherPhoneNumRecvPackage response, XltError error) {
				loadingState.setState(LoadingView.STATE_CONTENT); // content
				classList.clear();
				
				if (error == null && response != null) {
					// When num is 0, arr is never read and the window closes. Any other num needs
					// a non-null arr, or addAll throws.
					if (response.num == 0){
						Toast.makeText(SelectTeacherClassActivity.this, String.format("该老师还没有加入任何班级"), Toast.LENGTH_LONG).show();
						SelectTeacherClassActivity.this.finish();
					}else{
						classList.addAll(response.arr);
						classAdapter.setClasses(classList);
					}
				} else if (error == null && response == null) {
					loadingState.setState(LoadingView.STATE_EMPTY); // empty
				} else {
					loadingState.setState(LoadingView.STATE_FAIL); // error
					// A failed lookup closes the window straight after the fail state is set, so
					// that state is barely seen.
					SelectTeacherClassActivity.this.finish();
				}
			}
		});
	}

	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			reloadClasses();
		} else if (id == R.id.Attention_select_teacher_class) {
			SelectTeacherClassActivity.this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// adapter
	class SelectTeacherClassAdapter extends BaseAdapter {
		/**
		 * Row adapter reading its own copy of the classes; its Timer and Button fields are not
		 * used by the code shown.
		 */
		private LayoutInflater inflater;
		ArrayList<AttentionTeacherHaveClass> classes;
		Timer timer;
		Button passButton;
	
		public SelectTeacherClassAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			classes = new ArrayList<AttentionTeacherHaveClass>();
		}
		
		@Override
		public int getCount() {
			return classes == null ? 0 : classes.size();
		}
		
		/**
		 * Copies rather than keeps the passed list, so passing classList, which is cleared on
		 * reload, leaves rows intact until this runs again.
		 */
		public void setClasses(ArrayList<AttentionTeacherHaveClass> classes) {
			this.classes.clear();
			this.classes.addAll(classes);
			notifyDataSetChanged();
			
		}
		
		@Override
		public Object getItem(int i) {
			return classes.get(i);
		}
		
		@Override
		public long getItemId(int i) {
			// Position doubles as the id, so ids are not stable across reloads.
			return i;
		}
		
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final AttentionTeacherHaveClass aClass = classes.get(i);
			ClassItemHolder classItemHolder;
			
			// A view is inflated only when none is recycled; its child views are looked up once
			// and cached in a ClassItemHolder set as the tag.
			if (view == null) {
				classItemHolder = new ClassItemHolder();
				view = inflater.inflate(R.layout.item_attention_select_teacher_class, viewGroup, false);
				
				classItemHolder.classNameText = (TextView) view.findViewById(R.id.attention_select_teacher_class_Item_TextView);
				
				classItemHolder.passButton = (Button) view.findViewById(R.id.attention_select_teacher_class_Item_Button_pass);
				classItemHolder.refuseButton = (Button) view.findViewById(R.id.attention_select_teacher_class_Item_Button_refuse);
				
				classItemHolder.passedText = (TextView) view.findViewById(R.id.attention_select_teacher_class_pass_Item_TextView);
				classItemHolder.refusedText = (TextView) view.findViewById(R.id.attention_select_teacher_class_refuse_Item_TextView);
				
				view.setTag(classItemHolder);
			} else {
				classItemHolder = (ClassItemHolder) view.getTag();
			}
			
			classItemHolder.classNameText.setText(String.valueOf(aClass.classname));
			
			// Only isattention values 1 and 0 set visibility; any other value keeps whatever a
			// recycled row last showed.
			if (aClass.isattention == 1) {
				classItemHolder.passButton.setVisibility(View.GONE);
				classItemHolder.refuseButton.setVisibility(View.GONE);
				
				classItemHolder.passedText.setVisibility(View.VISIBLE);
				classItemHolder.refusedText.setVisibility(View.GONE);
			}

	          if (aClass.isattention == 0) {
	        	  classItemHolder.passButton.setVisibility(View.VISIBLE);
	        	  classItemHolder.refuseButton.setVisibility(View.GONE);
	        	  
	        	  classItemHolder.passedText.setVisibility(View.GONE);
	        	  classItemHolder.refusedText.setVisibility(View.VISIBLE);
	          }
	          
	          // Rebound on every call so a recycled row sends the classuid of its current class,
	          // not the one it was created for.
	          classItemHolder.passButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {	
						applyJoinClass((int)babyUid, aClass.classuid);
					}
				});
			
			return view;
		}
	}
	
	/**
	 * Cached child views of one row, stored as the view tag.
	 */
	public final class ClassItemHolder {
		public TextView classNameText; // 班级名
		public CircleImageView avatarImage;// 头像
		public Button passButton;// 通过
		public Button refuseButton;// 拒绝
		
		public TextView passedText;// 已通过
		public TextView refusedText;// 已拒绝
	}

	@Override
	protected int getTitleResId() {
		// Title resource taken by the base activity.
		return R.string.attention_input_class_baby;
	}
}
