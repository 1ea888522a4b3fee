/*
 * Shows up to six photo-count and price options passed in by the launching screen and returns the
 * one the user taps as this activity's result. onCreate reads a serialized list of FamilyPhotoData
 * from the "PhotoNumberPrice" extra, fills slot i's views and cached values from entry i, and
 * registers this activity as click listener on each filled row. onClick maps the tapped row id
 * back to its slot and returns that slot's price id, price and photo count with RESULT_OK, then
 * finishes.
 */
package com.bellarix.UI.ui.gift;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.server.bean.gift.FamilyPhotoData;
import com.bellarix.UI.R;

import java.util.List;

public class FamilyPhotoNumberActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	/**
	 * Holds one option row's views together with the values sent back when that row is chosen, so
	 * onClick does not need to re-read the intent.
	 */
	private class PhotoSlot {
		private LinearLayout layout;
		private TextView numberView;
		private TextView priceView;
		private int priceId;
		private double price;
		private int photoNum;
	}

	/**
	 * Fixed at six to match the six row id sets, so the incoming list must hold at most six
	 * entries or the fill loop in onCreate indexes past the end.
	 */
	PhotoSlot[] slots = new PhotoSlot[6];
	private Drawable selectedDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The findViewById lookups below only find these rows once this layout has been set.
		setContentView(R.layout.activity_family_photo_select);
		super.onCreate(savedInstanceState);
        // Every slot is created before the lookups, because the lines below assign into its
        // fields.
        for (int i=0;i<6;i++)
        	slots[i] = new PhotoSlot();
		selectedDrawable = getApplicationContext().getResources().getDrawable(
				R.drawable.family_test_select);
		slots[0].layout = (LinearLayout) findViewById(R.id.family_LinearLayout_photo_select1);
		slots[1].layout = (LinearLayout) findViewById(R.id.family_LinearLayout_photo_select2);
		slots[2].layout = (LinearLayout) findViewById(R.id.family_LinearLayout_photo_select3);
		slots[3].layout = (LinearLayout) findViewById(R.id.family_LinearLayout_photo_select4);
		slots[4].layout = (LinearLayout) findViewById(R.id.family_LinearLayout_photo_select5);
		slots[5].layout = (LinearLayout) findViewById(R.id.family_LinearLayout_photo_select6);
		slots[0].numberView = (TextView) findViewById(R.id.family_TextView_photo_number1);
		slots[1].numberView = (TextView) findViewById(R.id.family_TextView_photo_number2);
		slots[2].numberView = (TextView) findViewById(R.id.family_TextView_photo_number3);
		slots[3].numberView = (TextView) findViewById(R.id.family_TextView_photo_number4);
		slots[4].numberView = (TextView) findViewById(R.id.family_TextView_photo_number5);
		slots[5].numberView = (TextView) findViewById(R.id.family_TextView_photo_number6);
		slots[0].priceView = (TextView) findViewById(R.id.family_TextView_photo_price1);
		slots[1].priceView = (TextView) findViewById(R.id.family_TextView_photo_price2);
		slots[2].priceView = (TextView) findViewById(R.id.family_TextView_photo_price3);
		slots[3].priceView = (TextView) findViewById(R.id.family_TextView_photo_price4);
		slots[4].priceView = (TextView) findViewById(R.id.family_TextView_photo_price5);
		slots[5].priceView = (TextView) findViewById(R.id.family_TextView_photo_price6);
		// The caller must supply this extra, because a missing list is null and the size() call
		// below would throw.
		List<FamilyPhotoData> numberPricePairs = (List<FamilyPhotoData>) this
				.getIntent().getSerializableExtra("PhotoNumberPrice");
		// For a two-entry list, for example photonum 10 at price 19.9, slots 0 and 1 show "10张"
		// and "19.9元". Only those rows are made visible and clickable.
		for (int i = 0; i < numberPricePairs.size(); ++i) {
			slots[i].layout.setVisibility(View.VISIBLE);
			slots[i].numberView.setText(String.valueOf(numberPricePairs.get(i).photonum)+"张");
			slots[i].priceView.setText(String.valueOf(numberPricePairs.get(i).price)+"元");
			slots[i].priceId = numberPricePairs.get(i).priceid;
			slots[i].price = numberPricePairs.get(i).price;
			slots[i].photoNum = numberPricePairs.get(i).photonum;
			slots[i].layout.setOnClickListener(this);
		}
	}

	/**
	 * Each branch writes the same three extra keys, which the caller reads back from the result
	 * intent. A click whose id matches no row sets no result and leaves the activity open.
	 */
	public void onClick(View v) {

		Intent intent = new Intent();
		// The branches differ only in the slot index, and row id N maps to slots[N-1].
		if (v.getId() == R.id.family_LinearLayout_photo_select1) {
			intent.putExtra("priceid", slots[0].priceId);
			intent.putExtra("price", slots[0].price);
			intent.putExtra("photonum", slots[0].photoNum);
			this.setResult(RESULT_OK, intent);
			this.finish();
		} else if (v.getId() == R.id.family_LinearLayout_photo_select2) {
			intent.putExtra("priceid", slots[1].priceId);
			intent.putExtra("price", slots[1].price);
			intent.putExtra("photonum", slots[1].photoNum);
			this.setResult(RESULT_OK, intent);
			this.finish();
		} else if (v.getId() == R.id.family_LinearLayout_photo_select3) {
			intent.putExtra("priceid", slots[2].priceId);
			intent.putExtra("price", slots[2].price);
			intent.putExtra("photonum", slots[2].photoNum);
			this.setResult(RESULT_OK, intent);
			this.finish();
		} else if (v.getId() == R.id.family_LinearLayout_photo_select4) {
			intent.putExtra("priceid", slots[3].priceId);
			intent.putExtra("price", slots[3].price);
			intent.putExtra("photonum", slots[3].photoNum);
			this.setResult(RESULT_OK, intent);
			this.finish();
		} else if (v.getId() == R.id.family_LinearLayout_photo_select5) {
			intent.putExtra("priceid", slots[4].priceId);
			intent.putExtra("price", slots[4].price);
			intent.putExtra("photonum", slots[4].photoNum);
			this.setResult(RESULT_OK, intent);
			this.finish();
		} else if (v.getId() == R.id.family_LinearLayout_photo_select6) {
			intent.putExtra("priceid", slots[5].priceId);
			intent.putExtra("price", slots[5].price);
			intent.putExtra("photonum", slots[5].photoNum);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}
}
