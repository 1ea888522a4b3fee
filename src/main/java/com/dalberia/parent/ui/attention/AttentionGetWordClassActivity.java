/*
 * Shows a narrow list of classes that match a code passed in the launching intent, and lets the
 * user ask to join one of them. onCreate reads the code and a uid from the extras, builds the list
 * and its loader, then searchClass asks the server for matches and copies them into the adapter.
 * Tapping a row calls applyToClass with that row's class id. On success it shows a toast and
 * closes the screen. Errors switch the loader to its empty or fail state, and clicks on the reload
 * or empty-action ids run the search again.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.ApplyAddtoTeacherClassRecvPackage;
import com.dalberia.parent.server.bean.attention.ApplyAddtoTeacherClassSendPackage;
import com.dalberia.parent.server.bean.attention.InputWordShowClassClass;
import com.dalberia.parent.server.bean.attention.InputWordShowClassRecvPackage;
import com.dalberia.parent.server.bean.attention.InputWordShowClassSendPackage;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.Timer;

public class AttentionGetWordClassActivity extends BaseFragmentActivity implements android.view.View.OnClickListener{
	private ListView listView = null;
	private ClassSearchAdapter adapter;
	/**
	 * Holds the latest search result and is cleared before each response is handled; the adapter
	 * keeps its own copy, so clearing this does not empty the visible rows.
	 */
	ArrayList<InputWordShowClassClass> classes = new ArrayList<InputWordShowClassClass>();
	private LoadingView loader;

	String requestCode;
	private long baobaoUid;
	private static final int REQUEST_CODE_SELECT_CLASS = 3008;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_attention_getword_school);
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, requestCode stays null and baobaoUid stays 0, yet loadData still sends a
		// search with the null code.
		if(bundle != null){
			requestCode = bundle.getString("etrequestcode");
			baobaoUid = bundle.getLong("baobaouid");
		}
		initViews();
		loadData();
	}

	private void initViews() {
		listView = (ListView)findViewById(R.id.attention_getword_school_list);
		adapter = new ClassSearchAdapter(this);
		listView.setAdapter(adapter);

		View loadingView = findViewById(R.id.attention_getword_school_loading_container);
		loader = new LoadingView(listView, loadingView, this, this);

		findViewById(R.id.attention_getword_school).setOnClickListener(this);

		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// A factor of 1.0 keeps the full display height, while the width is scaled to 70 percent;
		// on a 1080 px wide display the window becomes 756 px wide.
		params.height = (int) (defaultDisplay.getHeight()*1.0);
		params.width = (int) (defaultDisplay.getWidth()*0.7);
		getWindow().setAttributes(params);
	}

	private void loadData(){
		searchClass(requestCode);
	}

	public void searchClass(String requestCode){
		loader.setState(LoadingView.STATE_LOADING);
		InputWordShowClassSendPackage sendPackage = new InputWordShowClassSendPackage(requestCode);
		AttentionApi.searchClassByInput(sendPackage, new ResponseListener(){
			@Override
			public void onResponse(Object response, XltError error){
				handleSearchResult((InputWordShowClassRecvPackage) response, error);
			}
			public void handleSearchResult(InputWordShowClassRecvPackage response, XltError error){
				// Only the first entry of response.arr supplies classes. A successful reply with
				// no classes leaves the content state showing an empty list, because the empty
				// state is chosen only when both error and response are null. On failure setData
				// is skipped, so the adapter keeps the rows from the previous success.
				loader.setState(LoadingView.STATE_CONTENT);
				classes.clear();
				if(error == null&&response != null){
					classes.addAll(response.arr.get(0).myclassarr);
					adapter.setData(classes);
				}
				else if(error == null){
					loader.setState(LoadingView.STATE_EMPTY);
				}
				else{
					loader.setState(LoadingView.STATE_FAIL);
				}
			}
		});
	}

	public void applyToClass(int classid){
		// The loader stays in the loading state after a success, since the screen then finishes
		// instead of restoring the content.
		loader.setState(LoadingView.STATE_LOADING);
		long uid = baobaoUid;
		ApplyAddtoTeacherClassSendPackage sendPackage = new ApplyAddtoTeacherClassSendPackage(uid, classid);
		AttentionApi.applyAddToTeacherClass(sendPackage, new ResponseListener() {
			@Override
			public void onResponse(Object response, XltError error) {
				handleApplyResult((ApplyAddtoTeacherClassRecvPackage) response, error);
			}
			public void handleApplyResult(ApplyAddtoTeacherClassRecvPackage response, XltError error){
				if(error == null&&response != null){
					Toast.makeText(AttentionGetWordClassActivity.this,
							String.format("操作成功"), Toast.LENGTH_LONG).show();
					finish();
				}
				else if(error == null){
					loader.setState(LoadingView.STATE_EMPTY);
				}
				else{
					loader.setState(LoadingView.STATE_FAIL);
				}
			}
		});
	}

	/**
	 * Binds each class to a row showing its real name and nickname, and routes taps on the row's
	 * layout to applyToClass.
	 */
	class ClassSearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		ArrayList<InputWordShowClassClass> items ;
		Button button;
		Timer timer;

		public ClassSearchAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			items = new ArrayList<InputWordShowClassClass>();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		/**
		 * Copies the given list, so the adapter does not share storage with the activity's classes
		 * list.
		 */
		public void setData(ArrayList<InputWordShowClassClass> items){
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as its id, so ids are not stable across reloads.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			final InputWordShowClassClass classItem = (InputWordShowClassClass) items.get(arg0);
			final ViewHolder holder;

			// A recycled row reuses the view references stored in its tag, which avoids repeated
			// findViewById calls.
			if(arg1 == null){
				holder = new ViewHolder();
				arg1 = inflater.inflate(R.layout.item_select_baby_class, arg2, false);

				holder.schoolText = (TextView)arg1.findViewById(R.id.select_baby_class_school_TextView);
				holder.classText = (TextView)arg1.findViewById(R.id.select_baby_class_TextView);
				holder.schoolLayout = (LinearLayout)arg1.findViewById(R.id.select_baby_class_school__LinearLayout);

				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			holder.schoolText.setText(classItem.classrealname);
			holder.classText.setText(classItem.classnickname);

			// The listener is replaced on every bind, so a recycled row applies to the class it
			// currently shows, not the one it was created for.
			holder.schoolLayout.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					applyToClass(classItem.classid);
				}
			});

			return arg1;
		}
	}

	public final class ViewHolder{

		public TextView schoolText;
		public TextView classText;

		public LinearLayout schoolLayout;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// The reload and empty-action ids repeat the search, the close id finishes the activity,
		// and any other id is ignored.
		if (id != R.id.btn_reload && id != R.id.empty_action) {
			if (id == R.id.attention_getword_school) {
				finish();
			}
		} else {
			loadData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected int getTitleResId() {
		// Supplies the title string resource that the base activity asks for.
		return R.string.attention_input_class_baby;
	}
}
