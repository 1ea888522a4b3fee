/*
 * Runs a praise action as a background task and keeps a pending copy in MineDataCache until the
 * server accepts it. submit sends data through FeedsRepository.praiseDynamic, and its callback
 * calls finish with a status. finish removes the task from TaskManager, then drops the matching
 * cached praise on success or adds it to the cache on failure. resubmitPending replays each cached
 * praise as a new task. getContent and setContent store data as Gson JSON.
 */
package com.bellarix.UI.server.task;

import com.seldevan.base.dao.model.TaskBean;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.util.Logger;
import com.bellarix.UI.server.FeedsRepository;
import com.bellarix.UI.server.bean.feeds.PraiseData;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.ui.mine.MineDataCache;

import java.util.LinkedList;

public class TaskPraise extends TaskBase {

	public PraiseData data;

	public TaskPraise() {
		super(0L);
	}

	public TaskPraise(PraiseData data2) {
		super(data2.id);
		this.data = data2;
		// Copies the base task's id back into data, so finish and the cache compare praises by the
		// same id.
		this.data.id = this.id;
	}

	/**
	 * data stays null here, and finish returns early until setContent fills it.
	 */
	public TaskPraise(TaskBean taskBean) {
	}

	@Override
	public Priority getPriority() {
		return Priority.NORMAL;
	}

	@Override
	public void setContent(String content) {
		data = gson.fromJson(content, PraiseData.class);
	}

	@Override
	public String getContent() {
		return gson.toJson(data, PraiseData.class);
	}

	@Override
	public void finish(int status, String message) {
		Logger.d(Thread.currentThread().getName() + " on onFinish:"
				+ Long.toString(id) + " status:" + Integer.toString(status)
				+ ",message=" + message);

		this.status = status;
		this.message = message;
		TaskManager.removeTask(this);
		// 5: finished successfully
		if(status == STATUS_DONE){
			LinkedList<PraiseData>  list =  MineDataCache.getInstance().getPraises();
			// Only the first cached praise whose id matches is removed.
			if(list == null || list.size() == 0 || data == null) return;
			for(int i = 0; i < list.size() ; i++){
				if(list.get(i).id == data.id){
					list.remove(i);
					break;
				}
			}
			
		}else{//add to cache
			LinkedList<PraiseData>  list =  MineDataCache.getInstance().getPraises();
			// After a failure, an empty list still receives the praise, but an id already present
			// is not added again, so repeated failures keep a single entry.
			if(list == null || data == null){
				return;
			}else{
				boolean isFind = false;
				for( PraiseData pdata : list){
					if(pdata.id == data.id){
						isFind = true;
						break;
					}
				}
				if(!isFind){
					MineDataCache.getInstance().addPraise(data);
				}
			}
		}
	}

	public static void resubmitPending() {
		LinkedList<PraiseData> list = MineDataCache.getInstance().getPraises();
		if (list == null || list.size() == 0) return;
		for (PraiseData pdata : list) {
			// Each task wraps the cached PraiseData object itself, and the constructor overwrites
			// its id with the new task's id.
			TaskManager.submitTask(new TaskPraise(pdata));
		}
	}

	@Override
	public void submit() {
		// 2: running
		this.status = 2;

		FeedsRepository.praiseDynamic(data, new ResponseListener() {

			public void handleResult(RspPersonalInfo data, XltError error) {
				// 3: failed, 5: succeeded
				if (error != null) {
					TaskPraise.this.finish(3, "");
				} else {
					TaskPraise.this.finish(5, "");
				}
			}

			@Override
			public void onResponse(Object response, XltError error) {
				// Only error decides between status 3 and 5; the cast response is never read.
				handleResult((RspPersonalInfo)response, error);
			}
		});
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TaskPraise [data=");
		builder.append(data);
		builder.append(", id=");
		builder.append(id);
		builder.append(", type=");
		builder.append(type);
		builder.append(", status=");
		builder.append(status);
		builder.append(", retrys=");
		builder.append(retries);
		builder.append(", message=");
		builder.append(message);
		builder.append("]");
		return builder.toString();
	}

}
