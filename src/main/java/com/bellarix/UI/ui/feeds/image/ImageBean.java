/*
 * Holds one picture's description (local and thumbnail paths, uploaded remote paths, timestamps,
 * dimensions, rotation, size and a selection flag) as a plain bean that Android can pass between
 * components through a Parcel. writeToParcel flattens the fields and the Parcel constructor reads
 * them back in the same order. CREATOR is the hook the platform calls to rebuild single beans or
 * arrays of them.
 */
package com.bellarix.UI.ui.feeds.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 对一个图片的描述
 */
public class ImageBean implements Parcelable{
    private String path;// 已添加到的路径
    private String thumbPath;// 缩略图路径
    private String remotePath;// 上传成功的远程地址
    private String remoteThumbPath;// 上传成功的远程缩略图地址
    private long addedTime ;// 第一次添加的时间
    private long modifiedTime;// 最后一次修改的时间
    private int height;// 高
    private int width;// 宽
    private int rotation;//照片旋转角度
    private int size;//照片大小
    private boolean selected;//是否选择

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public ImageBean() {
        super();
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public String getThumbPath() {
        return thumbPath;
    }
    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getRemoteThumbPath() {
        return remoteThumbPath;
    }

    public void setRemoteThumbPath(String remoteThumbPath) {
        this.remoteThumbPath = remoteThumbPath;
    }

    public long getAddedTime() {
        return addedTime;
    }
    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }
    public long getModifiedTime() {
        return modifiedTime;
    }
    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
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



    /**
     * Only path, thumbPath, addedTime, height, width and size are printed; remote paths,
     * modifiedTime, rotation and selected are left out.
     */
    @Override
    public String toString() {
        return "[path = " + path +
                "],[thumbPath = " + thumbPath +
                "],[addedTime = " + addedTime  +
                "],[height = " + height  +
                "],[width = " + width  +
                "],[size = " + size + "]";
    }



    /**
     * Returns 0 because only strings and primitives are written, no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is a contract with ImageBean(Parcel): both must list fields in exactly
     * the same sequence, otherwise later reads take the wrong bytes, for example width landing in
     * height. A new field has to be added at the same position in both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(thumbPath);
        dest.writeString(remotePath);
        dest.writeString(remoteThumbPath);
        dest.writeLong(addedTime);
        dest.writeLong(modifiedTime);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(rotation);
        dest.writeInt(size);
        // Parcel has no boolean writer used here, so the flag is stored as the int 1 or 0.
        dest.writeInt(selected ? 1 : 0);



    }

    public ImageBean(Parcel in) {
        path = in.readString();
        thumbPath = in.readString();
        remotePath = in.readString();
        remoteThumbPath  = in.readString();
        addedTime = in.readLong();
        modifiedTime = in.readLong();
        height = in.readInt();
        width  = in.readInt();
        rotation = in.readInt();
        size = in.readInt();
        // Only the value 1 gives true; any other int read here gives false.
        selected = in.readInt() == 1;

    }
    /**
     * Android looks up this static field to recreate beans; newArray lets a typed ImageBean[] be
     * built, for example when a list of beans is unparcelled.
     */
    public static final Parcelable.Creator<ImageBean> CREATOR = new Parcelable.Creator() {


        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
