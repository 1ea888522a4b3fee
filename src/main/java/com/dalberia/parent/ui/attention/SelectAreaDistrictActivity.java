/*
 * Lists the districts of one city and returns the tapped one to the caller. onCreate reads the
 * city id from the "city" extra, sets up DistrictAreaAdapter and a LoadingView, and calls
 * loadDistricts, which queries AttentionApi.getAllAreaList with that id. Tapping a row puts its
 * name and id into a result under selectedAreaName and selectedAreaId, sets RESULT_OK and
 * finishes. SelectAreaCityActivity reads those same keys in its onActivityResult.
 */
package com.dalberia.parent.ui.attention;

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
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ToastHelper;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.AllEreaListRecvPackage;
import com.dalberia.parent.server.bean.attention.AllEreaListSendPackage;
import com.dalberia.parent.server.bean.attention.District;
import com.bellarix.UI.R;

import java.util.ArrayList;

public class SelectAreaDistrictActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    ListView listView = null;
    private LoadingView loader;
    DistrictAreaAdapter adapter;
    /**
     * Set from the last non-empty response and null before it; onItemClick reads rows from it by
     * position.
     */
    public ArrayList<District> districts;
    int cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_select_area);
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        // The caller must send extras; a missing "city" key yields 0, and that 0 is then sent in
        // the request.
        cityId = data.getInt("city");
        listView = (ListView) findViewById(R.id.select_area_listView);
        adapter = new DistrictAreaAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        View loadingContainer = findViewById(R.id.request_manage_loading_container);
        this.loader = new LoadingView(listView, loadingContainer, this, this);
        loadDistricts();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the retry button and the empty-state action repeat the same request.
        if (id == R.id.btn_reload || id == R.id.empty_action) {
        	loadDistricts();
        } 
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, final View view,final int position,long id) {
    	// Position lines up with the adapter, because both lists were filled from the same
    	// response.
    	String districtName = districts.get(position).name;
    	int districtId = districts.get(position).id;
    	
        Intent i = new Intent();
        i.putExtra("selectedAreaName", districtName);
        i.putExtra("selectedAreaId", districtId);
        // The result holds only the district; the caller adds the city it remembered.
        setResult(RESULT_OK, i);
        finish();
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

    public final class DistrictAreaHolder {
        public TextView nameView;
    }

    class DistrictAreaAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * The adapter's own copy of the rows, filled by setItems and separate from the activity
         * field of the same name.
         */
        ArrayList<District> districts;

        public DistrictAreaAdapter(Context ctx) {
            this.inflater = LayoutInflater.from(ctx);
            districts = new ArrayList<District>();
        }

        @Override
        public int getCount() {
            return districts == null ? 0 : districts.size();
        }

        /**
         * Replaces the contents instead of the reference, so the list the ListView reads keeps the
         * same identity. A null argument would throw in addAll.
         */
        public void setItems(ArrayList<District> area) {
			this.districts.clear();
			this.districts.addAll(area);
			notifyDataSetChanged();
		}

		/**
		 * Returns the boxed position, not the District.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled row and its tagged holder when one is given; a null name is shown as
		 * "null".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final District area = districts.get(position);
			DistrictAreaHolder holder;
			if (convertView == null) {
				holder = new DistrictAreaHolder();
				convertView = inflater.inflate(R.layout.fragment_select_area,
						parent, false);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.select_area_TextView_type);
				convertView.setTag(holder);
			} else {
				holder = (DistrictAreaHolder) convertView.getTag();
			}
			holder.nameView.setText(String.valueOf(area.name));
			return convertView;
		}
	}
    
    public void loadDistricts(){
    	// The send package is built from the city id, the same way the city screen builds it from
    	// the province id.
    	AllEreaListSendPackage send = new AllEreaListSendPackage(cityId);
    	AttentionApi.getAllAreaList(send, new ResponseListener() {
    		public void onResponse(Object object, XltError error) {
    			AllEreaListRecvPackage result = (AllEreaListRecvPackage) object;
    			// Content is shown first; a successful reply with an empty list keeps it and the
    			// current rows, and only shows a toast.
    			loader.setState(LoadingView.STATE_CONTENT);
    			// A null result without an error shows the empty state; any error shows the fail
    			// state.
    			if (error == null && result != null) {
    				if (!result.district.isEmpty()) {
    					districts = result.district;
        				adapter.setItems(result.district);
    				} else {
    					ToastHelper.makeText(XltbgApplication.getInstance(), "您还没有积分兑换明细").show();
    				}
    			} else if(error == null){
    				loader.setState(LoadingView.STATE_EMPTY);
    			}else {
    				loader.setState(LoadingView.STATE_FAIL);
    			}
    		}
    	});
    }
    
}
