/*
 * Fetches feed lists, single feeds, browser lists, discover columns and praise results from the
 * server, and keeps a local feed cache in step with the server's replies. fetchFeedsList is the
 * central path. For type 0 requests it first answers from unfinished local FeedsTask items merged
 * with cached rows. It then queries the server, deletes feeds flagged 1 from the cache, saves the
 * rest, and merges pending local tasks into the reply. mergeFeeds and the newest-first comparator
 * decide which local items join a page and in what order.
 */
package com.bellarix.UI.server;

import android.text.TextUtils;

import com.seldevan.base.WebUrls;
import com.seldevan.base.XltbgApplication;
import com.seldevan.base.dao.model.PlazaFeedsBean;
import com.seldevan.base.server.CacheManager;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.util.ToastHelper;
import com.google.gson.JsonObject;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.PraiseData;
import com.bellarix.UI.server.bean.feeds.ReqListFeeds;
import com.bellarix.UI.server.bean.feeds.RspDiscover;
import com.bellarix.UI.server.bean.feeds.RspListFeeds;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.server.bean.user.RspBrowser;
import com.bellarix.UI.server.task.FeedsTask;
import com.bellarix.UI.server.task.TaskPraise;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 数据处理类 1、创建任务并提交任务 2、本地和服务器合并数据 3、缓存获取 4、返回数据接口
 */
public class FeedsRepository {

	/**
	 * Orders feeds newest first by dateline. For example, lhs 200 and rhs 100 gives -1, so the 200
	 * feed sorts ahead.
	 */
	private static Comparator<Feeds> dateDescComparator = new Comparator() {

		@Override
		public int compare(Object o1, Object o2) {
			return compareFeeds((Feeds) o1, (Feeds) o2);
		}

		public int compareFeeds(Feeds lhs, Feeds rhs) {
			return (rhs.dateline < lhs.dateline ? -1
					: (lhs.dateline == rhs.dateline ? 0 : 1));
		}
	};

	private static final String czgsListUrl = WebUrls.BASE_URL
			+ "mobile.php?mod=czgs&ac=list&jyex_mobile=1";

	/**
	 * Parents get the active baobao's uid appended as a baobaouid query parameter; other roles get
	 * the base list URL unchanged.
	 */
	public static String buildListUrl() {
		String url = czgsListUrl;
		if (UserService.getRole() == UserInfo.GROUP_PARENT) {
			url += String.format("&baobaouid=%d", UserService
					.getActiveBaobao().uid);
		}
		return url;

	}

	/**
	 * Like fetchDiscover and praiseDynamic below, this is a thin pass-through: the listener gets
	 * the response or error as is, with nothing cached.
	 */
	public static void fetchBrowsers(String guid, int dtype,
			final ResponseListener<RspBrowser> listener) {
		JsonObject jobject = new JsonObject();
		jobject.addProperty("guid", guid);
		jobject.addProperty("dtype", dtype);

		VolleyRequests.postRequest(1, "mod=bbq&ac=browsers&cmdcode=118",
				RspBrowser.class,
				new ServerCallbacks.Callback<RspBrowser>() {
					@Override
					public void onResponse(RspBrowser response, XltError error) {
						listener.onResponse(response, error); // 成功，失败均返回结果
					}

				}, VolleyRequests.gson.toJson(jobject));

	}

	public static void praiseDynamic(PraiseData praiseData,
			final ResponseListener<RspPersonalInfo> listener) {

		VolleyRequests.postRequest(1, "mod=bbq&ac=dynamic_praise&cmdcode=123",
				RspPersonalInfo.class,
				new ServerCallbacks.Callback<RspPersonalInfo>() {
					@Override
					public void onResponse(RspPersonalInfo response,
							XltError error) {
						listener.onResponse(response, error); // 成功，失败均返回结果
					}

				}, VolleyRequests.gson.toJson(praiseData));

	}

	public static void fetchDiscover(int catid,
			final ResponseListener<RspDiscover> listener) {
		JsonObject jobject = new JsonObject();
		jobject.addProperty("fid", catid);

		VolleyRequests.postRequest(1, "mod=bbq&ac=square_lm&cmdcode=117",
				RspDiscover.class,
				new ServerCallbacks.Callback<RspDiscover>() {
					@Override
					public void onResponse(RspDiscover response, XltError error) {
						listener.onResponse(response, error); // 成功，失败均返回结果
					}

				}, VolleyRequests.gson.toJson(jobject));

	}

	/**
	 * 任务提交入口
	 * 
	 * @param praiseData
	 */
	public static void postPraiseEvent(PraiseData praiseData) {

		// Unlike praiseDynamic, which posts immediately, this queues the praise as a TaskPraise
		// for TaskManager to run.
		TaskPraise task = new TaskPraise(praiseData);

		TaskManager.submitTask(task);
	}

	public static Feeds loadFeedsFromDb(String guid) {
		// Reads from the same cache slot (5) that fetchFeedsDetail and fetchFeedsList write to,
		// returning null when the guid has no row.
		PlazaFeedsBean pb = (PlazaFeedsBean) CacheManager.getInstance().load(
				5, guid);
		return (pb != null) ? Feeds.getInstance(pb) : null;
	}

	/**
	 * dtype is sent only when it is 4; any other value sends the guid alone.
	 */
	public static void fetchFeedsDetail(final String guid, int dtype,
			final ResponseListener<Feeds> listener) {
		JsonObject jobject = new JsonObject();
		jobject.addProperty("guid", guid);
		if(dtype == 4){
			jobject.addProperty("dtype", 4);
		}
		

		VolleyRequests.postRequest(1, "mod=dynamic&ac=appoint&cmdcode=15", Feeds.class,
				new ServerCallbacks.Callback<Feeds>() {

					@Override
					public void onResponse(Feeds feeds, XltError error) {
						if (error == null) {
							// A null reply or flag 1 both count as deleted: the user is told, and
							// the cached row for the requested guid is removed. Otherwise the feed
							// is saved only if it has a non-empty guid. In every case the listener
							// still gets the reply.
							if(feeds==null || (feeds!=null && feeds.flag ==1) ){
								//该动态已被删除
								ToastHelper.makeText(XltbgApplication.getContext(), R.string.feeds_deleted).show();
								CacheManager.getInstance().delete(
										5,
										new PlazaFeedsBean(guid), true);
							}else{ //保存到数据库
								if (!TextUtils.isEmpty(feeds.guid)) {
									CacheManager.getInstance().save(
											5,
											feeds.genPlazaFeedsBean(), true);
								}
							}
							if (listener != null) { // 成功，失败均返回结果
								listener.onResponse(feeds, error);
							}
						} else {
							if (listener != null) { // 成功，失败均返回结果
								listener.onResponse(feeds, error);
							}
						}

					}
				}, VolleyRequests.gson.toJson(jobject));
	}

	public static void fetchFeedsList(final ReqListFeeds req,
			final ResponseListener<RspListFeeds> listener) {

		/** 数据返回 **/
		if (req.type == 0) {
			RspListFeeds cachedFeeds = new RspListFeeds();

			ArrayList<Feeds> localTaskList = getLocalTaskFeeds(req);
			ArrayList<Feeds> dbList = getCachedFeeds(req);
			ArrayList<Feeds> mergeFeeds = mergeFeeds(localTaskList, dbList,
					-1);

			cachedFeeds.cache = mergeFeeds;

			if (listener != null) {
				if (cachedFeeds.cache != null && !cachedFeeds.cache.isEmpty()) {
					listener.onResponse(cachedFeeds, null);
				}
			}
		}

		final ReqListFeeds toSend;
		// A type 1 or 2 request with dateline 0 is rebuilt as a fresh request, copying range,
		// ispajs and catid across by hand because the constructor does not take them. All later
		// checks use toSend, not req.
		if (req.dateline == 0 && (req.type == 2 || req.type==1)) { // 如果dateline==0，表示下拉或者初始化
			toSend = new ReqListFeeds(req.dtype, 0, req.baobaouid,
					req.classuid, req.schoolid, 0, req.dbdateline, "");
			toSend.range = req.range;
			toSend.ispajs = req.ispajs;
			toSend.catid = req.catid;
		} else {
			toSend = req;
		}

		VolleyRequests.postRequest(1, "mod=member&ac=dynamic_list&cmdcode=14",
				RspListFeeds.class,
				new ServerCallbacks.Callback<RspListFeeds>() {
					@Override
					public void onResponse(RspListFeeds response, XltError error) {
						if (listener != null) {

							if (error != null) { // 数据拉取错误
								// On a failed pull-up (type 2), the listener receives cached rows
								// with a null error, so it sees a normal result. Other types get
								// the error with a null response.
								if (req.type == 2) { // 上拉时返回数据库中的数据
										RspListFeeds cachedFeeds = new RspListFeeds();

										cachedFeeds.cache = getCachedFeeds(req);

										listener.onResponse(cachedFeeds, null);

								} else {
									listener.onResponse(null, error);
								}
							} else { // 服务器成功返回
								if (error == null) { // 返回前，先缓存到数据库 ，并教判断是否删除
									RspListFeeds result = response;

									if (result != null && result.dynaarr != null) {
										for (final Feeds feeds : result.dynaarr) {
											if (feeds.flag == 1) { //已经删除
												CacheManager
														.getInstance()
														.delete(
																5,
																new PlazaFeedsBean(
																		feeds.guid),
																true);
											} else {
												// Stamps the request's catid on each saved feed,
												// since getLocalTaskFeeds and the cache are filtered
												// by catid.
												feeds.catid = toSend.catid;

												CacheManager.getInstance()
														.save(5,
																feeds.genPlazaFeedsBean(),
																true); // 缓存到数据库
											}
										}
									}
									// A null server reply becomes an empty RspListFeeds so the
									// merge and listener below always get an object.
									if(result == null){
										result = new RspListFeeds(); 
									}
									
									if(toSend.type == 0){//合并本地任务数据
										// Type 0 merges every pending local task with no time
										// limit. Type 2 passes toSend.dateline as dbTime, so only
										// tasks older than the page boundary are added. Other
										// types return the server list unmerged.
										ArrayList<Feeds> mergeList = mergeFeeds(getLocalTaskFeeds(toSend), result.dynaarr, -1);
										
										result.dynaarr = mergeList;
										
									}else if(toSend.type == 2){ //合并上拉的获取本地数据
										
										ArrayList<Feeds> load2 = getLocalTaskFeeds(toSend);

										ArrayList<Feeds> cacheList = mergeFeeds(
												load2, result.dynaarr, toSend.dateline);

										result.dynaarr = cacheList;
									}

									listener.onResponse(result, error);
								}
							}
						}
					}

				}, VolleyRequests.gson.toJson(toSend));
	}

	/**
	 * Collects feeds from FeedsTask entries whose status is not done. It sets taskStatus,
	 * taskMessage and from = 4 on the task's own Feeds object. With a null req every such task is
	 * included; otherwise only tasks whose dtype and req.dtype are both 4 and whose catid matches.
	 * Any other dtype therefore yields an empty list.
	 */
	public static ArrayList<Feeds> getLocalTaskFeeds(ReqListFeeds req) {
		List<TaskBase> taskList = TaskManager.listTasks(FeedsTask.TYPE);
		ArrayList<Feeds> localTaskList = new ArrayList<Feeds>();
		for (TaskBase task : taskList) {
			if (task.status != TaskBase.STATUS_DONE) {
				Feeds feeds = ((FeedsTask) task).feeds;
				if (req == null) {
					feeds.taskStatus = task.status;
					feeds.taskMessage = task.message;
					feeds.from = 4;
					localTaskList.add(feeds);
				} else if (feeds.dtype == req.dtype
						&& req.dtype == 4 &&
						req.catid == feeds.catid) {
					feeds.taskStatus = task.status;
					feeds.taskMessage = task.message;
					feeds.from = 4;
					localTaskList.add(feeds);
				}
			}
		}
		return localTaskList;
	}

	/**
	 * Returns null rather than an empty list when nothing is cached. mergeFeeds treats null and
	 * empty the same way.
	 */
	public static ArrayList<Feeds> getCachedFeeds(ReqListFeeds req) {
		ArrayList<Feeds> dynaarr = null;
		List<PlazaFeedsBean> cache = req
				.listPlazaFromDb();
		if (cache != null && cache.size() > 0) {
			dynaarr = new ArrayList<Feeds>();
			for (PlazaFeedsBean pb : cache) {
				dynaarr.add(Feeds.getInstance(pb));
			}
		}
		return dynaarr;
	}

	/**
	 * 合并，大者加入到小者集合中，既小者集合生命周期决定着改集合可存在多久，同时也是返回的集合
	 * 
	 * @param bigger
	 * @param smaller
	 * @param dbTime
	 */
	private static ArrayList<Feeds> mergeFeeds(ArrayList<Feeds> bigger,
			ArrayList<Feeds> smaller, long dbTime) {
		// Returns smaller itself, possibly null, when there is nothing to merge in.
		ArrayList<Feeds> mergerList = smaller;
		if (bigger == null || bigger.size() == 0) {
			return mergerList;
		}

		Collections.sort(bigger, dateDescComparator); // 对大的集合进行排序

		if (smaller != null && smaller.size() != 0) {

			HashSet<String> dset = new HashSet<String>();
			for (Feeds f : bigger) {
				if (!TextUtils.isEmpty(f.guid)) {
					dset.add(f.guid);
				}
			}

			// Uses smaller's last element as its oldest time. With smaller datelines [300, 200,
			// 100], lastTime is 100, so a local item at 50 is left out, and one at 250 is added
			// when dbTime is -1.
			long lastTime = smaller.get(smaller.size() - 1).dateline; // 记录最后一条记录的时间

			ArrayList<Feeds> toSmaller = new ArrayList<Feeds>(); // 过滤后添加到小对象中

			// A positive dbTime also requires items to be older than it. With dbTime 200 and
			// lastTime 100, only items dated from 100 up to but not including 200 qualify.
			if (dbTime > 0) { // 上拉刷新，既需要限制dateline

				for (Feeds f : bigger) {
					if (f.dateline < dbTime && f.dateline >= lastTime) {
						toSmaller.add(f);
					}
				}
			} else {
				for (Feeds f : bigger) {
					if (f.dateline >= lastTime) {
						toSmaller.add(f);
					}
				}
			}

			// Drops from smaller every entry whose guid appears anywhere in bigger, iterating
			// backwards so removals do not shift indexes still to be visited. smaller is changed
			// in place and becomes the returned list.
			if (dset.size() > 0) { // 如果小的对象需要删除的数据主键，则需要删除
				for (int i = smaller.size() - 1; i >= 0; i--) {
					String guid = smaller.get(i).guid;

					if (dset.contains(guid)) {
						smaller.remove(i);
					}
				}
			}

			smaller.addAll(toSmaller);

			Collections.sort(smaller, dateDescComparator);

		} else { // 小于为空，大于有值
			// With nothing in smaller, a positive dbTime keeps only items older than it in a new
			// list. Otherwise bigger itself, already sorted newest first, is returned.
			if (dbTime > 0) { // 上拉刷新
				ArrayList<Feeds> newList = new ArrayList<Feeds>();
				for (Feeds f : bigger) {
					if (f.dateline < dbTime) {
						newList.add(f);
					}
				}

				mergerList = newList;
			} else {
				mergerList = bigger;
			}
		}

		return mergerList;
	}

}
