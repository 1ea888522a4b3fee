/*
 * Holds one queued task that mirrors a TASK_BEAN row. Only the id can change after construction:
 * TaskBeanDao sets it once SQLite has assigned a rowid.
 */
package com.seldevan.base.dao.model;

/**
 * 任务队列中保存的一条任务
 */
public class TaskBean {
	private Long id;
	private String type;
	private Integer status;
	private Integer updateTime;
	private String content;
	private String message;

	/**
	 * updateTime is an int here, so a null Integer passed by a caller would fail when unboxed.
	 */
	public TaskBean(Long id, String type, Integer status, int updateTime, String content, String message) {
		this.id = id;
		this.type = type;
		this.status = status;
		this.updateTime = updateTime;
		this.content = content;
		this.message = message;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Called by TaskBeanDao after insert. Later loads and updates depend on this id.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getUpdateTime() {
		return updateTime;
	}

	public String getContent() {
		return content;
	}

	public String getMessage() {
		return message;
	}
}
