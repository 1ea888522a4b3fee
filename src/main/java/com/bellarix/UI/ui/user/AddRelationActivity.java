/*
 * Lets the user type a custom relation name and hands it back to the calling screen. onCreate
 * reads an optional relation code and name from the launching intent and pre-fills the text field.
 * The confirm button returns the same code with the trimmed text as a RESULT_OK result, while the
 * right title action closes without setting one.
 */
package com.bellarix.UI.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

public class AddRelationActivity extends BaseFragmentActivity implements OnClickListener
{
	private EditText relationInput = null;
	private Button confirmButton = null;

	/**
	 * Default code used when the launching intent carries no iRelation extra; it is passed back
	 * unchanged on confirm.
	 */
	private int relationType = 100;
	private String relationName = "";
	private CommonAlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_add_new_relation);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null)
		{
			relationType = intent.getIntExtra("iRelation", 100);
			relationName = intent.getStringExtra("sRelation");
		}

		relationInput = (EditText) findViewById(R.id.etNewRelation);
		confirmButton = (Button) findViewById(R.id.btConfirm);
		confirmButton.setOnClickListener(this);
		if (relationName != null && relationName.length() > 0)
		{
			relationInput.setText(relationName);
		}
	}

	@Override
	public void onDestroy()
	{

		super.onDestroy();
	}

	public void onEventMainThread(FeedsListEvent event)
	{
	}

	@Override
	protected int getTitleResId()
	{
		return R.string.fill_relation_add;
	}

	@Override
	protected void onRightClick(View v)
	{
		finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btConfirm)
		{
			Bundle b = new Bundle();
			Intent intent = new Intent();
			b.putInt("iRelation", relationType);
			// The text is trimmed but not checked, so an empty field comes back as an empty
			// string.
			b.putString("sRelation", relationInput.getText().toString().trim());
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
