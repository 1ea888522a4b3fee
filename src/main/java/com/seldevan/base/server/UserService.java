/*
 * Keeps the signed-in user's session in static state: a cached login response and stored
 * credentials, each read lazily as JSON from AppPreferences through VolleyRequests.gson and
 * written back when it changes. Every login entry point goes through doLogin. doLogin picks a
 * server action from the auth type and posts it. On success it saves the response and credentials,
 * restarts CacheManager and TaskManager for the user's uid, and notifies the single registered
 * LoginCallback. Babies, schools and classes are looked up in, or edited inside, the cached
 * response, and each edit is saved back so the stored JSON matches memory. Many getters read
 * loginResponse directly and do not load it, so init or getLoginResponse must run first.
 */
package com.seldevan.base.server;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.bean.user.Authority;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.ClassData;
import com.seldevan.base.server.bean.user.FeedsMenu;
import com.seldevan.base.server.bean.user.MapBaobaoRelation;
import com.seldevan.base.server.bean.user.ReqLogin;
import com.seldevan.base.server.bean.user.RspListBaby;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.bean.user.SchoolData;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.ToastHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class UserService {
	/**
	 * Only one implementation is held at a time, and setListener replaces it. onLoginFinished
	 * fires from doLogin after success and after non-fatal errors. onForceLogout fires from
	 * setSessionInvalid.
	 */
	public interface LoginCallback {
		/**
		 * 登录结束，成功或失败. 失败时代表用户为未登录状态
		 */
		void onLoginFinished();

		/**
		 * 强制退出
		 */
		void onForceLogout();
	}

	/**
	 * Null until getLoginResponse parses the stored JSON. saveLoginResponse replaces it with a
	 * fresh parse, so references taken before a save point at an object that is no longer cached.
	 */
	public static RspLogin loginResponse = null;
	/**
	 * Null means not yet read. getAuthority never leaves it null after loading, because it falls
	 * back to Authority.EMPTY.
	 */
	private static Authority authority = null;
	// 用户当前选的宝宝
	private static long activeBaobaoId = -1;
	private static LoginCallback listener;

	// 身份
	private static final int ROLE_PARENT = 1; // 家长身份
	private static final int ROLE_TEACHER = 2; // 教师身份

	public static String pendingNickname = "";
	public static String pendingAvatarUrl = "";
	public static String pendingOpenId = "";
	public static String pendingAccessToken = "";
	public static String pendingRealname = "";
	/**
	 * Stays true until a login response arrives. doLogin's callback clears it on success and on
	 * failure alike.
	 */
	public static boolean needsRefresh = true;
	/**
	 * Set when the session must be dropped. Any login response clears it.
	 */
	public static boolean forceLogout = false;

	// 按班级缓存的宝宝列表
	public static SparseArray<RspListBaby> babyListCache;
	public static boolean pendingLogin = false;

	/**
	 * Steps must run in this order. loadActiveBaobao reads loginResponse and getRole, so the
	 * response has to be loaded first. forceLogout is then derived from the stored credentials.
	 * With no stored login, the cache and dispatcher start with UserInfo.EMPTY's uid.
	 */
	public static void init() {
		Log.d("wuxiaoxiang", "UserService init");
		// 读取本地数据
		getLoginResponse();

		// 读取当前宝宝
		loadActiveBaobao();
		getAuthority();

		needsRefresh = true;
		forceLogout = !getAuthority().isLegal();
		CacheManager.refreshCache(XltbgApplication.getContext(), getUserInfo().uid);
		TaskManager.startDispatcher(getUserInfo().uid);
	}

	/**
	 * Example: right after a successful login, needsRefresh is false, uid is above 0 and
	 * forceLogout is false. This returns false unless the stored authority is not legal.
	 */
	public static boolean shouldRefresh() {
		return needsRefresh || getUserInfo().uid <= 0 || isSessionInvalid();
	}

	public static boolean isSessionInvalid() {
		return forceLogout || !getAuthority().isLegal();
	}

	/**
	 * True only for a non-zero auth type whose server response reports isbind 0. getLoginResponse
	 * may read preferences here if nothing is cached.
	 */
	public static boolean needsBind() {
		return getAuthority().authtype != 0
				&& getLoginResponse() != null
				&& getLoginResponse().isbind == 0;
	}

	/**
	 * Unlike setSessionInvalid, this leaves needsRefresh alone, does not notify the listener, and
	 * leaves stored data in place.
	 */
	public static void markLoggedOut() {
		forceLogout = true;
		activeBaobaoId = -1;
	}

	/**
	 * The listener is told to log out even when forced is false. A non-forced call keeps the
	 * active baby selection.
	 */
	public static void setSessionInvalid(boolean forced) {
		needsRefresh = true;
		forceLogout = forced;
		if (forced) {
			activeBaobaoId = -1;
		}
		if (listener != null) {
			listener.onForceLogout();
		}
	}

	public static void setListener(LoginCallback listener) {
		UserService.listener = listener;
	}

	/**
	 * Uses bindOnly false, so doLogin takes the plain login or third-party login branch, never
	 * bind or createuser.
	 */
	public static void loginByPassword(String username, String password,
			ResponseListener<RspLogin> callback) {
		doLogin(false, new Authority(username, password), callback);
	}

	public static void loginByThirdParty(int authtype, String openid,
			String nickname, String avartarurl, String accesstoken,
			ResponseListener<RspLogin> callback) {
		doLogin(false, new Authority(authtype, openid, nickname, avartarurl,
				accesstoken), callback);
	}

	/**
	 * Reuses whatever getAuthority returns, which is Authority.EMPTY when nothing is stored.
	 */
	public static void loginWithCurrentAuthority(
			ResponseListener<RspLogin> callback) {
		doLogin(false, getAuthority(), callback);
	}

	public static void loginByMobile(String mobile, String yzcode,
			ResponseListener<RspLogin> callback) {
		// The mobile number and code are written onto the cached authority object itself, so they
		// stay there even if the request fails.
		Authority a = getAuthority();
		a.mobile = mobile;
		a.yzcode = yzcode;
		doLogin(true, a, callback);
	}

	public static void cancelBind(final int authtype,
			final ResponseListener<String> callback) {

		JsonObject obj = new JsonObject();
		obj.addProperty("authtype", authtype);

		VolleyRequests.postRequest(1,
				"mod=member&ac=cancelbind&cmdcode=96", Object.class,
				new ServerCallbacks.Callback<Object>() {

					@Override
					public void onResult(Object result, XltError error) {
						// Only a successful call changes local state. authtype 1 clears wxbind and
						// 2 clears qqbind. Any other value saves the response unchanged. This
						// expects loginResponse to be loaded.
						if (error == null) {
							// 保存绑定状态
							if (authtype == 1) {
								loginResponse.wxbind = 0;
							} else if (authtype == 2) {
								loginResponse.qqbind = 0;
							}
							saveLoginResponse(loginResponse);
						}

						if (callback != null) {
							// A null result reaches the caller as an empty string, never as null.
							callback.onResponse(result == null ? "" : result
									.toString(), error);
						}
					}
				}, obj.toString());
	}

	/**
	 * The cached login response is not updated here. Callers that need the new number must reload
	 * it.
	 */
	public static void changeBindMobile(final String mobile, String yzm,
			final ResponseListener<String> callback) {
		JsonObject obj = new JsonObject();
		obj.addProperty("mobile", mobile);
		obj.addProperty("yzm", yzm);

		VolleyRequests.postRequest(1,
				"mod=member&ac=modbind&cmdcode=97", Object.class,
				new ServerCallbacks.Callback<Object>() {

					@Override
					public void onResult(Object result, XltError error) {
						if (callback != null) {
							callback.onResponse(result == null ? "" : result
									.toString(), error);
						}

					}
				}, obj.toString());
	}

	/**
	 * userInfo is sent as the raw request body. bindQq posts to the same action, and the two
	 * differ only in which local flag they set.
	 */
	public static void bindWechat(String userInfo,
			final ResponseListener<String> callback) {
		VolleyRequests.postRequest(1,
				"mod=member&ac=bind&cmdcode=79", Object.class,
				new ServerCallbacks.Callback<Object>() {

					@Override
					public void onResult(Object result, XltError error) {
						if (error == null) {
							// 更新绑定状态
							loginResponse.wxbind = 1;
							saveLoginResponse(loginResponse);
						}

						if (callback != null) {
							callback.onResponse(result == null ? "" : result
									.toString(), error);
						}

					}
				}, userInfo);
	}

	public static void bindQq(String userInfo,
			final ResponseListener<String> callback) {
		VolleyRequests.postRequest(1,
				"mod=member&ac=bind&cmdcode=79", Object.class,
				new ServerCallbacks.Callback<Object>() {

					@Override
					public void onResult(Object result, XltError error) {
						if (error == null) {
							// 更新绑定状态
							loginResponse.qqbind = 1;
							saveLoginResponse(loginResponse);
						}

						if (callback != null) {
							callback.onResponse(result == null ? "" : result
									.toString(), error);
						}

					}
				}, userInfo);
	}

	/**
	 * 私有的登陆方法。不要在外面调用
	 */
	private static void doLogin(boolean bindOnly, final Authority auth,
			final ResponseListener<RspLogin> callback) {
		// 判断登陆是普通登陆wap登陆还是qq微信登陆
		String ac = "";
		// Holds the request body. It stays null only on the early-return path, so no request is
		// sent with a null body.
		ReqLogin rsp = null;
		// 普通登陆
		if (auth.authtype == 0) {
			ac = "mod=member&ac=loginv3&cmdcode=82";
			rsp = new ReqLogin(auth.username, auth.passwordEn);
		} else {
			// 第三方登陆
			if (bindOnly) {
				rsp = new ReqLogin(auth.authtype, auth.openid, auth.nickname,
						auth.avartarurl, auth.access_token);
				// 如果有手机号，调用绑定接口，否则创建用户
				if (!TextUtils.isEmpty(auth.mobile)) {
					rsp.mobile = auth.mobile;
					rsp.yzcode = auth.yzcode;
					ac = "mod=member&ac=bind&cmdcode=79";
				} else {
					ac = "mod=member&ac=createuser&cmdcode=78";
				}
			} else {
				// 如果登陆使用第三方登陆，就不提交手机号
				if (auth.authtype == 1
						|| auth.authtype == 2) {
					ac = "mod=member&ac=login3&cmdcode=75";
					rsp = new ReqLogin(auth.authtype, auth.openid,
							auth.nickname, auth.avartarurl, auth.access_token);
				} else {
					// Auth types other than 0, 1 and 2 on the non-bind path send no request, and
					// the caller's callback is not invoked.
					return;
				}
			}
		}

		// 统一的登陆回调。各种登录方式调用后的回调
		ServerCallbacks.Callback<RspLogin> cbk = new ServerCallbacks.Callback<RspLogin>() {
			@Override
			public void onResult(final RspLogin result, XltError errorMessage) {
				// Both flags reset before the branch, so a failed attempt still counts as a
				// completed refresh.
				needsRefresh = false;
				forceLogout = false;
				if (errorMessage == null) {
					// Ages are computed before saving, so the stored JSON already carries them.
					result.setAges();
					saveLoginResponse(result);
					// Credentials are persisted only after the server accepts them, so a failed
					// attempt never overwrites stored credentials.
					saveAuthority(auth);
					CacheManager.refreshCache(XltbgApplication.getContext(),
							getUserInfo().uid);
					// The uid comes from the response just saved, so background work switches to
					// the new user.
					TaskManager.startDispatcher(getUserInfo().uid);
					AppPreferences.getInstance().saveCookies();
					if (listener != null) {
						listener.onLoginFinished();
					}

					if (callback != null) {
						callback.onResponse(result, errorMessage);
					}

					NewhandTasks.refreshNewhandTasks();
				} else {
					if (errorMessage != null) {
						switch (errorMessage.getCode()) {
						// Codes 501 to 503 only show the server message. The break then continues
						// into the keep-existing-data path below.
						case 501:
						case 502:
						case 503:
							ToastHelper
									.makeText(XltbgApplication.getContext(),
											errorMessage.getMessage()).show();
							break;
						default: {
							// A fatal code ends the session only when the attempted username
							// equals the stored one. In that case the listener's logout hook fires
							// and the normal callback is skipped by the return.
							if (RspLogin.isFatal(errorMessage.getCode())) {
								// 只有当前用户登录时才提示
								if (getAuthority().username
										.equals(auth.username)) {
									ToastHelper.makeText(
											XltbgApplication.getContext(),
											errorMessage.getMessage()).show();
									setSessionInvalid(true);
									return;
								}
							}
							break;
						}
						}

						// 不是致命错误。保留原数据
						getLoginResponse();

						CacheManager.refreshCache(XltbgApplication.getContext(),
								getUserInfo().uid);
						TaskManager.startDispatcher(getUserInfo().uid);

						if (listener != null) {
							listener.onLoginFinished();
						}

						if (callback != null) {
							callback.onResponse(result, errorMessage);
						}
					}
				}
			}
		};

		// The request is serialized with the shared gson, which has the registered Long and
		// Integer adapters.
		VolleyRequests.postRequest(1, ac, RspLogin.class,
				cbk, VolleyRequests.gson.toJson(rsp));
	}

	public static RspLogin getLoginResponse() {
		// When no login string is stored, Gson gives null, so this returns null and tries parsing
		// again on the next call.
		if (loginResponse == null) {
			loginResponse = VolleyRequests.gson.fromJson(AppPreferences
					.getInstance().getRspLoginString(), RspLogin.class);
		}
		return loginResponse;
	}

	/**
	 * The response is written, the cache is dropped, and the stored JSON is parsed again. The
	 * in-memory copy therefore always matches what was stored, for example after addBaobao changes
	 * the array.
	 */
	public static void saveLoginResponse(RspLogin rsp) {
		AppPreferences.getInstance().setRspLoginString(
				VolleyRequests.gson.toJson(rsp).toString());
		loginResponse = null;
		// 更新后重新获取数据
		getLoginResponse();
	}

	/**
	 * 获取默认班级(目前只取第一个)
	 */
	public static ClassData getCurrentClass() {
		// Reads the field without loading it. With no login, no class array, or an empty one, it
		// returns ClassData.EMPTY.
		return (loginResponse != null && loginResponse.classdata != null && loginResponse.classdata.length > 0) ? loginResponse.classdata[0]
				: ClassData.EMPTY;
	}

	public static SchoolData getCurrentSchool() {
		return (loginResponse != null && loginResponse.schooldata != null && loginResponse.schooldata.length > 0) ? loginResponse.schooldata[0]
				: SchoolData.EMPTY;
	}

	public static SchoolData getDefaultSchool() {
		return (loginResponse != null && loginResponse.schooldata != null && loginResponse.schooldata.length > 0) ? loginResponse.schooldata[0]
				: SchoolData.EMPTY;
	}

	/**
	 * 获取教师权限宝宝列表
	 */
	public static void loadBabyList(final int classId,
			final ResponseListener<RspListBaby> callback) {
		// Roles other than GROUP_MASTER get (null, null) at once, with no request.
		if (getRole() != UserInfo.GROUP_MASTER) {
			if (callback != null) {
				callback.onResponse(null, null);
			}
			return;
		}

		if (babyListCache == null) {
			babyListCache = new SparseArray<RspListBaby>();
		}

		RspListBaby babies = babyListCache.get(classId);

		// A null callback always forces a request. That acts as a prefetch that refreshes this
		// class's cache entry.
		if (babies == null || callback == null) {
			JsonObject obj = new JsonObject();
			obj.addProperty("classid", classId);

			// 缓存中没有，开始请求
			ServerCallbacks.Callback<RspListBaby> cb = new ServerCallbacks.Callback<RspListBaby>() {
				@Override
				public void onResult(RspListBaby result, XltError errorMessage) {
					if (errorMessage == null && result != null) {
						// Only non-null successful results are cached, keyed by class id. Errors
						// leave any earlier entry in place.
						babyListCache.put(classId, result);
					}

					if (callback != null) {
						callback.onResponse(result, errorMessage);
					}
				}
			};

			VolleyRequests.postRequest(1, "mod=bbq&ac=baobaolist&cmdcode=44",
					RspListBaby.class, cb, obj.toString());
		} else {
			callback.onResponse(babies, null);
		}
	}

	/**
	 * 获取宝宝的关联
	 */
	public static MapBaobaoRelation getBaobaoRelation() {
		// qx 1 goes to myCreate. Every other qx value, not just one, goes to myFollow.
		MapBaobaoRelation ret = new MapBaobaoRelation();

		ArrayList<BaobaoData> follow = new ArrayList<BaobaoData>();
		ArrayList<BaobaoData> create = new ArrayList<BaobaoData>();

		if (loginResponse != null && loginResponse.baobaodata != null) {
			BaobaoData temp = null;
			for (int i = 0; i < loginResponse.baobaodata.length; i++) {
				temp = loginResponse.baobaodata[i];
				if (temp.getQx() == 1) {
					// 我创建
					create.add(temp);
				} else {
					// 我关注
					follow.add(temp);
				}
			}
		}
		ret.myCreate = create;
		ret.myFollow = follow;

		return ret;
	}

	/**
	 * Keeps babies that have school data and whose qx is not 3, in array order.
	 */
	public static ArrayList<BaobaoData> getBaobaoWithSchool() {

		ArrayList<BaobaoData> ret = new ArrayList<BaobaoData>();

		if (loginResponse != null && loginResponse.baobaodata != null) {
			for (int i = 0; i < loginResponse.baobaodata.length; i++) {
				if (loginResponse.baobaodata[i].baobaoschooldata != null
						&& loginResponse.baobaodata[i].getQx() != 3) {
					ret.add(loginResponse.baobaodata[i]);
				}
			}
		}

		return ret;
	}

	/**
	 * 选择最上面的一个我创建的宝宝
	 */
	public static boolean selectDefaultBaobao() {
		// With a valid active baby, this returns true at once. Otherwise it picks the first qx 1
		// baby, else the first other one. Example: qx values [2, 1, 3] select the second entry.
		// The result is false when selectBaobao rejects the choice or there are no babies.
		boolean ret = false;
		if (loginResponse != null && loginResponse.baobaodata != null) {
			if (getActiveBaobao().uid > 0) {
				return true;
			}
			// 第一轮查找
			for (int i = 0; i < loginResponse.baobaodata.length; i++) {
				if (loginResponse.baobaodata[i].getQx() == 1) {
					// 我创建
					return selectBaobao(loginResponse.baobaodata[i].getUid());
				}
			}

			// 第二轮查找
			for (int i = 0; i < loginResponse.baobaodata.length; i++) {
				if (loginResponse.baobaodata[i].getQx() != 1) {
					// 关注的
					return selectBaobao(loginResponse.baobaodata[i].getUid());
				}
			}
		}
		return ret;
	}

	public static BaobaoData[] getBaobaoArray() {
		return loginResponse != null ? loginResponse.baobaodata : null;
	}

	/**
	 * An unknown id returns the active baby, which may itself be BaobaoData.EMPTY, rather than
	 * null.
	 */
	public static BaobaoData getBaobaoById(long baobaoId) {
		if (loginResponse != null && loginResponse.baobaodata != null) {
			for (BaobaoData d : loginResponse.baobaodata) {
				if (d.uid == baobaoId) {
					return d;
				}
			}
		}
		return getActiveBaobao();
	}

	/**
	 * Appends by copying into an array one longer. It requires a uid above 0 and does not look for
	 * an entry with the same uid.
	 */
	public static boolean addBaobao(BaobaoData data) {
		boolean editResult = false;

		if (loginResponse != null && data != null && data.uid > 0) {
			data.setAge();
			if (loginResponse.baobaodata == null) {
				loginResponse.baobaodata = new BaobaoData[1];
				loginResponse.baobaodata[0] = data;
			} else {
				BaobaoData[] temp = new BaobaoData[loginResponse.baobaodata.length + 1];
				System.arraycopy(loginResponse.baobaodata, 0, temp, 0,
						loginResponse.baobaodata.length);
				temp[temp.length - 1] = data;
				loginResponse.baobaodata = temp;
			}

			saveLoginResponse(loginResponse);
			editResult = true;
		}

		return editResult;
	}

	/**
	 * Replaces every entry with the same uid. If none matches, the array is unchanged, but the
	 * response is still saved and true is returned.
	 */
	public static boolean updateBaobao(BaobaoData data) {
		boolean editResult = false;

		if (loginResponse != null && data != null && data.uid > 0) {
			data.setAge();
			if (loginResponse.baobaodata != null) {
				for (int i = 0; i < loginResponse.baobaodata.length; i++) {
					if (loginResponse.baobaodata[i].uid == data.uid) {
						loginResponse.baobaodata[i] = data;
					}
				}
			} else {
				loginResponse.baobaodata = new BaobaoData[1];
				loginResponse.baobaodata[0] = data;
			}

			saveLoginResponse(loginResponse);
			editResult = true;
		}

		return editResult;
	}

	public static boolean removeBaobao(long baobaoId) {

		boolean editResult = false;

		if (loginResponse != null && baobaoId > 0) {
			// 如果移除的宝宝是当前宝宝，则清空当前宝宝
			if (getActiveBaobao().uid == baobaoId) {
				clearActiveBaobao();
			}
			boolean found = false;

			// Shifts later entries left over the match. Example: removing index 0 of 3 copies [1]
			// to [0] and [2] to [1], then nulls [2]. The copy below keeps the first 2. This
			// expects the baby array to be non-null.
			for (int i = 0; i < loginResponse.baobaodata.length; i++) {
				if (loginResponse.baobaodata[i].uid == baobaoId) {
					for (int j = i + 1; j < loginResponse.baobaodata.length; j++) {
						loginResponse.baobaodata[i] = loginResponse.baobaodata[j];
						i++;
					}
					loginResponse.baobaodata[loginResponse.baobaodata.length - 1] = null;
					found = true;
					break;
				}
			}

			// If the id is not found, the array keeps its length, but the response is still saved
			// and true returned.
			if (found) {
				BaobaoData[] temp = new BaobaoData[loginResponse.baobaodata.length - 1];
				System.arraycopy(loginResponse.baobaodata, 0, temp, 0,
						loginResponse.baobaodata.length - 1);
				loginResponse.baobaodata = null;
				loginResponse.baobaodata = temp;
			}

			saveLoginResponse(loginResponse);

			selectDefaultBaobao();
			editResult = true;
		}

		return editResult;
	}

	public static boolean removeClassFromBaobao(long baobaoId, long classId) {

		boolean editResult = false;
		int schoolIndex = 0;
		int baobaoindex = 0;
		if (loginResponse != null && baobaoId > 0) {
			// 如果是当前宝宝，则清空当前宝宝
			if (getActiveBaobao().uid == baobaoId) {
				clearActiveBaobao();
			}

			// The break leaves only the innermost loop, so the last matching school wins. If
			// nothing matches, both indexes stay 0.
			for (int i = 0; i < loginResponse.baobaodata.length; i++) {
				if (loginResponse.baobaodata[i].uid == baobaoId) {
					for (int j = 0; j < loginResponse.baobaodata[i].baobaoschooldata.length; j++) {
						for (int k = 0; k < loginResponse.baobaodata[i].baobaoschooldata[j].classdata.length; k++) {
							if (loginResponse.baobaodata[i].baobaoschooldata[j].classdata[k].classid == classId) {
								baobaoindex = i;
								schoolIndex = j;
								break;
							}
						}
					}
				}
			}
			// 删除该班级
			ArrayList<ClassData> classArr = new ArrayList<ClassData>();
			ClassData[] cla = loginResponse.baobaodata[baobaoindex].baobaoschooldata[schoolIndex].classdata;
			for (ClassData classData : cla) {
				if (classData.classid != classId) {
					classArr.add(classData);
				}
			}
			cla = new ClassData[classArr.size()];
			classArr.toArray(cla);
			loginResponse.baobaodata[baobaoindex].baobaoschooldata[schoolIndex].classdata = cla;

			// 同时删除该班级的动态标签
			ArrayList<FeedsMenu> menus = loginResponse.baobaodata[baobaoindex].dynamictags;
			// Removes only the first tag for that class whose dtype is above 1. The list is
			// changed in place on the cached response.
			if (menus != null && menus.size() > 0) {
				for (int index = 0; index < menus.size(); index++) {
					if (menus.get(index).classid == classId
							&& menus.get(index).dtype > 1) {
						menus.remove(index);
						break;
					}
				}
			}

			saveLoginResponse(loginResponse);
			selectDefaultBaobao();
			editResult = true;
		}

		return editResult;
	}

	public static boolean selectBaobao(long baobaoId) {
		boolean ret = false;

		// Needs a member uid above 0, because the selection is stored per member. An unknown id
		// returns false and keeps the current selection.
		if (loginResponse != null && loginResponse.baobaodata != null
				&& loginResponse.member.uid > 0) {
			for (BaobaoData d : loginResponse.baobaodata) {
				if (d.uid == baobaoId) {
					// 找到了
					activeBaobaoId = baobaoId;
					AppPreferences.getInstance().setCurrentBb(
							loginResponse.member.uid, baobaoId);
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	public static void clearActiveBaobao() {
		activeBaobaoId = -1;
		// This dereferences loginResponse.member, so a login response must be loaded before
		// calling.
		AppPreferences.getInstance().setCurrentBb(loginResponse.member.uid, -1);
	}

	/**
	 * 初始化当前宝宝
	 */
	public static BaobaoData loadActiveBaobao() {
		// Only parents get an active baby. A single baby is selected automatically without writing
		// preferences. Otherwise the stored per-member choice is restored.
		if (loginResponse != null && getRole() == ROLE_PARENT
				&& loginResponse.baobaodata != null) {
			if (loginResponse.baobaodata.length == 1) {
				activeBaobaoId = loginResponse.baobaodata[0].uid;
			} else {
				if (loginResponse.member != null) {
					activeBaobaoId = AppPreferences.getInstance()
							.getCurrentBb(loginResponse.member.uid);
				}

			}

			return getActiveBaobao();
		} else {
			return BaobaoData.EMPTY;
		}
	}

	public static BaobaoData getActiveBaobao() {
		// The id is matched against the cached array on every call. An id no longer in the array
		// gives BaobaoData.EMPTY.
		if (activeBaobaoId > 0 && loginResponse != null
				&& loginResponse.baobaodata != null) {
			for (BaobaoData d : loginResponse.baobaodata) {
				if (d.uid == activeBaobaoId) {
					return d;
				}
			}
		}
		return BaobaoData.EMPTY;
	}

	public static BaobaoData getFirstFollowedBaobao() {
		if (loginResponse != null && loginResponse.baobaodata != null) {
			for (BaobaoData d : loginResponse.baobaodata) {
				// Skips qx 1 and 2 and returns the first baby with any other qx.
				if ((d.getQx() == 1 || d.getQx() == 2))
					continue;
				return d;
			}
		}
		return BaobaoData.EMPTY;
	}

	public static SchoolData getSchoolById(int schoolId) {
		SchoolData ret;
		// Parents search each baby's schools through getSchoolData and accept a result whose
		// schoolid matches. Other roles search the top-level school list.
		if (getRole() == ROLE_PARENT) {
			// 查询宝宝的学校
			if (loginResponse != null && loginResponse.baobaodata != null) {
				for (BaobaoData baby : loginResponse.baobaodata) {
					ret = baby.getSchoolData(schoolId);
					if (ret.schoolid == schoolId) {
						return ret;
					}
				}
			}
		} else {
			// 查询老师学校
			if (loginResponse != null && loginResponse.schooldata != null
					&& loginResponse.schooldata.length > 0) {
				for (SchoolData data : loginResponse.schooldata) {
					if (data.schoolid == schoolId) {
						return data;
					}
				}
			}
		}
		return SchoolData.EMPTY;
	}

	public static ClassData getClassById(int classId) {
		ClassData ret;
		// Mirrors getSchoolById: parents search each baby's classes, and other roles search the
		// top-level class list.
		if (getRole() == ROLE_PARENT) {
			// 查询宝宝的班级
			if (loginResponse != null && loginResponse.baobaodata != null) {
				for (BaobaoData baby : loginResponse.baobaodata) {
					ret = baby.getClassData(classId);
					if (ret.classid == classId) {
						return ret;
					}
				}
			}
		} else {
			// 查询老师班级
			if (loginResponse != null && loginResponse.classdata != null
					&& loginResponse.classdata.length > 0) {
				for (ClassData data : loginResponse.classdata) {
					if (data.classid == classId) {
						return data;
					}
				}
			}
		}
		return ClassData.EMPTY;
	}

	public static int getRole() {
		// Returns 0 when no login or member is loaded, which matches neither role constant.
		return loginResponse != null && loginResponse.member != null ? loginResponse.member.groupkey
				: 0;
	}

	public static String getQnToken() {
		return loginResponse != null && loginResponse.qntoken != null ? loginResponse.qntoken
				: "";
	}

	public static String getQnDns() {
		return loginResponse != null && loginResponse.qndns != null ? loginResponse.qndns
				: "";
	}

	public static UserInfo getUserInfo() {
		return loginResponse != null && loginResponse.member != null ? loginResponse.member
				: UserInfo.EMPTY;
	}

	/**
	 * 当前展示名
	 */
	public static String getDisplayName() {

		String temp = "";
		// Parents see the active baby's realname joined with its getGxname result. Other roles see
		// nickname, falling back to realname. An empty result uses the fixed default label.
		if (getRole() == ROLE_PARENT) {
			BaobaoData baby = getActiveBaobao();
			temp = baby != null ? String
					.format("%s%s", baby.realname, baby.getGxname()) : "";
		} else {
			UserInfo member = getUserInfo();
			temp = TextUtils.isEmpty(member.nickname) ? member.realname
					: member.nickname;
		}
		return TextUtils.isEmpty(temp) ? "宝宝圈用户" : temp;
	}

	public static Authority getAuthority() {
		if (authority == null) {
			// A stored value is passed through setPlaint before being cached. A missing value
			// becomes Authority.EMPTY, so this never returns null.
			authority = VolleyRequests.gson.fromJson(AppPreferences
					.getInstance().getUserData(), Authority.class);

			if (authority == null) {
				// 不存在
				authority = Authority.EMPTY;
			} else {
				authority.setPlaint();
			}
		}

		return authority;
	}

	public static void saveAuthority(Authority a) {
		authority = a;
		// The password is blanked only while serializing, so the stored JSON omits it, then
		// restored on the object that stays cached.
		String password = authority.password;
		authority.password = "";
		AppPreferences.getInstance().setUserData(
				VolleyRequests.gson.toJson(authority).toString());
		authority.password = password;
	}

	/**
	 * 保存密码
	 */
	public static void savePassword(String password) {
		// Builds a fresh Authority from the current username and the new password only. If nothing
		// is cached, the JSON text null is stored, and getAuthority later reads that back as
		// Authority.EMPTY.
		if (authority != null) {
			authority = new Authority(authority.username, password);
			saveAuthority(authority);
			return;
		}
		AppPreferences.getInstance().setUserData(
				VolleyRequests.gson.toJson(authority).toString());
	}

	public static int getOpenStatistics() {
		int ret = 0;
		// Returns 0 unless both the response and its member are loaded.
		ret = loginResponse != null && loginResponse.member != null ? loginResponse.open_statistics
				: 0;
		return ret;
	}
}
