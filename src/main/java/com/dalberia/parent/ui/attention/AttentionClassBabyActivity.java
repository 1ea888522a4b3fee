/*
 * Shows the babies of one class with their follow state and lets the user send or withdraw a
 * follow request for each. The class comes from the "classid" extra when it is above 0. Otherwise
 * initClassFromRelation gathers the active baby's classes from the stored relation: it loads the
 * only one, opens SelectBabyClassActivity when there are several, or closes the screen when there
 * are none. loadClassBaby fetches the list asynchronously into classes and hands a copy to
 * ClassBabyAdapter, whose row buttons call attentionBaby and cancelAttentionBaby. classId is kept
 * so that the reload and empty actions in onClick repeat the same path.
 */
package com.dalberia.parent.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.bean.user.MapBaobaoRelation;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ImageOptions;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.AttentionBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.AttentionBabySendPackage;
import com.dalberia.parent.server.bean.attention.AttentionClassBaobaoData;
import com.dalberia.parent.server.bean.attention.CancelAttentionBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.CancelAttentionBabySendPackage;
import com.dalberia.parent.server.bean.attention.ClassBabyInfoRecvPackage;
import com.dalberia.parent.server.bean.attention.ClassBabyInfoSendPackage;
import com.dalberia.parent.server.bean.attention.SchoolClassData;
import com.bellarix.UI.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;

public class AttentionClassBabyActivity extends BaseFragmentActivity implements android.view.View.OnClickListener{
	private ListView listView = null;
	private ClassBabyAdapter adapter;
	/**
	 * Shared result list for loadClassBaby; it is cleared on every response, and the adapter
	 * copies from it rather than holding it.
	 */
	ArrayList<AttentionClassBaobaoData> classes = new ArrayList<AttentionClassBaobaoData>();
	private LoadingView loader;
	private LinearLayout listLayout;
	private int classState = 0;//0：没有相关班级，1：有相关班级
	/**
	 * Class whose babies are shown; 0 means no class has been chosen yet, which sends onCreate and
	 * onClick down the relation path instead of loading directly.
	 */
	private int classId = 0;

	/**
	 * Request code for the class picker; onActivityResult only acts on results carrying this code.
	 */
	private static final int REQUEST_CODE_SELECT_CLASS = 3008;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_attention_class_baby);
		super.onCreate(savedInstanceState);
		initViews();
		Intent intent = getIntent();
		if (intent != null) {
			// getIntExtra returns 0 when the extra is missing, which is treated the same as having
			// no class.
			classId = intent.getIntExtra("classid", 0);
		}

		if (classId > 0) {
			loadClassBaby(classId);
		} else {
			initClassFromRelation();
		}
	}

	private void initViews() {
		listLayout = (LinearLayout)findViewById(R.id.layout_list);
		listView = (ListView)findViewById(R.id.Attention_class_baby_list);
		adapter = new ClassBabyAdapter(this);
		listView.setAdapter(adapter);

		View loadingView = findViewById(R.id.Attention_class_baby_loading_container);
		// The activity is passed as the click listener as well as the context, so its onClick
		// handles the btn_reload and empty_action ids.
		loader = new LoadingView(listLayout, loadingView, this, this);
	}

	/**
	 * Builds a flat list of the active baby's classes and then decides how to pick one. Each
	 * relation entry whose uid equals the active baby's uid has every class of every school turned
	 * into one SchoolClassData carrying both school and class fields. For example, a baby in two
	 * schools with one and two classes gives three entries. The two branches differ only in the
	 * source list and in the followed branch skipping null class entries.
	 */
	private void initClassFromRelation(){
		MapBaobaoRelation info = new MapBaobaoRelation();
		info = UserService.getBaobaoRelation();
		ArrayList<SchoolClassData> arr = new ArrayList<SchoolClassData>();
		ArrayList<SchoolClassData> arrNoRepeat = new ArrayList<SchoolClassData>();
		int qx;
		qx = UserService.getActiveBaobao().getQx();
		long uid = UserService.getActiveBaobao().uid;
		Log.d("AttentionClassBaby", String.valueOf(uid));
		//qx 为 1 时取自己创建的宝宝，否则取关注的宝宝
		if(qx == 1){
			for(int i = 0; i<info.myCreate.size(); i++){
				if(uid == info.myCreate.get(i).uid){
					for(int j= 0;j<info.myCreate.get(i).baobaoschooldata.length;j++){
						for(int k= 0;k<info.myCreate.get(i).baobaoschooldata[j].classdata.length;k++){
							SchoolClassData data = new SchoolClassData();
							data.schoolname = info.myCreate.get(i).baobaoschooldata[j].schoolname;
							data.classname = info.myCreate.get(i).baobaoschooldata[j].classdata[k].classname;
							data.schoolid = info.myCreate.get(i).baobaoschooldata[j].schoolid;
							data.classid = info.myCreate.get(i).baobaoschooldata[j].classdata[k].classid;
							arr.add(data);
						}
					}
				}
			}
		}else{
			for(int i = 0; i<info.myFollow.size(); i++){
				if(uid == info.myFollow.get(i).uid){
					for(int j= 0;j<info.myFollow.get(i).baobaoschooldata.length;j++){
						for(int k= 0;k<info.myFollow.get(i).baobaoschooldata[j].classdata.length;k++){
							if(info.myFollow.get(i).baobaoschooldata[j].classdata[k] == null){
								continue;
							}
							SchoolClassData data = new SchoolClassData();
							data.schoolname = info.myFollow.get(i).baobaoschooldata[j].schoolname;
							data.classname = info.myFollow.get(i).baobaoschooldata[j].classdata[k].classname;
							data.schoolid = info.myFollow.get(i).baobaoschooldata[j].schoolid;
							data.classid = info.myFollow.get(i).baobaoschooldata[j].classdata[k].classid;
							arr.add(data);
						}
					}
				}
			}
		}

		if(arr.size() != 0){
			for (SchoolClassData item : arr) {
				// Duplicates are judged by SchoolClassData.equals through contains, keeping the
				// first occurrence and the original order.
				if (!arrNoRepeat.contains(item)){
					arrNoRepeat.add(item);
				}
			}
		}else{
			// With no class there is nothing to show, so the screen warns and closes; return keeps
			// the selection logic below from running on an empty list.
			classState = 0;
			Toast.makeText(this, String.format("该宝宝还没有加入任何班级，请先加入班级"), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		classState = 1;
		//有多个班级时，跳转到选择班级界面
		if(arrNoRepeat.size() >= 2){
			// The chosen class comes back through onActivityResult, which stores it in classId and
			// loads it.
			Intent intent = new Intent(this, SelectBabyClassActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SELECT_CLASS);
		}
		else if(arrNoRepeat.size() == 1){
			// A single class skips the picker; storing its id lets later reloads call
			// loadClassBaby directly.
			loadClassBaby(arrNoRepeat.get(0).classid);
			classId = arrNoRepeat.get(0).classid;
		}
	}

	/**
	 * Shows the loading state, requests the babies of the given class and fills the list in the
	 * callback. The callback first switches to content and clears classes. Data without an error
	 * is then copied to the adapter, a null response without an error shows the empty state, and
	 * any error shows the failure state. Because setData copies, clearing classes does not remove
	 * the adapter's earlier rows.
	 */
	public void loadClassBaby(int classId){
		loader.setState(LoadingView.STATE_LOADING);
		ClassBabyInfoSendPackage sendPackage = new ClassBabyInfoSendPackage(classId);
		AttentionApi.getClassBabyInfo(sendPackage, new ResponseListener(){
			@Override
			public void onResponse(Object response, XltError error){
				handleResult((ClassBabyInfoRecvPackage) response, error);
			}
			public void handleResult(ClassBabyInfoRecvPackage response, XltError error){
				loader.setState(LoadingView.STATE_CONTENT);
				classes.clear();
				if(error == null&&response != null){
					classes.addAll(response.arr);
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

	/**
	 * Sends a follow request for one baby; success only shows a toast saying the request awaits
	 * the other side's review, and the list is not reloaded here.
	 */
	public void attentionBaby(int baobao_uid){
		AttentionBabySendPackage pkg = new AttentionBabySendPackage(baobao_uid);
		AttentionApi.attentionBaby(pkg, new ResponseListener() {
			@Override
			public void onResponse(Object response, XltError error) {
				handleAttentionResult((AttentionBabyRecvPackage) response,error);
			}
			public void handleAttentionResult(AttentionBabyRecvPackage response, XltError error){
				if(error == null&&response != null){
					Toast.makeText(AttentionClassBabyActivity.this, 
							String.format("关注宝宝成功，等待对方审核"), Toast.LENGTH_LONG).show();
				}
				else if(error == null){
					// A null response without an error switches the whole screen to the empty
					// state.
					loader.setState(LoadingView.STATE_EMPTY);
				}
			}
		});
	}

	/**
	 * Sends a request to stop following one baby, handled like attentionBaby: a success toast, or
	 * the empty state for a null response without an error.
	 */
	public void cancelAttentionBaby(int baobao_uid){
		CancelAttentionBabySendPackage pkg = new CancelAttentionBabySendPackage(baobao_uid);
		AttentionApi.cancelAttentionBaby(pkg, new ResponseListener(){
			@Override
			public void onResponse(Object response, XltError error){
				handleCancelResult((CancelAttentionBabyRecvPackage) response,error);
			}
			public void handleCancelResult(CancelAttentionBabyRecvPackage response, XltError error){
				if(error == null&&response != null){
					Toast.makeText(AttentionClassBabyActivity.this, 
							String.format("取消关注成功"), Toast.LENGTH_LONG).show();
				}
				else if(error == null){
					loader.setState(LoadingView.STATE_EMPTY);
				}
			}
		});
	}


	/**
	 * Row adapter for the class babies; it keeps its own items list filled by setData, so the
	 * activity's classes list can be cleared without touching displayed rows.
	 */
	class ClassBabyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		ArrayList<AttentionClassBaobaoData> items ;
		Button button;
		Timer timer;

		public ClassBabyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			items = new ArrayList<AttentionClassBaobaoData>();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		/**
		 * Replaces the contents rather than the list reference, then asks the ListView to redraw.
		 */
		public void setData(ArrayList<AttentionClassBaobaoData> items){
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
			return arg0;
		}

		/**
		 * Binds one baby to a row, reusing a recycled row's ViewHolder from its tag so
		 * findViewById runs only on inflation. Visibility follows isattention: 1 shows only the
		 * pass text, while 0 shows the pass button and the refuse text. The refuse button is
		 * hidden in both cases.
		 */
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			final AttentionClassBaobaoData baby = (AttentionClassBaobaoData) items.get(arg0);
			final ViewHolder holder;

			if(arg1 == null){
				holder = new ViewHolder();
				arg1 = inflater.inflate(R.layout.item_attention_class_baby, arg2, false);
				holder.avatar = (CircleImageView)arg1.findViewById(R.id.attention_class_baby_Item_RoundImageView);
				holder.name = (TextView)arg1.findViewById(R.id.attention_class_baby_Item_TextView);
				holder.passButton = (Button)arg1.findViewById(R.id.attention_class_baby_Item_Button_pass);
				holder.refuseButton = (Button)arg1.findViewById(R.id.attention_class_baby_Item_Button_refuse);
				holder.passText = (TextView)arg1.findViewById(R.id.attention_class_baby_pass_Item_TextView);
				holder.refuseText = (TextView)arg1.findViewById(R.id.attention_class_baby_refuse_Item_TextView);

				arg1.setTag(holder);
			}else{
				holder = (ViewHolder) arg1.getTag();
			}
			holder.name.setText(String.valueOf(baby.realname));

			ImageLoader.getInstance().displayImage(baby.avartar, holder.avatar, ImageOptions.avatar);

			//关注已通过，通过按钮隐藏，文本显示
			if(baby.isattention == 1){
				holder.passButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.passText.setVisibility(View.VISIBLE);
				holder.refuseText.setVisibility(View.GONE);
			}
			//关注未通过，拒绝按钮隐藏，文本显示
			if(baby.isattention == 0){
				holder.passButton.setVisibility(View.VISIBLE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.passText.setVisibility(View.GONE);
				holder.refuseText.setVisibility(View.VISIBLE);
			}


			// Listeners are set on every bind, not only on inflation, so a recycled row acts on
			// the baby it currently shows.
			holder.passButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					attentionBaby(baby.baobaouid);
				}
			});
			holder.refuseButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelAttentionBaby(baby.baobaouid);
				}
			});

			return arg1;
		}
	}

	/**
	 * Holds the six views of one row; an instance is stored as the row's tag.
	 */
	public final class ViewHolder{

		public CircleImageView avatar;
		public TextView name;
		public Button passButton;
		public Button refuseButton;
		public TextView passText;
		public TextView refuseText;
	}

	/**
	 * Reload and empty actions retry with the stored classId when one is known, otherwise they
	 * rebuild the class list from the relation.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			if (classId > 0) {
				loadClassBaby(classId);
			} else {
				initClassFromRelation();
			}
		}
	}

	/**
	 * Handles only results of the class picker. With RESULT_OK and data, the picked "classid" (0
	 * if absent) becomes the current class and is loaded. On cancel the screen is closed only when
	 * the result carries an Intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_CLASS) {
			if (data != null) {
				classId = data.getIntExtra("classid", 0);
				loadClassBaby(classId);
			}
		} else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_CODE_SELECT_CLASS) {
			//取消选择班级时关闭界面
			if (data != null) {
				finish();
			}


		}
	}
	@Override
	protected int getTitleResId() {
		return R.string.attention_input_class_baby;
	}
}
