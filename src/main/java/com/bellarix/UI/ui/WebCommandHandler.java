/*
 * Turns commands sent from a web page through the bridge into native actions. The command name is
 * matched in one if-else chain. Most commands read their parameters from obj, but cmd_czslist
 * parses the raw content string instead. Depending on the command it starts a screen, shows a
 * toast or dialog, posts an event, closes the current activity or passes share data to the
 * callback. The only state it uses is the context and callback it inherits.
 */
package com.bellarix.UI.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.ui.JsBridge;
import com.seldevan.base.util.DialogHelper;
import com.seldevan.base.util.ToastHelper;
import com.google.gson.reflect.TypeToken;
import com.bellarix.UI.event.ResultEvent;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.server.bean.gift.BookIntro;
import com.bellarix.UI.server.bean.mine.CustomMessageData;
import com.bellarix.UI.server.bean.mine.GenerateEBookData;
import com.bellarix.UI.ui.feeds.FeedsPostActivity;
import com.bellarix.UI.ui.feeds.SocialActivity;
import com.bellarix.UI.ui.feeds.TeacherPostToActivity;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.gift.BookIntrDialog;
import com.bellarix.UI.ui.gift.BuyCzsAliWxActivity;
import com.bellarix.UI.ui.gift.HelpActivity;
import com.bellarix.UI.ui.mine.PreviewEBookWebActivity;
import com.bellarix.UI.ui.office.RequestforLeaveActivity;
import com.bellarix.UI.ui.office.ShowRequestforLeaveActivity;
import com.bellarix.UI.ui.operation.project.FutureActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The context and callback used below are fields inherited from JsBridge.
 */
public class WebCommandHandler extends JsBridge {


	public WebCommandHandler(Context context) {
		super(context);
	}

	/**
	 * The cmd is matched exactly and case-sensitively, and only the first matching branch runs; an
	 * unrecognised cmd does nothing.
	 */
	@Override
	public void handleAction(String cmd, String content, JSONObject obj) {
		// This is a single-copy purchase: number is fixed at 1, priceAll equals price (a price of
		// 9.9 gives 9.9 for both), dynamictype is empty and the school and class ids are 0. It
		// opens the same payment screen as cmd_teacherOrder.
		if (cmd.equals("cmd_buyczs")) {
			String bookCode = obj.optString("bookcode", "");
			double price = obj.optDouble("price", 0);
			// Without a bookcode nothing is started.
			if (!TextUtils.isEmpty(bookCode)) {
				Intent intent = new Intent(context, BuyCzsAliWxActivity.class);
				Bundle bundle = new Bundle();
				// The baobaouid extra is filled with the callback's getVersion value, or 0 when
				// there is no callback.
				bundle.putLong("baobaouid", callback != null ? callback.getVersion() : 0);
				bundle.putString("bookcode", bookCode);
				bundle.putDouble("priceAll", price);
				bundle.putDouble("price", price);
				bundle.putString("dynamictype", "");
				bundle.putInt("number", 1);
				bundle.putInt("schoolid", 0);
				bundle.putInt("classid", 0);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		} else if (cmd.equals("cmd_showczs")) {
			// 此命令不做处理
		} else if (cmd.equals("cmd_callQQ")) {
			String qqNum = obj.optString("qq", "");
			if (!TextUtils.isEmpty(qqNum)) {
				try {
					// The number is spliced into a chat-app URI; if no app handles it,
					// startActivity throws and the catch shows a long toast instead.
					final String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum + "&version=1&src_type=web&web_src=oicqzone.com";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
					// The new-task flag is needed because the launch goes through the application
					// context, not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					XltbgApplication.getContext().startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(XltbgApplication.getContext(), "您还没安装手机QQ，请电话联系4001234567 ", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		} else if (cmd.equals("cmd_more")) {
			Intent intent = new Intent(context, HelpActivity.class);
			context.startActivity(intent);
		} else if (cmd.equals("cmd_openwin")) {
			String url = obj.optString("url", "");
			if (!TextUtils.isEmpty(url)) {
				ActivityWebBrowser.startBrowser(context, url, "");
			}

		} else if (cmd.equals("cmd_czsdesc")) {//显示简介
			try {
				// A TypeToken keeps the list's element type for Gson. A missing czsdesc key,
				// malformed JSON, or a context that is not a FragmentActivity throws; the catch
				// logs it and no dialog is shown.
				ArrayList<BookIntro> listData = VolleyRequests.gson.fromJson(obj.getJSONArray("czsdesc").toString(), new TypeToken<ArrayList<BookIntro>>() {
				}.getType());
				BookIntrDialog dialog = BookIntrDialog.newInstance(listData);
				DialogHelper.showDialog((FragmentActivity) context, dialog, "MainGuideDialog");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (cmd.equals("cmd_czslist")) {
			try {
				// Parsed from the raw content string rather than obj; a parse failure is caught
				// and nothing opens.
				GenerateEBookData eBookData = VolleyRequests.gson.fromJson(content, GenerateEBookData.class);
				PreviewEBookWebActivity.startWithEBook(context, eBookData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (cmd.equals("cmd_adddyna")) {
			// Page types 0 and 2 become post types 0 and 1, and type 1 becomes post type 3. Any
			// other value, including a missing type (-1), does nothing.
			int type = obj.optInt("type", -1);
			if (type == 0 || type == 2) {
				int t = 0;
				if (type == 2)
					t = 1;
				// Parents post for the active child, while other roles go to the teacher screen,
				// which needs the context to be an Activity.
				if (UserService.getRole() == UserInfo.GROUP_PARENT) {
					PostToParam param = new PostToParam(1, UserService.getActiveBaobao(), t);
					FeedsPostActivity.startForPostTo(context, param);
				} else {
					TeacherPostToActivity.start((Activity) context, new PostToParam(t));
				}
			} else if (type == 1) {
				if (UserService.getRole() == UserInfo.GROUP_PARENT) {
					AllPicBrowserActivity.startPicker(context, new PostToParam(1, UserService.getActiveBaobao(), 3));
				} else {
					TeacherPostToActivity.start((Activity) context, new PostToParam(3));
				}

			}

		}else if(cmd.equals("cmd_share")){
			//分享链接
			String url = obj.optString("shareurl", "");
			String title = obj.optString("sharetitle", "");
			String content1 = obj.optString("sharecontent", "");
			// Empty strings are passed through unchanged when share keys are missing.
			SocialActivity.startShare(context,title,content1,url,-1);
		}else if (cmd.equals("cmd_disptip")) {//提示信息
			// Type 0 shows a toast and type 1 an alert dialog; other types, or empty content, show
			// nothing.
			int type = obj.optInt("type", -1);
			String title = obj.optString("title", "");
			String content2 = obj.optString("content", "");
			if (!TextUtils.isEmpty(content2)) {
				if (type == 0) {
					ToastHelper.makeText(context, content2).show();
				} else if (type == 1) {
					// The dialog is final so that the button listener can dismiss it.
					final CommonAlertDialog dialog = new CommonAlertDialog(context);
					dialog.setTitle(title);
					dialog.setMessage(content2);
					dialog.setNegativeButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog != null)
								dialog.dismiss();

						}
					});
					dialog.show();
				}
			}
		}else if(cmd.equals("cmd_teacherOrder")) {  //订单提交接口

			// Unlike cmd_buyczs, the total, count, type and ids all come from the page; optString
			// without a default yields an empty string when the key is missing.
			String bookCode = obj.optString("bookcode", "");      //提交订单代码
			double price = obj.optDouble("price", 0);             //单价
			double total = obj.optDouble("total", 0);           //价格
			int number = obj.optInt("number", 0);             //个数
			String dynamictype = obj.optString("dynamictype");   //动态类型
			int schoolid = obj.optInt("schoolid", 0);         //幼儿园id
			int classid = obj.optInt("classid", 0);           //班级id


			if (!TextUtils.isEmpty(bookCode)) {
				Intent intent = new Intent(context, BuyCzsAliWxActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("baobaouid", callback != null ? callback.getVersion() : 0);
				bundle.putString("bookcode", bookCode);
				bundle.putDouble("price",  price);
				bundle.putDouble("priceAll", total);
				bundle.putString("dynamictype", dynamictype);
				bundle.putInt("number", number);
				bundle.putInt("schoolid",schoolid);
				bundle.putInt("classid", classid);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}else if (cmd.equals("cmd_intoqj")) {
			Intent intent = new Intent(context, RequestforLeaveActivity.class);
			intent.putExtra("from","parent");
			intent.putExtra("classuid", obj.optLong("classuid", 0));
			intent.putExtra("baobaouid", obj.optLong("baobaouid", 0));
			context.startActivity(intent);
			// Posted after the leave screen is launched so that subscribers can refresh their
			// leave-request lists.
			EventBus.getDefault().post(new ResultEvent(true, "刷新请假申请"));

		}else if(cmd.equals("cmd_delqj")){
			((ShowRequestforLeaveActivity)context).deleteLeaveRequest();
		}else if(cmd.equals("cmd_general")) {
			//通用
			int op = obj.optInt("omode", 0);
			String url3 = obj.optString("url", "");
			// An omode of 0 (also the value when it is missing) means no action; any other value
			// is carried out by CustomMessageData together with the url.
			if (op != 0) {
				CustomMessageData messageData = new CustomMessageData();
				messageData.op = op;
				messageData.url = url3;
				messageData.opAction(context);
			}
		} else if (cmd.equals("cmd_closewin")) {
			// The screen is finished only when the context is a FragmentActivity; otherwise the
			// command is ignored.
			if (context instanceof FragmentActivity) {
				((FragmentActivity) context).finish();
			}
		} else if (cmd.equals("cmd_intofuture")) {
			int baobaouid = obj.optInt("baobaouid", 0);
			FutureActivity.start(context, baobaouid);
		} else if (cmd.equals("cmd_dispshare")) {
			String url = obj.optString("shareurl", "");
			String title = obj.optString("sharetitle", "");
			String shareContent = obj.optString("sharecontent", "");
			// Share data goes to the callback only when a callback exists and the url is
			// non-empty; this branch opens no share screen itself.
			if (callback != null && url.length() > 0) {
				callback.onCommand(title, shareContent, url);

			}
		}else if(cmd.equals("cmd_dialup")){//打电话
			String phonenumStr = obj.optString("phonenum", "");
			String phoneStr = "tel:" + phonenumStr;
			Log.d("test",phoneStr);
			// ACTION_DIAL only opens the dialer prefilled with the number, for example phonenum
			// "123" becomes "tel:123", so no call is placed automatically.
			Intent intent = new Intent(Intent.ACTION_DIAL );
			intent.setData(Uri.parse(phoneStr));
			context.startActivity(intent);
		}
	}
}
