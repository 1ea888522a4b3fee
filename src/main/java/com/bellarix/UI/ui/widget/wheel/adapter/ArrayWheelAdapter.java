package com.bellarix.UI.ui.widget.wheel.adapter;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * 
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

	// 项目
    private T items[];

    /**
     * 构造函数
     * @param context 程序上下文环境
     * @param items 项目数组
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);

        this.items = items;
    }

    
    /**
     * 得到一个项目的文本
	 * @param index 项目位置
	 * @return the item text or null 
	 */
    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

}
