/*
 * Mutable holder for one album: name, cover path, latest modification time and media list. The
 * list is never null, because it starts empty and setMedias replaces a null argument with a new
 * empty list. Callers can read its size without checking.
 */
package com.bellarix.UI.ui.feeds.image;

import com.bellarix.UI.server.bean.feeds.MediaBean;

import java.util.ArrayList;

/**
 * 一个相册（本地图片所在的目录），或“全部图片”
 */
public class AlbumBean {

	private String name;// 相册名

	private String path;// 封面图片路径

	private long date;// 相册内最新一张的修改时间

	private ArrayList<MediaBean> medias = new ArrayList<MediaBean>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public ArrayList<MediaBean> getMedias() {
		return medias;
	}

	public void setMedias(ArrayList<MediaBean> medias) {
		this.medias = medias != null ? medias : new ArrayList<MediaBean>();
	}
}
