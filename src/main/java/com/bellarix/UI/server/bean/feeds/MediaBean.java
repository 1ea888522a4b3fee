/*
 * Describes one picture or video attachment of a feed post, either still on the device or already
 * uploaded, and builds the URL used to load it. The remote field picks the address kind, and this
 * drives genUrl, isLocal and the resized variant. A video's cover image is held as another
 * MediaBean in data.yt, which getCover and setCover use. The object crosses Android components as
 * a Parcel and also carries selection and thumbnail fields.
 */
package com.bellarix.UI.server.bean.feeds;

import android.os.Parcel;
import android.os.Parcelable;

import com.seldevan.base.server.UserService;
import com.google.gson.annotations.Expose;

public class MediaBean implements Parcelable{

	public static final int TYPE_PIC = 0;
	public static final int TYPE_VIDEO = 1;
	
	/**
	 * Values of remote: the two local kinds make isLocal true, with ADDR_LOCAL_ORG pointing genUrl
	 * at orgpath and ADDR_LOCAL at filepath.
	 */
	public static final int ADDR_LOCAL_ORG = -1;	//使用原图
	public static final int ADDR_LOCAL = 0;
	public static final int ADDR_XLT = 1;
	public static final int ADDR_QINIU = 2;

    public int itype = TYPE_PIC;    //文件类型0：图片，1：视频
    public String filepath;
    public long graphtime;   // 拍摄时间
    public int videotime;    //视频时长
    public int remote = ADDR_LOCAL_ORG; //远程还是本地可从这个字段区分

    /* 以下为业务逻辑数据，需要时才填写 */
    public int width;
    public int height;
    public int mImageId;
    public int size;
    public CoverInfo data;
    
    
    @Expose private String mThumbnailPath;//本地缩略图路径
    @Expose private String mParentPath;
    @Expose public String orgpath;//原图地址
    
    /**
     * 本地生成
     */
    @Expose
    private boolean isSelected;
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them; isSelected comes back from
     * an int, where 1 means true and any other value false.
     */
    public MediaBean(Parcel in) {
    	this.itype = in.readInt();
    	this.remote = in.readInt();
    	this.orgpath = in.readString();
    	this.filepath = in.readString();
    	this.mThumbnailPath = in.readString();
    	this.mParentPath = in.readString();
    	this.graphtime = in.readLong();
    	this.videotime = in.readInt();
    	this.height = in.readInt();
    	this.width = in.readInt();
    	this.mImageId = in.readInt();
    	this.size = in.readInt();
    	this.isSelected = in.readInt() == 1 ? true : false;
    	this.data = in.readParcelable(CoverInfo.class.getClassLoader());
    }
    
    public MediaBean(){
    	this.itype = TYPE_PIC;
    	this.remote = ADDR_LOCAL_ORG;
    }
    
    public MediaBean(int type){
    	this.itype = type;
    	this.remote = ADDR_LOCAL_ORG;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.itype);
		dest.writeInt(this.remote);
		dest.writeString(this.orgpath);
		dest.writeString(this.filepath);
		dest.writeString(this.mThumbnailPath);
		dest.writeString(this.mParentPath);
		dest.writeLong(this.graphtime);
		dest.writeInt(this.videotime);
		dest.writeInt(this.height);
		dest.writeInt(this.width);
		dest.writeInt(this.mImageId);
		dest.writeInt(this.size);
		dest.writeInt(this.isSelected ? 1 : 0);
		dest.writeParcelable(this.data, flags);
	}
	
	
	public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
		
		@Override
		public MediaBean[] newArray(int size) {
			return new MediaBean[size];
		}
		
		@Override
		public MediaBean createFromParcel(Parcel source) {
			return new MediaBean(source);
		}
	};
	
	public int getMediaType() {
		return itype;
	}
	
	public void setMediaType(int itype) {
		this.itype = itype;
	}

	public int getmSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getVideoTime() {
		return videotime;
	}

	public void setVideoTime(int videotime) {
		this.videotime = videotime;
	}

	public int getImageId() {
		return mImageId;
	}

	public void setImageId(int imageId) {
		this.mImageId = imageId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isDefaultCheck) {
		this.isSelected = isDefaultCheck;
	}

	public String getPath() {
		return orgpath;
	}

	public void setPath(String filePath) {
		this.orgpath = filePath;
	}
	
	
	/**
	 * Only videos have a cover: a picture gets an empty string, and so does a video whose data or
	 * data.yt is null.
	 */
	public String getCover(){
		if(itype != TYPE_VIDEO){
			return "";
		}

	    return data != null && data.yt != null ? data.yt.genUrl() : "";
	}

	public void setCover(String coverpath){
	    data = new CoverInfo();
	    data.yt = new MediaBean();
	    data.yt.remote = ADDR_LOCAL;
	    data.yt.filepath = coverpath;
	    data.yt.setPath(coverpath);
	    
	}
	
	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public void setThumbnailPath(String mThumbnailPath) {
		this.mThumbnailPath = mThumbnailPath;
	}

	public String getParentPath() {
		return mParentPath;
	}

	public void setParentPath(String mParentPath) {
		this.mParentPath = mParentPath;
	}

	public long getModified() {
		return graphtime;
	}

	public void setModified(long mUpdatedTime) {
		this.graphtime = mUpdatedTime;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	
	@Override
	public String toString() {
		
		return "[path = " + orgpath + "],[thumbPath = " + mThumbnailPath +
				"],[addedTime = " + "" + "],[height = " + height + "],[width = " +
				width + "],[size = " + size + "]";
	}

	

	public boolean isLocal(){
	    return remote == ADDR_LOCAL || remote == ADDR_LOCAL_ORG;
	}
	
	public String getVideoUrl(){
	    return filepath;
	}
	
    public String genUrl() {
        
        return remote == ADDR_LOCAL ? "file://" + filepath : (remote == ADDR_QINIU ? filepath : (remote == ADDR_LOCAL_ORG ? "file://" + orgpath : filepath));

    }
    
    /**
     * For a picture on ADDR_QINIU it appends a resize query, e.g. width 200 and height 100 give
     * filepath + "?imageView2/1/w/200/h/100"; other pictures fall back to genUrl(), and anything
     * that is not a picture returns its cover URL or an empty string.
     */
    public String genUrl(int width, int height) {
        return  itype == TYPE_PIC
                ? (remote == ADDR_QINIU && itype == TYPE_PIC ? String.format("%s?imageView2/1/w/%d/h/%d", filepath, width, height) : genUrl() 
                )
                : (data != null && data.yt != null ? data.yt.genUrl()
                        : "");
    }

    
    public static String genQNFullUrl(String fileName) {
        return String.format("http://%s/%s", UserService.getQnDns(), fileName);
       
  }
}
