/*
 * Holds the novice task list and offers lookups and state changes on it. Each method scans taskarr
 * in list order, and a null list is treated as having no tasks, although what each method returns
 * in that case differs. TaskInfo entries are changed in place, so anyone holding the same list
 * sees the updates.
 */
package com.seldevan.base.server.bean.growth;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新手任务信息
 *
 */
public class NewhandInfo implements Serializable {
	public static final String URL="mod=task&ac=taskstatus&cmdcode=102";
	private static final long serialVersionUID = 1882391327741584279L;
	
	public static final NewhandInfo EMPTY = new NewhandInfo();
	public int tasknum = 0;
	public ArrayList<TaskInfo> taskarr = null;
	
	/**
	 * Only the first task's view flag is checked, and an empty or null list counts as viewed.
	 */
	public boolean isAllViewed(){
		if(taskarr==null||taskarr.size() == 0){
			return true;
		}
		return taskarr.get(0).isViewed();
	}
	
	/**
	 * Matches on id rather than taskno, and marks every matching task as viewed.
	 */
	public void setViewed(int taskNo){
		if(taskarr != null){
			for(TaskInfo ti : taskarr){
				if(ti.id==taskNo){
					ti.viewstate = TaskInfo.DONE;
				}
			}
		}
	}
	
	/**
	 * True only when a list exists and none of its tasks is finished; a null list gives false.
	 */
	public boolean isNothingFinish(){
		if(taskarr != null){
			for(TaskInfo task : taskarr){
				if(task.isFinish()){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/*
	 * 返回最近完成且尚未查看的任务，没有则返回 null
	 */
	public TaskInfo getLastTaskFinishedToView(){
		if(taskarr != null){
			TaskInfo result = null;
			for(TaskInfo task : taskarr){
				if(task.isFinish()){
					// The strict greater-than keeps the earlier task in list order when two finish
					// times are equal.
					if(result==null||task.finishtime>result.finishtime){
						result = task;
					}
				}
			}
			if(result!=null&&!result.isViewed())
				return result;
		}
		return null;
	}
	
	public void finishTask(int taskNo){
		if(taskarr != null){
			for(TaskInfo task : taskarr){
				if(task.taskno == taskNo){
					task.finish();
				}
			}
		}
	}
	
	/**
	 * Also returns true when the list is null or no task has that taskno.
	 */
	public boolean isTaskFinish(int taskNo){
		if(taskarr != null){
			for(TaskInfo task : taskarr){
				if(task.taskno == taskNo){
					return task.isFinish();
				}
			}
		}
		return true;
	}
	
	/**
	 * Skips taskno 0 (TASK_NEWHAND) and returns the first unfinished task in list order.
	 */
	public TaskInfo getFirstTaskToGuide(){
		if(taskarr != null){
			for(TaskInfo task : taskarr){
				if(task.taskno != 0 && !task.isFinish())
					return task;
			}
		}
		return null;
	}
	
	/**
	 * Returns a new list every time, never null, leaving out tasks with taskno 0.
	 */
	public ArrayList<TaskInfo> getAllTasks(){
		ArrayList<TaskInfo> result = new ArrayList<TaskInfo>();
		if(taskarr != null){
			for(TaskInfo task : taskarr){
				if(task.taskno != 0)
					result.add(task);
			}
		}
		return result;
	}
	
	public TaskInfo getTaskById(int id){
		if(taskarr != null){
			for(TaskInfo task : taskarr){
				if(task.id == id)
					return task;
			}
		}
		return null;
	}
}
