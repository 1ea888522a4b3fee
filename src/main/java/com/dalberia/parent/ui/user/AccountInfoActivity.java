/*
 * Shows which sign-in accounts (phone number, WeChat, QQ) are bound to the logged-in user and lets
 * the user bind, unbind or change them. initViews reads the bind flags from UserService's login
 * response and redraws each row, and each successful bind, unbind or phone change ends by calling
 * it again so the rows match the current flags. Tapping the phone row opens BindPhoneActivity for
 * a result, and the password row needs a bound phone. The WeChat and QQ rows either confirm and
 * call cancelBind, or run an authorization through WxAuthHelper and then call bindWechat or
 * bindQq. The activity also takes WxAuthEvent from the default EventBus between onCreate and
 * onDestroy and turns a successful event into a JSON body for bindWechat.
 */
package com.dalberia.parent.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.DeviceInfo;
import com.seldevan.base.util.ToastHelper;
import com.google.gson.JsonObject;
import com.bellarix.UI.R;
import com.bellarix.UI.event.WxAuthEvent;
import com.bellarix.UI.ui.user.ChangePasswordActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.wxapi.WxAuthHelper;

import de.greenrobot.event.EventBus;

public class AccountInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Starts this screen with a bare intent; nothing is read from the intent afterwards, so
     * callers need only a Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AccountInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.account_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before the base class's onCreate runs, and initViews comes after
        // it, so every findViewById below resolves against activity_account_info.
        setContentView(R.layout.activity_account_info);

        super.onCreate(savedInstanceState);
        // Registration pairs with the unregister in onDestroy; without it onEventMainThread would
        // never receive WxAuthEvent.
        EventBus.getDefault().register(this);
        initViews();
    }

    private LinearLayout phoneNumberLayout;
    private LinearLayout passwordLayout;
    private LinearLayout wxLayout;
    private LinearLayout qqLayout;

    private TextView phoneNumberText;
    private TextView passwordText;
    private TextView wxText;
    private TextView qqText;

    private static final int BIND_STATUS_BOUND = 1;
    private static final int BIND_STATUS_OTHER = 2;

    /**
     * Matched in onActivityResult to recognise the return from BindPhoneActivity.
     */
    private static final int REQUEST_CODE_BIND_PHONE = 107;

    /**
     * Looks up the row views and paints each status text from the cached login response. A flag
     * equal to 1 shows the bound string in the main text colour, and any other value shows the
     * unbound string in the secondary colour. It runs again after every change, so it must give
     * the same result when repeated; setting the same click listener again is harmless.
     */
    private void initViews() {
        phoneNumberLayout = (LinearLayout)findViewById(R.id.layout_phonenumber);
        passwordLayout = (LinearLayout)findViewById(R.id.layout_password);
        wxLayout = (LinearLayout)findViewById(R.id.layout_wx);
        qqLayout = (LinearLayout)findViewById(R.id.layout_qq);

        phoneNumberText = (TextView)findViewById(R.id.tv_phonenumber);
        passwordText = (TextView)findViewById(R.id.tv_password);
        wxText = (TextView)findViewById(R.id.tv_wx);

        if(1 == UserService.getLoginResponse().wxbind) {
            wxText.setText(R.string.account_has_binding);
            wxText.setTextColor(getResources().getColor(R.color.text_main));
        } else {
            wxText.setText(R.string.account_hasnot_binding);
            wxText.setTextColor(getResources().getColor(R.color.text_sub));
        }

        qqText = (TextView)findViewById(R.id.tv_qq);
        if(1 == UserService.getLoginResponse().qqbind) {
            qqText.setText(R.string.account_has_binding);
            qqText.setTextColor(getResources().getColor(R.color.text_main));
        } else {
            qqText.setText(R.string.account_hasnot_binding);
            qqText.setTextColor(getResources().getColor(R.color.text_sub));
        }

        TextView tvTelPhoneNumber = (TextView) findViewById(R.id.tv_phone);

        if(1 == UserService.getLoginResponse().phone_bind) {
            // A bound phone row shows the bound label, a space, then the stored username, so the
            // user sees which number is attached.
            phoneNumberText.setText(getResources().getText(R.string.account_has_binding) + " " +UserService.getUserInfo().getUsername());
            phoneNumberText.setTextColor(getResources().getColor(R.color.text_main));
        } else {
            phoneNumberText.setText(R.string.account_hasnot_binding);
            phoneNumberText.setTextColor(getResources().getColor(R.color.text_sub));
        }

        phoneNumberLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
    }


    /**
     * Only the phone-binding request is handled. On RESULT_OK the phone flag is set to 1 and the
     * login response is saved before the redraw, so later reads of getLoginResponse see the
     * change. A cancelled result leaves everything as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_BIND_PHONE:
                if(resultCode == RESULT_OK) {
                    UserService.loginResponse.phone_bind = 1;
                    UserService.saveLoginResponse(UserService.loginResponse);
                    initViews();
                }
                break;
        }
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped row's id; each branch either opens another screen or starts an
        // asynchronous server call whose callback redraws the rows.
        int id = view.getId();

        if(id == R.id.layout_phonenumber) {
            Intent intent = new Intent(AccountInfoActivity.this, BindPhoneActivity.class);
            // The "Other" extra makes BindPhoneActivity change the bound mobile instead of logging
            // in, and hides its action-bar text.
            intent.putExtra("BindanOther","Other");
            startActivityForResult(intent, REQUEST_CODE_BIND_PHONE);
        } else if(id == R.id.layout_password) {
            // Changing the password is offered only with a bound phone; otherwise a long toast
            // asks the user to bind one first.
            if(1 == UserService.getLoginResponse().phone_bind) {
                Intent intent = new Intent(AccountInfoActivity.this, ChangePasswordActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.account_please_bind_phonenumber), Toast.LENGTH_LONG).show();
            }

        } else if(id == R.id.layout_wx) {
            if(1 == UserService.getLoginResponse().wxbind) {
                // With WeChat already bound, the tap first asks for confirmation, and only the
                // positive button calls cancelBind, here with 1; the QQ row passes 2.
                final CommonAlertDialog dialog = new CommonAlertDialog(this);
                dialog.setTitle("提示");
                dialog.setMessage("解除微信绑定后，你将不能用微信登录宝宝圈了");
                dialog.setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("解除绑定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The progress indicator goes up before the request and is dismissed on
                        // both outcomes, so it does not stay on screen after a response.
                        showProgress(R.string.account_unbinding);
                        UserService.cancelBind(1, new ResponseListener<String>() {

                            @Override
                            public void onResponse(String response, XltError error) {
                                handleResult(response, error);
                            }

                            public void handleResult(String response, XltError error) {
                                if (error == null) {
                                    dismissProgress();
                                    // This callback does not touch wxbind itself; the redraw shows
                                    // whatever the cached login response holds after cancelBind.
                                    initViews();
                                } else {
                                    dismissProgress();
                                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
                dialog.show();
            } else {
                // Without a binding, an authorization is started through WxAuthHelper. A true
                // response goes on to bindWechat, while a failure shows a toast only when the
                // error carries a non-empty message, so a false result with no message stays
                // silent.
                WxAuthHelper.create(this, 11).authorize(new ResponseListener<Boolean>() {

                    @Override
                    public void onResponse(Boolean response, XltError error) {
                        handleResult(response, error);
                    }

                    public void handleResult(Boolean response, XltError error) {
                        if (response) {
                            showProgress(R.string.binding_tel_number_binding);
                            // on success the error object carries the authorization result
                            UserService.bindWechat(error.getMessage(), new ResponseListener<String>() {

                                @Override
                                public void onResponse(String response, XltError error) {
                                    handleResult(response, error);
                                }

                                public void handleResult(String response, XltError error) {
                                    if (error == null) {
                                        dismissProgress();
                                        initViews();
                                    } else {
                                        dismissProgress();
                                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else if (null != error
                                && !TextUtils.isEmpty(error.getMessage())) {
                            Toast tmpToast
                                    = ToastHelper.makeToast(XltbgApplication.getInstance(),
                                    error.getMessage());
                            tmpToast.show();
                        }
                    }
                });
            }
        } else if(id == R.id.layout_qq) {
            // Works like the WeChat branch, but uses cancelBind(2, ...), a WxAuthHelper created
            // with 12, and bindQq in place of bindWechat.
            if(1 == UserService.getLoginResponse().qqbind) {
                final CommonAlertDialog dialog = new CommonAlertDialog(this);
                dialog.setTitle("提示");
                dialog.setMessage("解除QQ绑定后，你将不能用QQ登录宝宝圈了");
                dialog.setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("解除绑定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showProgress(R.string.account_unbinding);
                        UserService.cancelBind(2, new ResponseListener<String>() {

                            @Override
                            public void onResponse(String response, XltError error) {
                                handleResult(response, error);
                            }

                            public void handleResult(String response, XltError error) {
                                if (error == null) {
                                    dismissProgress();
                                    initViews();
                                } else {
                                    dismissProgress();
                                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
                dialog.show();
            } else {
                WxAuthHelper.create(this, 12).authorize(new ResponseListener<Boolean>() {

                    @Override
                    public void onResponse(Boolean response, XltError error) {
                        handleResult(response, error);
                    }

                    public void handleResult(Boolean response, XltError error) {
                        if (response) {
                            showProgress(R.string.binding_tel_number_binding);
                            // As on the WeChat path, the value sent to the server is taken from
                            // error.getMessage() of a successful authorization.
                            UserService.bindQq(error.getMessage(), new ResponseListener<String>() {

                                @Override
                                public void onResponse(String response, XltError error) {
                                    handleResult(response, error);
                                }

                                public void handleResult(String response, XltError error) {
                                    if (error == null) {
                                        dismissProgress();
                                        initViews();
                                    } else {
                                        dismissProgress();
                                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else if (null != error
                                && !TextUtils.isEmpty(error.getMessage())) {
                            Toast tmpToast
                                    = ToastHelper.makeToast(XltbgApplication.getInstance(),
                                    error.getMessage());
                            tmpToast.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * EventBus calls this on the main thread when a WxAuthEvent is posted. On success it builds a
     * JSON body from the event's openid, nickname, avatar URL and access token plus app and device
     * details, and sends it to bindWechat. On failure it shows a toast with the event's error text
     * when that text is non-empty.
     */
    public void onEventMainThread(WxAuthEvent event) {
        if (null != event) {
            if (event.success) {
                JsonObject body = new JsonObject();
                body.addProperty("authtype", 1);
                body.addProperty("openid", event.openId);
                body.addProperty("nickname", event.nickname);
                body.addProperty("avartarurl", event.avatarUrl);
                body.addProperty("access_token", event.accessToken);
                // Filled from the current user's username, the same value the phone row displays.
                body.addProperty("mobile",   UserService.getUserInfo().username);
                body.addProperty("appver", DeviceInfo.getAppVersion());
                body.addProperty("ostype", "android");
                body.addProperty("osver", Build.VERSION.RELEASE);
                body.addProperty("phonetype", Build.MODEL);
                body.addProperty("appid", UserService.pendingRealname);
                // The app name is the label loaded through the package manager, turned into a
                // String so the JSON holds plain text.
                body.addProperty("appname", XltbgApplication.getInstance().getApplicationInfo().loadLabel(XltbgApplication.getInstance().getPackageManager()).toString());
                body.addProperty("token", AppPreferences.getInstance().getToken(XltbgApplication.getInstance()));
                body.addProperty("network", DeviceInfo.getNetworkType());
                body.addProperty("appsource", DeviceInfo.getAppSource());




                showProgress(R.string.binding_tel_number_binding);
                UserService.bindWechat(body.toString(), new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response, XltError error) {
                        handleResult(response, error);
                    }

                    public void handleResult(String response, XltError error) {
                        if (error == null) {
                            dismissProgress();
                            // This path sets wxbind to 1 and saves the login response before the
                            // redraw, unlike the bindWechat callback in onClick, so the WeChat row
                            // switches to the bound label here.
                            UserService.loginResponse.wxbind = 1;
                            UserService.saveLoginResponse(UserService.loginResponse);
                            initViews();
                        } else {
                            dismissProgress();
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (null != event.errorMsg
                    && !TextUtils.isEmpty(event.errorMsg)) {
                Toast tmpToast
                        = ToastHelper.makeToast(XltbgApplication.getInstance(),
                        event.errorMsg);
                tmpToast.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to a finished
        // activity and from keeping a reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
