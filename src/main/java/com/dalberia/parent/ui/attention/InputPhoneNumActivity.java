/*
 * Collects a phone number and hands it to SelectBabyPhoneActivity. Tapping the verify button runs
 * submitPhone, which blocks blank input with a prompt. Otherwise it starts the next screen with
 * the number under the "phonenum" extra. No request is made here, and this screen stays open
 * underneath.
 */
package com.dalberia.parent.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

public class InputPhoneNumActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private EditText phoneEdit = null;
    private Button verifyButton = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_input_phone)	;

        super.onCreate( savedInstanceState );
        phoneEdit = (EditText)findViewById(R.id.input_phone_num_etrequestcode);
        verifyButton   = (Button) findViewById(R.id.input_phone_num_btVerify);
        verifyButton.setOnClickListener(this);
    }

    /**
     * Starts this screen with a plain intent; it needs no extras.
     */
    public static void launch(Context context)
    {
        Intent intent = new Intent(context, InputPhoneNumActivity.class);
        context.startActivity(intent);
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
        if (v.getId() == R.id.input_phone_num_btVerify) {
            submitPhone();
        }
    }


    @Override
    protected int getTitleResId()
    {
        return R.string.attention_input_phone;
    }

     /* 关注 */
    private void submitPhone()
    {
        // Read before the blank check and never trimmed, so surrounding spaces are passed on
        // exactly as typed; trim is used only for the emptiness test.
        String phoneNum = phoneEdit.getText().toString();
        //如果没填写信息 则提醒
        if (phoneEdit.getText().toString().trim().length() == 0)
        {
            // Text that is empty after trimming, e.g. only spaces, stops here with a prompt.
            Toast.makeText(getApplicationContext(), String.format("请输入手机号码"),Toast.LENGTH_LONG).show();
        }
        else{
            // The number goes under the key "phonenum"; this activity is not finished, so Back
            // returns here.
            Intent intent = new Intent(this,SelectBabyPhoneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("phonenum", phoneNum);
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
        //我们在捕获了物理键盘的点击事件之后，为了确定用户是否只点击了一下，我们需要验证当前的点击次数 为0(重复次数为0)
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // Only the first back press (repeat count 0) finishes the screen. The event is then
            // still passed to the superclass.
            onBackClick();
        }
        return super.onKeyDown(keyCode, event);
    }
}
