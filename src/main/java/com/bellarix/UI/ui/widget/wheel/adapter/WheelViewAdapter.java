package com.bellarix.UI.ui.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图适配器
 * 
 */
public interface WheelViewAdapter {

    /**
     * 获得项目数
     * @return 项目数
     */
    public int getItemsCount();

    /**
     * 获得项目
     * @param index 项目位置
     * @param convertView 要回收的视图（如果存在）。其它情况为空，表示没有旧的视图可用
     * @param parent 此视图将附着到的父视图
     * @return 对应于指定位置数据的视图
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取要在项目上显示的空消息的视图
     * @param convertView 要回收的视图（如果存在）。其它情况为空，表示没有旧的视图可用
     * @param parent 此视图将附着到的父视图
     * @return 空值空视图
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册一个观测者进行改变
     * @param observer 要注册的对象
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 解除注册观察者更改
     * @param observer 要取消注册的分离器
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
