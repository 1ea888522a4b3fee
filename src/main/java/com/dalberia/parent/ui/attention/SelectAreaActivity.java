/*
 * Lets the user pick a province from a server list, hands off to SelectAreaCityActivity for city
 * and area, and returns all three levels to its own caller. loadProvinces fetches the list through
 * AttentionApi, drives the LoadingView states and fills both the districts field and the adapter.
 * Tapping a row stores that province's id and name and starts the city picker. Its OK result is
 * copied, with the stored province added, into this screen's result before it finishes.
 */
package com.dalberia.parent.ui.attention;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.AllEreaListRecvPackage;
import com.dalberia.parent.server.bean.attention.AllEreaListSendPackage;
import com.dalberia.parent.server.bean.attention.District;
import com.bellarix.UI.R;

import java.util.ArrayList;

public class SelectAreaActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	public String[] areaNames;
	public ArrayList<District> districts;			
	DistrictAdapter adapter;
	public static int REQUEST_CODE_CITY = 3006;
	/**
	 * Kept from the row tap until the city picker returns, so they can be added to the returned
	 * intent.
	 */
	String selectedProvinceName;
	int selectedProvinceId;
	ListView listView = null;
	
	private LoadingView loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_area);
		super.onCreate(savedInstanceState);
		 
		listView = (ListView)findViewById(R.id.select_area_listView);
		adapter = new DistrictAdapter(this);
		
		listView.setAdapter(adapter);	
		listView.setOnItemClickListener(this);
		
		View view = findViewById(R.id.request_manage_loading_container);
		// The activity is passed as the click listener, which is why onClick handles btn_reload
		// and empty_action by retrying the load.
		loadingView = new LoadingView(listView,view, this,this);
		
		loadProvinces();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			loadProvinces();
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int location, long arg3) {
			// The position indexes the districts field, which holds the same rows, in the same
			// order, that were copied into the adapter.
			selectedProvinceId = districts.get(location).id;
			selectedProvinceName = districts.get(location).name;
			Intent intent = new Intent(SelectAreaActivity.this, SelectAreaCityActivity.class);
			Bundle extras = new Bundle();
			// The extra key is spelled as the city screen reads it and must stay that way.
			extras.putInt("ProviceId", selectedProvinceId);
			intent.putExtras(extras);
			startActivityForResult(intent, REQUEST_CODE_CITY);
		
	}
	
	 
	@Override
	protected int getTitleResId() {
		return R.string.attention_select_area;
	}
	 
	@Override
	protected void onBackClick() {
		finish();
	}
	
	@Override
	protected int getRightImageResId() {
		return 0;
	}
	
	public void loadProvinces() {
		AttentionApi.getAllAreaList(new AllEreaListSendPackage(0), new ResponseListener() {

			@Override
			public void onResponse(Object resp, XltError error) {
				onAreaList((AllEreaListRecvPackage)resp,error);
			}
			public void onAreaList(AllEreaListRecvPackage areaList, XltError error) {
				// Content state is set first and then replaced by the empty state (no list, no
				// error) or the fail state (error). A non-empty list replaces the rows; an empty
				// one keeps the previous rows and only shows a toast.
				loadingView.setState(LoadingView.STATE_CONTENT);
				if (error == null && areaList !=null) {
					if (!areaList.district.isEmpty()) 
					{
						districts = areaList.district;
						adapter.setDistricts(areaList.district);
				 	}		
					else {
						ToastHelper.makeText(XltbgApplication.getContext(), "您还没有积分兑换明细").show();
					}
				} 
				else if(error==null) {
					loadingView.setState(LoadingView.STATE_EMPTY);
				}
					else {
					loadingView.setState(LoadingView.STATE_FAIL);
				}
			}
			
		});
	}
	
	
	/**
	 * Keeps its own list; setDistricts clears it and copies the new rows in, so later changes to
	 * the caller's list do not reach the adapter.
	 */
	class DistrictAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
        ArrayList<District> districts;

        public DistrictAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
            districts=new ArrayList<District>();
        }	
		@Override
		public int getCount() {
			return districts==null ? 0 : districts.size();
		}
		
		public void setDistricts(ArrayList<District> arrayList) {
			districts.clear();
			districts.addAll(arrayList);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the District; callers read districts directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			DistrictViewHolder dvh;
			District district = districts.get(position);
			
			// A new row inflates its layout and stores a holder in the tag; recycled rows reuse
			// the holder and only update the text.
			if (convertView == null) {
				dvh = new DistrictViewHolder();
				convertView = inflater.inflate(R.layout.fragment_select_area, parent, false);
				dvh.nameText = (TextView)convertView.findViewById(R.id.select_area_TextView_type);
				convertView.setTag(dvh);
			} else {
				dvh = (DistrictViewHolder)convertView.getTag();
			}
			dvh.nameText.setText(String.valueOf(district.name));
			
			return convertView;
		}
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards city and area from the child screen, with 0 for any missing id, plus the stored
		// province; a cancel leaves this screen open.
		if(resultCode==Activity.RESULT_OK && requestCode==REQUEST_CODE_CITY && data !=null){
			String cityName = data.getStringExtra("selectedCityName");
			String areaName = data.getStringExtra("selectedAreaName");
			int cityId = data.getIntExtra("selectedCityId", 0);
			int areaId = data.getIntExtra("selectedAreaId", 0);
			
			Intent intent=new Intent();				
			intent.putExtra("selectedCityName", cityName);
			intent.putExtra("selectedCityId", cityId);
			intent.putExtra("selectedAreaName", areaName);
			intent.putExtra("selectedAreaId", areaId);
			intent.putExtra("selectedProviceName",selectedProvinceName);
			intent.putExtra("selectedProviceId",selectedProvinceId);
			setResult(Activity.RESULT_OK,intent);
			
			finish();	
		}
	}

	
	public final class DistrictViewHolder {
		public TextView nameText;
	}
	
}
