/*
 * Lets the user pick one relation from a grid of 26 labeled buttons and returns the choice to the
 * activity that started this screen. onCreate reads an incoming index and label, attaches every
 * button to the single onClick handler, and highlights the button whose number equals the index.
 * Buttons 1 to 25 each toggle their own highlight against the current label, then immediately
 * return that button's number and the resulting label (empty when toggled off) with RESULT_OK and
 * close. Button 26 instead opens AddRelationActivity for a result, and a successful reply from it
 * is forwarded to this screen's caller under the fixed index 100. The fields carry the selection
 * state between onCreate, onClick and onActivityResult.
 */
package com.bellarix.UI.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.R;

/**
 * 选择我的关系
 */
public class SelectRelationActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Request code for the AddRelationActivity launch in onClick; onActivityResult only acts on
	 * replies carrying this same value, so both places must change together.
	 */
	private static final int REQUEST_ADD_RELATION = 1003;
	/**
	 * Buttons bound in onCreate to layout ids bt1 to bt26; button N corresponds to relation index
	 * N in the incoming extra, in the onCreate switch and in the result sent back.
	 */
	private Button relationButton1 = null;
	private Button relationButton2 = null;
	private Button relationButton3 = null;
	private Button relationButton4 = null;
	private Button relationButton5 = null;
	private Button relationButton6 = null;
	private Button relationButton7 = null;
	private Button relationButton8 = null;
	private Button relationButton9 = null;
	private Button relationButton10 = null;
	private Button relationButton11 = null;
	private Button relationButton12 = null;
	private Button relationButton13 = null;
	private Button relationButton14 = null;
	private Button relationButton15 = null;
	private Button relationButton16 = null;
	private Button relationButton17 = null;
	private Button relationButton18 = null;
	private Button relationButton19 = null;
	private Button relationButton20 = null;
	private Button relationButton21 = null;
	private Button relationButton22 = null;
	private Button relationButton23 = null;
	private Button relationButton24 = null;
	private Button relationButton25 = null;
	private Button relationButton26 = null;
	/**
	 * Button from the previous tap. onCreate never sets it, so it stays null until the first tap
	 * in onClick assigns it.
	 */
	private Button lastSelectedButton = null;
	/**
	 * Holds the string resource text of the highlighted button, or empty when nothing is
	 * highlighted; onClick compares against this text to decide between highlighting and clearing.
	 */
	private String selectedRelationLabel = "";// 选择的关系名称
	// 我的亲友关系
	private int selectedRelationIndex = 0;
	/**
	 * Label read from the "sRelation" extra; it is never used for highlighting, only forwarded to
	 * AddRelationActivity and replaced by the label that screen returns.
	 */
	private String initialRelationLabel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, and every findViewById below relies on
		// it containing ids bt1 to bt26; a missing id yields null and the following
		// setOnClickListener call throws.
		setContentView(R.layout.activity_select_relation);
		super.onCreate(savedInstanceState);

		// 得到我的亲戚关系参数
		Intent intent = getIntent();
		// With no launching intent both fields keep their defaults (0 and empty), so the switch
		// below falls to default and no button is highlighted.
		if (intent != null) {

			// Example: a caller that passes iRelation 7 gets button 7 highlighted below; a caller
			// that omits the extra gets 0, which matches no case.
			selectedRelationIndex = intent.getIntExtra(
					"iRelation", 0);
			// getStringExtra returns null when the extra is absent, so this field can hold null
			// and is passed on as null to AddRelationActivity if button 26 is tapped.
			initialRelationLabel = intent
					.getStringExtra("sRelation");
		}

		// 初始化数据
		relationButton1 = (Button) findViewById(R.id.bt1);
		// All 26 buttons share this activity as their listener; onClick tells them apart only by
		// view id.
		relationButton1.setOnClickListener(this);

		relationButton2 = (Button) findViewById(R.id.bt2);
		relationButton2.setOnClickListener(this);

		relationButton3 = (Button) findViewById(R.id.bt3);
		relationButton3.setOnClickListener(this);

		relationButton4 = (Button) findViewById(R.id.bt4);
		relationButton4.setOnClickListener(this);

		relationButton5 = (Button) findViewById(R.id.bt5);
		relationButton5.setOnClickListener(this);

		relationButton6 = (Button) findViewById(R.id.bt6);
		relationButton6.setOnClickListener(this);

		relationButton7 = (Button) findViewById(R.id.bt7);
		relationButton7.setOnClickListener(this);

		relationButton8 = (Button) findViewById(R.id.bt8);
		relationButton8.setOnClickListener(this);

		relationButton9 = (Button) findViewById(R.id.bt9);
		relationButton9.setOnClickListener(this);

		relationButton10 = (Button) findViewById(R.id.bt10);
		relationButton10.setOnClickListener(this);

		relationButton11 = (Button) findViewById(R.id.bt11);
		relationButton11.setOnClickListener(this);

		relationButton12 = (Button) findViewById(R.id.bt12);
		relationButton12.setOnClickListener(this);

		relationButton13 = (Button) findViewById(R.id.bt13);
		relationButton13.setOnClickListener(this);

		relationButton14 = (Button) findViewById(R.id.bt14);
		relationButton14.setOnClickListener(this);

		relationButton15 = (Button) findViewById(R.id.bt15);
		relationButton15.setOnClickListener(this);

		relationButton16 = (Button) findViewById(R.id.bt16);
		relationButton16.setOnClickListener(this);

		relationButton17 = (Button) findViewById(R.id.bt17);
		relationButton17.setOnClickListener(this);

		relationButton18 = (Button) findViewById(R.id.bt18);
		relationButton18.setOnClickListener(this);

		relationButton19 = (Button) findViewById(R.id.bt19);
		relationButton19.setOnClickListener(this);

		relationButton20 = (Button) findViewById(R.id.bt20);
		relationButton20.setOnClickListener(this);

		relationButton21 = (Button) findViewById(R.id.bt21);
		relationButton21.setOnClickListener(this);

		relationButton22 = (Button) findViewById(R.id.bt22);
		relationButton22.setOnClickListener(this);

		relationButton23 = (Button) findViewById(R.id.bt23);
		relationButton23.setOnClickListener(this);

		relationButton24 = (Button) findViewById(R.id.bt24);
		relationButton24.setOnClickListener(this);

		relationButton25 = (Button) findViewById(R.id.bt25);
		relationButton25.setOnClickListener(this);

		relationButton26 = (Button) findViewById(R.id.bt26);
		relationButton26.setOnClickListener(this);

		// 高亮已选择的关系按钮
		switch (selectedRelationIndex) {
		// Each case N paints button N with the yellow background and white text and stores button
		// N's string in selectedRelationLabel, so a later tap on that same button is seen in
		// onClick as a request to clear it. Example: iRelation 4 reaches case 4, highlights button
		// 4 and sets the label to fill_relation_bt4.
		case 1:
			relationButton1
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton1.setTextColor(getResources().getColor(R.color.white));
			// The label is taken from the string resource rather than read off the button, and
			// onClick compares against the same resource, so the two stay consistent as long as
			// each button's resource text is distinct.
			selectedRelationLabel = getString(R.string.fill_relation_bt1);
			break;
		case 2:
			relationButton2
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton2.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt2);
			break;
		case 3:
			relationButton3
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton3.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt3);
			break;
		case 4:
			relationButton4
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton4.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt4);
			break;
		case 5:
			relationButton5
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton5.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt5);
			break;
		case 6:
			relationButton6
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton6.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt6);
			break;
		case 7:
			relationButton7
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton7.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt7);
			break;
		case 8:
			relationButton8
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton8.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt8);
			break;
		case 9:
			relationButton9
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton9.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt9);
			break;
		case 10:
			relationButton10
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton10.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt10);
			break;
		case 11:
			relationButton11
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton11.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt11);
			break;
		case 12:
			relationButton12
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton12.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt12);
			break;
		case 13:
			relationButton13
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton13.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt13);
			break;
		case 14:
			relationButton14
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton14.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt14);
			break;
		case 15:
			relationButton15
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton15.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt15);
			break;
		case 16:
			relationButton16
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton16.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt16);
			break;
		case 17:
			relationButton17
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton17.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt17);
			break;
		case 18:
			relationButton18
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton18.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt18);
			break;
		case 19:
			relationButton19
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton19.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt19);
			break;
		case 20:
			relationButton20
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton20.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt20);
			break;
		case 21:
			relationButton21
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton21.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt21);
			break;
		case 22:
			relationButton22
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton22.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt22);
			break;
		case 23:
			relationButton23
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton23.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt23);
			break;
		case 24:
			relationButton24
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton24.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt24);
			break;
		case 25:
			relationButton25
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton25.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt25);
			break;
		// Button 26 can be highlighted here like the others, but tapping it opens the add screen
		// instead of going through the toggle logic.
		case 26:
			relationButton26
					.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
			relationButton26.setTextColor(getResources().getColor(R.color.white));
			selectedRelationLabel = getString(R.string.fill_relation_bt26);
			break;

		// Index 0, or any value outside 1 to 26, leaves every button in its layout style and
		// selectedRelationLabel empty, so the first tap on any of buttons 1 to 25 highlights
		// rather than clears.
		default:
			break;
		}
	}

	@Override
	protected int getTitleResId() {
		// Supplies the fill_relation_relation string resource id to the base activity through this
		// override.
		return R.string.fill_relation_relation;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onEventMainThread(FeedsListEvent event) {
	}

	/**
	 * Closes without calling setResult; since every other setResult in this class is followed
	 * directly by finish, the caller then receives the Activity default of RESULT_CANCELED with no
	 * data.
	 */
	@Override
	protected void onRightClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {

		// Only one of the id checks below can match, because each button has its own id; finish()
		// does not return, so the remaining checks still run but fall through.
		int id = v.getId();
		// Toggle for button 1. If its label is the current one, the button is cleared and the
		// label emptied; otherwise it is highlighted and its label stored. Either way the result
		// is index 1 with the label as it now stands, and the screen closes. Example: opened with
		// iRelation 1, a tap returns iRelation 1 with an empty sRelation; opened with iRelation 3,
		// a tap returns iRelation 1 with button 1's string.
		if (id == R.id.bt1) {
			// The test compares text, not indexes, so it is selectedRelationLabel that decides the
			// branch; selectedRelationIndex is not consulted here.
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt1))) {
				relationButton1
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton1.setTextColor(getResources().getColor(
						R.color.menu_main));
				// Clearing sets the label to empty, and that empty string is what goes back to the
				// caller as sRelation in this branch.
				selectedRelationLabel = "";
				// On the first tap after onCreate this is still null, so the check keeps the
				// clearing branch from throwing; when set, it is reset to the same white style as
				// the tapped button.
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				// Highlighting does not clear a button highlighted by onCreate; that earlier
				// highlight stays but is not seen because the screen closes right after.
				relationButton1
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton1.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt1);
			}
			// Recorded after either branch, so the next tap's clearing branch, if the screen is
			// still open, resets this button too.
			lastSelectedButton = relationButton1;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			// The index is the button's fixed number, sent even when the label was just cleared;
			// the caller has to check sRelation for emptiness to tell a cleared choice from a made
			// one.
			bundle.putInt("iRelation", 1);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			// RESULT_OK is set on both branches, so clearing a choice is reported as a successful
			// result rather than a cancel.
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle as button 1 with index 2. Example: opened with iRelation 2, a tap finds the
		// label equal to button 2's string, clears it and returns iRelation 2 with an empty
		// sRelation.
		if (id == R.id.bt2) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt2))) {
				relationButton2
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton2.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton2
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton2.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt2);
			}
			lastSelectedButton = relationButton2;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 2);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 3; if opened with iRelation 0, the label is empty, so the tap
		// highlights button 3 and returns iRelation 3 with button 3's string.
		if (id == R.id.bt3) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt3))) {
				relationButton3
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton3.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton3
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton3.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt3);
			}
			lastSelectedButton = relationButton3;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 3);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 4; the index sent is always 4 here, whichever button onCreate
		// highlighted.
		if (id == R.id.bt4) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt4))) {
				relationButton4
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton4.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton4
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton4.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt4);
			}
			lastSelectedButton = relationButton4;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 4);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 5. Example: opened with iRelation 9, the label holds button 9's
		// string, which differs, so button 5 is highlighted and iRelation 5 is returned with
		// button 5's string.
		if (id == R.id.bt5) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt5))) {
				relationButton5
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton5.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton5
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton5.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt5);
			}
			lastSelectedButton = relationButton5;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 5);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 6; the comparison uses fill_relation_bt6, so the branch depends
		// only on whether that text is the current label.
		if (id == R.id.bt6) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt6))) {
				relationButton6
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton6.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton6
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton6.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt6);
			}
			lastSelectedButton = relationButton6;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 6);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 7; a tap here always ends the screen with RESULT_OK.
		if (id == R.id.bt7) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt7))) {
				relationButton7
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton7.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton7
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton7.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt7);
			}
			lastSelectedButton = relationButton7;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 7);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 8; on the clearing branch sRelation goes back empty while
		// iRelation stays 8.
		if (id == R.id.bt8) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt8))) {
				relationButton8
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton8.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton8
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton8.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt8);
			}
			lastSelectedButton = relationButton8;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 8);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}

		// Same toggle with index 9; lastSelectedButton becomes button 9 whichever branch ran.
		if (id == R.id.bt9) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt9))) {
				relationButton9
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton9.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton9
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton9.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt9);
			}
			lastSelectedButton = relationButton9;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 9);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 10; the label compared and stored is fill_relation_bt10.
		if (id == R.id.bt10) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt10))) {
				relationButton10
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton10.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton10
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton10.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt10);
			}
			lastSelectedButton = relationButton10;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 10);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}

		// Same toggle with index 11. Example: opened with iRelation 11, the tap clears the
		// highlight and returns iRelation 11 with an empty sRelation.
		if (id == R.id.bt11) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt11))) {
				relationButton11
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton11.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton11
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton11.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt11);
			}
			lastSelectedButton = relationButton11;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 11);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 12; the button's style is changed before the result is set, then
		// the screen closes.
		if (id == R.id.bt12) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt12))) {
				relationButton12
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton12.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton12
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton12.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt12);
			}
			lastSelectedButton = relationButton12;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 12);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}

		// Same toggle with index 13; if the label is empty, the tap highlights and returns button
		// 13's string.
		if (id == R.id.bt13) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt13))) {
				relationButton13
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton13.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton13
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton13.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt13);
			}
			lastSelectedButton = relationButton13;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 13);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 14; the result bundle always carries both keys, iRelation and
		// sRelation.
		if (id == R.id.bt14) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt14))) {
				relationButton14
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton14.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton14
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton14.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt14);
			}
			lastSelectedButton = relationButton14;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 14);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}

		// Same toggle with index 15; an earlier highlight from onCreate on another button is not
		// reset here.
		if (id == R.id.bt15) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt15))) {
				relationButton15
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton15.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton15
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton15.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt15);
			}
			lastSelectedButton = relationButton15;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 15);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 16; on the clearing branch the previously tapped button, if any,
		// is reset as well.
		if (id == R.id.bt16) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt16))) {
				relationButton16
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton16.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton16
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton16.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt16);
			}
			lastSelectedButton = relationButton16;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 16);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}

		// Same toggle with index 17; the returned index is the literal 17, not
		// selectedRelationIndex.
		if (id == R.id.bt17) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt17))) {
				relationButton17
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton17.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton17
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton17.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt17);
			}
			lastSelectedButton = relationButton17;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 17);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 18. Example: opened with iRelation 0, the tap returns iRelation
		// 18 with button 18's string.
		if (id == R.id.bt18) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt18))) {
				relationButton18
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton18.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton18
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton18.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt18);
			}
			lastSelectedButton = relationButton18;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 18);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 19; the text comparison against fill_relation_bt19 decides the
		// branch.
		if (id == R.id.bt19) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt19))) {
				relationButton19
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton19.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton19
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton19.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt19);
			}
			lastSelectedButton = relationButton19;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 19);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}

		// Same toggle with index 20; both branches end with RESULT_OK and finish.
		if (id == R.id.bt20) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt20))) {
				relationButton20
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton20.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton20
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton20.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt20);
			}
			lastSelectedButton = relationButton20;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 20);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 21; clearing sends an empty sRelation alongside iRelation 21.
		if (id == R.id.bt21) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt21))) {
				relationButton21
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton21.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton21
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton21.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt21);
			}
			lastSelectedButton = relationButton21;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 21);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 22; lastSelectedButton is updated before the result is built.
		if (id == R.id.bt22) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt22))) {
				relationButton22
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton22.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton22
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton22.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt22);
			}
			lastSelectedButton = relationButton22;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 22);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 23; the stored label is fill_relation_bt23 when highlighting.
		if (id == R.id.bt23) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt23))) {
				relationButton23
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton23.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton23
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton23.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt23);
			}
			lastSelectedButton = relationButton23;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 23);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Same toggle with index 24. Example: opened with iRelation 24, the tap clears and returns
		// iRelation 24 with an empty sRelation.
		if (id == R.id.bt24) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt24))) {
				relationButton24
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton24.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton24
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton24.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt24);
			}
			lastSelectedButton = relationButton24;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 24);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Last of the toggling buttons, index 25; button 26 below has its own flow.
		if (id == R.id.bt25) {
			if (selectedRelationLabel.equals(getString(R.string.fill_relation_bt25))) {
				relationButton25
						.setBackgroundResource(R.drawable.cylinder_white_bg);
				relationButton25.setTextColor(getResources().getColor(
						R.color.menu_main));
				selectedRelationLabel = "";
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.cylinder_white_bg);
					lastSelectedButton.setTextColor(getResources().getColor(
							R.color.menu_main));
				}
			} else {
				relationButton25
						.setBackgroundResource(R.drawable.cylinder_yellow_bg_yes);
				relationButton25.setTextColor(getResources().getColor(R.color.white));

				selectedRelationLabel = getString(R.string.fill_relation_bt25);
			}
			lastSelectedButton = relationButton25;

			Bundle bundle = new Bundle();
			Intent intent = new Intent();// 实例化Intent对象
			bundle.putInt("iRelation", 25);
			bundle.putString("sRelation", selectedRelationLabel);

			intent.putExtras(bundle);// 将Bundle对象赋给Intent
			setResult(RESULT_OK, intent);// 返回数据到另一个Activity中
			finish();
		}
		// Button 26 does not toggle or return directly; it opens AddRelationActivity and leaves
		// this screen open until onActivityResult handles the reply.
		if (id == R.id.bt26) {
			// 打开添加关系页面
			Intent addPagerActivity = new Intent(this, AddRelationActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP means that if an AddRelationActivity is already in the task,
			// the activities above it are cleared and that instance is brought forward instead of
			// a new one being stacked.
			addPagerActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Sends the values read in onCreate, or the ones stored by a previous
			// onActivityResult, not anything set by taps on buttons 1 to 25, since those taps
			// close the screen.
			addPagerActivity.putExtra("iRelation",
					selectedRelationIndex);
			addPagerActivity.putExtra("sRelation",
					initialRelationLabel);
			// The reply comes back to onActivityResult tagged with REQUEST_ADD_RELATION (1003).
			startActivityForResult(addPagerActivity, REQUEST_ADD_RELATION);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class sees every reply before the switch filters by request code.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Replies for other request codes, and REQUEST_ADD_RELATION replies without RESULT_OK,
		// leave this screen open with its state unchanged, so the user can still pick a button.
		case REQUEST_ADD_RELATION:
			// 根据上面发送过去的请求吗来区别
			if (resultCode == RESULT_OK) {
				// Reads the extras from the returned Intent; a reply without extras gives a null
				// bundle and is ignored below.
				Bundle bundle = data.getExtras(); // 获得上个界面返回过来的数据,数据是使用Bundle封装的
				if (bundle != null) {
					// Bundle.getInt gives 0 when the key is missing. The stored index is kept on
					// this screen but is not passed on to the caller.
					selectedRelationIndex = bundle.getInt("iRelation");
					
					// Bundle.getString gives null when the key is missing, and that null is then
					// forwarded as sRelation.
					initialRelationLabel = bundle
							.getString("sRelation");
					Bundle myBundle = new Bundle();
					Intent myIntent = new Intent();// 实例化Intent对象
					// The caller receives the fixed value 100 rather than the index returned by
					// AddRelationActivity; 100 lies outside the 1 to 26 range that the toggling
					// buttons send, so a caller can tell this path apart from a button pick.
					myBundle.putInt("iRelation", 100);
					myBundle.putString("sRelation",
							initialRelationLabel);

					myIntent.putExtras(myBundle);// 将Bundle对象赋给Intent
					// RESULT_OK with the label from AddRelationActivity, followed by finish,
					// closes this screen so control goes straight back to the original caller.
					setResult(RESULT_OK, myIntent);// 返回数据到另一个Activity中
					finish();
				}
			}
			break;
		// Other request codes need no handling here beyond the base class call above.
		default:
			break;
		}
	}
}
