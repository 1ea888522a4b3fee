/*
 * Fetches an invitation code for a user record and lets the user send it by SMS, WeChat or QQ.
 * onCreate chooses the record, finishes when its uid is not positive, and otherwise binds the
 * views, creates the WeChat and Tencent clients and calls fetchRequestCode. The codeReady flag set
 * by that fetch gates onClick: until a code arrives, only the code views respond and they retry
 * the fetch. After a code arrives, the share buttons build messages from the code text shown in
 * requestCodeView and userData.realname. A contact-picker result looks up a contact's number and
 * posts the code to it through UserApi.sendSms.
 */
package com.bellarix.UI.ui.user;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.WebUrls;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.NewhandTasks;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.server.UserApi;
import com.bellarix.UI.server.bean.user.ReqGetrequestcode;
import com.bellarix.UI.server.bean.user.ReqSendsms;
import com.bellarix.UI.server.bean.user.RspGetrequestcode;
import com.bellarix.UI.server.bean.user.RspSendsms;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.bellarix.UI.R;

import org.json.JSONObject;

public class RequestActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Launches the screen with no extras; the screen takes its data from UserService.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, RequestActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_send_request);

		super.onCreate(savedInstanceState);
		userData = UserService.getActiveBaobao();
		// The active record is used only when getQx returns 1 or 2; otherwise the first followed
		// record replaces it.
		if (userData.getQx() != 1 && userData.getQx() != 2) {
			userData = UserService.getFirstFollowedBaobao();
		}

		// With a uid of zero or less the activity finishes before any view is bound or any client
		// is created.
		if (userData.uid <= 0) {
			finish();
		} else {
			requestCodeView = (TextView) findViewById(R.id.tvrequestcode);
			requestCodeView.setOnClickListener(this);
			requestCodeAgainView = (TextView) findViewById(R.id.tvrequestcode_again);
			requestCodeAgainView.setOnClickListener(this);
			smsButton = findViewById(R.id.btSendbysms);
			smsButton.setOnClickListener(this);
			wechatButton = findViewById(R.id.btSendbywechat);
			wechatButton.setOnClickListener(this);
			qqButton = findViewById(R.id.btSendbyqq);
			qqButton.setOnClickListener(this);

			// The same UserService.pendingNickname value is used both to create the WeChat client
			// and to register it.
			wxApi = WXAPIFactory.createWXAPI(this, UserService.pendingNickname, true); // 初始化 微信API
			wxApi.registerApp(UserService.pendingNickname); // 向微信注册应用

			tencent = Tencent.createInstance(UserService.pendingOpenId, getApplicationContext());
			fetchRequestCode();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onEventMainThread(FeedsListEvent event) {
	}

	@Override
	protected void onRightClick(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Share buttons do nothing until a code has been fetched, and the retry views do nothing
		// once one has been fetched.
		if (codeReady) {
			if (v.getId() == R.id.btSendbysms) {
				openSmsApp();
				NewhandTasks.reportTaskProgress(3);
			} else if (v.getId() == R.id.btSendbywechat) {
				shareToWeChat();
				NewhandTasks.reportTaskProgress(3);
			} else if (v.getId() == R.id.btSendbyqq) {
				shareToQQ();
				NewhandTasks.reportTaskProgress(3);
			}
		} else {
			if (v.getId() == R.id.tvrequestcode || v.getId() == R.id.tvrequestcode_again) {
				fetchRequestCode();
			}
		}

	}

	@Override
	protected int getTitleResId() {
		return R.string.send_request;
	}

	private class QqShareListener implements IUiListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object arg0) {

		}

		@Override
		public void onError(UiError arg0) {

		}

		public void handleResult(JSONObject response) {
			onJsonResult(response);
		}

		protected void onJsonResult(JSONObject response) {

		}

	}

	private void shareToWeChat() {

		WXTextObject textObject = new WXTextObject();
		textObject.text = getString(R.string.send_request_sms_context, userData.realname, requestCodeView.getText(),
				getString(R.string.send_request_download_short_url));

		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = getString(R.string.send_request_download_short_url);

		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = webpageObject;
		// The shared card links to the download short URL; its title carries the code, its
		// description carries the user's real name, and its thumbnail is the wxfx drawable.
		mediaMessage.title = getString(R.string.send_request_qq_title, requestCodeView.getText());
		mediaMessage.description = getString(R.string.send_request_qq_context, userData.realname);

		mediaMessage.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.wxfx));

		SendMessageToWX.Req request = new SendMessageToWX.Req();
		// The current time in milliseconds gives each send request its own transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = mediaMessage;
		// WXSceneSession sends the card to a chat conversation, not to the timeline.
		request.scene = SendMessageToWX.Req.WXSceneSession;

		wxApi.sendReq(request);

	}

	private void shareToQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", getString(R.string.send_request_qq_title, requestCodeView.getText()));
		params.putString("summary", getString(R.string.send_request_qq_context, userData.realname));
		params.putString("targetUrl", getString(R.string.send_request_download_short_url));
		// The image URL is formed by appending a string resource to WebUrls.BASE_URL.
		params.putString("imageUrl", WebUrls.BASE_URL + getString(R.string.send_request_logo_url));
		params.putString("appName", getString(R.string.app_name));
		params.putInt("cflag", 2);
		tencent.shareToQQ(this, params, new QqShareListener());
	}

	private void placeholder() {
	}

	private void fetchRequestCode() {
		showProgress(R.string.request_getingcode);
		UserApi.getInvitationCode(new ReqGetrequestcode(userData.getUid()), new ResponseListener() {
			@Override
			public void onResponse(Object response, XltError error) {
				handleRequestCodeResponse((RspGetrequestcode) response, error);
			}

			public void handleRequestCodeResponse(RspGetrequestcode data, XltError error) {
				// Progress is dismissed before either outcome is handled.
				dismissProgress();
				if (error == null) {
					// On success the code is shown, the retry link is hidden and sharing is
					// enabled.
					requestCodeView.setText(data.requestcode);
					requestCodeAgainView.setVisibility(View.INVISIBLE);
					codeReady = true;
				} else {
					Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
					// On failure the failure text replaces the code and the retry link is shown;
					// codeReady is false, so the share buttons are ignored until a retry succeeds.
					requestCodeView.setText(R.string.request_getingcode_fail);
					requestCodeAgainView.setVisibility(View.VISIBLE);
					codeReady = false;
				}
			}
		});
	}

	/**
	 * Request code used by pickContact and matched in onActivityResult.
	 */
	private static final int PICK_CONTACT_REQUEST = 1001;

	private IWXAPI wxApi;

	private Tencent tencent;

	private BaobaoData userData;

	private TextView requestCodeView = null;
	private TextView requestCodeAgainView = null;

	private View smsButton = null;
	private View wechatButton = null;
	private View qqButton = null;

	private boolean codeReady = false;

	private void pickContact() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_PICK);
		i.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(i, PICK_CONTACT_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_CONTACT_REQUEST:
			// result of the contact picker started in pickContact()
			if (resultCode == RESULT_OK && data != null) {
				Uri contactData = data.getData();
				// The last segment of the picked contact's URI is used as the person id for both
				// legacy Contacts queries below.
				String phoneNumberUri = contactData.getLastPathSegment();

				String contactName = "";

				Cursor cursor = getContentResolver().query(Contacts.People.CONTENT_URI,
						new String[] { People._ID, People.NAME, People.NUMBER }, People._ID + " = ?",
						new String[] { phoneNumberUri }, People.NAME);
				// If no row matches, the name stays empty.
				if (cursor.moveToFirst()) {
					contactName = cursor.getString(cursor.getColumnIndex(People.NAME));
				}
				// Phones
				String phoneNumber = "";

				cursor = getContentResolver().query(Contacts.Phones.CONTENT_URI,
						new String[] { Contacts.Phones.PERSON_ID, Contacts.Phones.NUMBER },
						Contacts.Phones.PERSON_ID + " = ?", new String[] { phoneNumberUri }, Contacts.People.NAME);
				// If no phone row matches, phoneNumber stays empty and that empty string is sent.
				if (cursor.moveToFirst()) {
					phoneNumber = cursor.getString(cursor.getColumnIndex(Contacts.Phones.NUMBER));

				}

				// Spaces are stripped, so "138 0013 8000" becomes "13800138000" before it is
				// posted with the code currently shown.
				phoneNumber = phoneNumber.replace(" ", "");
				sendRequestSms(phoneNumber, requestCodeView.getText().toString());
			}
			break;
		default:

		}
	}

	private void openSmsApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body",
				getString(R.string.send_request_sms_context, userData.realname, requestCodeView.getText(),
						getString(R.string.send_request_download_short_url)));
		// The SMS MIME type with ACTION_VIEW opens a messaging app with the invitation text
		// prefilled; nothing is sent until the user sends it there.
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}

	private void sendRequestSms(String num, final String code) {
		showProgress(R.string.send_request_sms);
		UserApi.sendSms(new ReqSendsms(num, code), new ResponseListener() {
			@Override
			public void onResponse(Object response, XltError error) {
				handleSmsResponse((RspSendsms) response, error);
			}

			public void handleSmsResponse(RspSendsms data, XltError error) {
				if (error == null) {
					dismissProgress();
				} else {
					// On failure the message is shown first, and the callback thread then pauses
					// 2000 ms before the progress indicator is dismissed.
					Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dismissProgress();
				}
			}
		});
	}
}
