/*
 * Lists the gifts attached to one Feeds object passed as a Parcelable extra. It reuses the adapter
 * from GiftListReceiveDetailActivity, with this activity as the adapter's click listener. Taps on
 * a user logo or name open that user's profile.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.bellarix.UI.R;

/**
 * 一条动态收到的礼物列表
 */
public class GiftListInFeedsActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String EXTRA_FEEDS = "key_feeds";

	public static void start(Context context, Feeds feeds) {
		// A null feed starts nothing.
		if (feeds != null) {
			Intent intent = new Intent(context, GiftListInFeedsActivity.class);
			intent.putExtra(EXTRA_FEEDS, feeds);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gift_receive_detail);
		super.onCreate(savedInstanceState);

		Feeds feeds = getIntent().getParcelableExtra(EXTRA_FEEDS);
		// Without the extra there is nothing to show, so the activity closes at once and skips the
		// rest of the setup.
		if (feeds == null) {
			finish();
			return;
		}

		ListView listView = (ListView) findViewById(R.id.gift_list);
		GiftListReceiveDetailActivity.ReceiveDetailAdapter adapter = new GiftListReceiveDetailActivity.ReceiveDetailAdapter(this, this);
		listView.setAdapter(adapter);
		// With no giftdata the adapter stays empty.
		if (feeds.giftdata != null) {
			adapter.setData(feeds.giftdata);
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.gift_recive_record;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tag check guards the cast: only a Long tag is taken as the user id.
		if ((id == R.id.user_logo || id == R.id.user_name) && v.getTag() instanceof Long) {
			ShowPersonalInfoActivity.start(this, (Long) v.getTag());
		}
	}
}
