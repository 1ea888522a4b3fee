/*
 * Collects a phone number for a given baby and forwards both to SelectTeacherClassActivity. The
 * baby id arrives in onCreate as the "baobaouid" long extra and is held until submitPhone copies
 * it into the next screen's extras, together with the typed phone text. Blank input only shows a
 * prompt.
 */
package com.dalberia.parent.ui.attention;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

public class InputTeacherPhoneNumActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private EditText phoneEdit = null;
    private Button verifyButton = null;
    /**
     * Baby uid from the launching intent. It stays 0 when the screen starts without extras, and
     * Bundle.getLong also yields 0 when the key is absent.
     */
    private long baobaoUid;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_input_teacher_phone)	;
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            baobaoUid = bundle.getLong("baobaouid");
        }

        phoneEdit = (EditText)findViewById(R.id.input_teacher_phone_etrequestcode);
        verifyButton   = (Button) findViewById(R.id.input_teacher_phone_btVerify);
        verifyButton.setOnClickListener(this);
        // The hint is set in code, so it replaces any hint given in the layout.
        phoneEdit.setHint(R.string.attention_input_teacher_phone);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onRightClick(View v)
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.input_teacher_phone_btVerify) {
            submitPhone();
        }
    }


    @Override
    protected int getTitleResId()
    {
        return R.string.attention_input_phone_class;
    }

    private void submitPhone()
    {
        //如果没填写信息 则提醒
        if (phoneEdit.getText().toString().trim().length() == 0)
        {
            // Text that is empty after trimming, e.g. only spaces, stops here and nothing is
            // started.
            Toast.makeText(getApplicationContext(), String.format("请输入手机号码"),Toast.LENGTH_LONG).show();
        }
        else{
            // Passed on untrimmed; the trim above only decides whether the field counts as empty.
            String phoneNum = phoneEdit.getText().toString();
            Intent intent = new Intent(this,SelectTeacherClassActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("phonenum", phoneNum);
            // The uid is forwarded unchanged, including 0 when none was supplied.
            bundle.putLong("baobaouid", baobaoUid);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onBackClick() {

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press (repeat count 0) finishes the screen. The event is then still
        // passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            onBackClick();
        }
        return super.onKeyDown(keyCode, event);
    }
}
