/*
 * Lets the user type an invite code, sends it to the server and acts on the status in the reply. A
 * tap on the verify button runs verifyInviteCode, which rejects blank input, shows a progress
 * dialog and calls AttentionApi.verifyInviteCode. The callback then does one of three things: it
 * opens SelectBabyActivity for the class matched by the code, or it opens
 * PerfectAttentionBabyInfoActivity, announces the active baby and finishes, or it shows a message.
 * The code field is the only input, and it is read again inside the callback.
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

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.VerifyInputInvateCodeRecvPackage;
import com.dalberia.parent.server.bean.attention.VerifyInputInvateCodeSendPackage;
import com.bellarix.UI.R;
import com.bellarix.UI.event.ActiveBabyChangedEvent;

import de.greenrobot.event.EventBus;

public class InputInvateCodeActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Read and trimmed before the request, then read again when a status 1 reply arrives, so any
     * edit made while waiting is what goes into the next screen's extras.
     */
    private EditText inviteCodeEdit = null;
    private Button verifyButton = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_input_invate_code)	;

        super.onCreate( savedInstanceState );
        inviteCodeEdit = (EditText)findViewById(R.id.input_invate_code_etrequestcode);
        verifyButton   = (Button) findViewById(R.id.input_invate_code_btVerify);
        verifyButton.setOnClickListener(this);
    }

    /**
     * Starts this screen with a plain intent; it needs no extras.
     */
    public static void launch(Context context)
    {
        Intent intent = new Intent(context, InputInvateCodeActivity.class);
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
        // Only the verify button is wired to this listener, so no other view reaches this check.
        if (v.getId() == R.id.input_invate_code_btVerify) {
            verifyInviteCode();
        }
    }


    @Override
    protected int getTitleResId()
    {
        return R.string.regist_input_request_code;
    }

     /* 关注 */
    private void verifyInviteCode()
    {
        //如果没填写信息 则提醒
        if (inviteCodeEdit.getText().toString().trim().length() == 0)
        {
            // Reached when the text is empty after trimming, e.g. three spaces; nothing is sent to
            // the server.
            Toast.makeText(getApplicationContext(), String.format("请输入邀请码"),Toast.LENGTH_LONG).show();
        }
        else{
            String inviteCode = inviteCodeEdit.getText().toString().trim();
            // The progress dialog stays up until the callback, and both branches of the reply
            // handler dismiss it.
            showProgress(R.string.regist_request_verifying);
            AttentionApi.verifyInviteCode(new VerifyInputInvateCodeSendPackage(inviteCode), new ResponseListener() {
                @Override
                public void onResponse(Object response, XltError error) {
                    onVerifyResponse((VerifyInputInvateCodeRecvPackage) response, error);
                }
                public void onVerifyResponse(VerifyInputInvateCodeRecvPackage coderp, XltError error) {
                    // The progress dialog is dismissed before the status is checked, so every
                    // outcome below runs with the dialog already closed.
                    if (error == null && null != coderp) {
                       dismissProgress();
                        if (coderp.status == 1 && coderp.schooldata != null) {
                            // For status 1, only the first class of the first school is used
                            // (schooldata[0].classdata[0]); any other schools or classes in the
                            // reply are ignored.
                            String classname = coderp.schooldata[0].classdata[0].classname;
                            int classid = coderp.schooldata[0].classdata[0].classid;
                            String inviteCode = inviteCodeEdit.getText().toString().trim();
                            Intent intent = new Intent(getApplicationContext(), SelectBabyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("classname", classname);
                            bundle.putInt("classid", classid);
                            bundle.putString("invatecode", inviteCode);
                            intent.putExtras(bundle);
                            // This screen is not finished here, so Back from SelectBabyActivity
                            // returns to code entry.
                            startActivity(intent);
                        }
                        // For status 0, the screen opens the profile screen and posts
                        // ActiveBabyChangedEvent with the baby UserService now reports as active.
                        // It then sets RESULT_OK for a caller that used startActivityForResult and
                        // closes.
                        if (coderp.status == 0) {
                            PerfectAttentionBabyInfoActivity.launch(InputInvateCodeActivity.this);
                            EventBus.getDefault().post(new ActiveBabyChangedEvent(UserService.getActiveBaobao()));
                            setResult(RESULT_OK);
                            finish();
                        }
                        // Status 3 shows an already-followed message and keeps this screen open;
                        // any other status value only closes the progress dialog.
                        if(coderp.status == 3){
                            Toast.makeText(getApplicationContext(), String.format("该宝宝已经被关注"),Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        dismissProgress();
                        // A null reply with no error closes the progress dialog without any
                        // message.
                        if (error != null) {
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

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

            // Only the first press of the back key (repeat count 0) finishes the screen, while
            // repeats from a held key skip it. The event is still passed to the superclass
            // afterwards.
            onBackClick();
        }
        return super.onKeyDown(keyCode, event);
    }
}
