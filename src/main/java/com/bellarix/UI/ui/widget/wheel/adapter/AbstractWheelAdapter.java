/*
 * Base for text wheel adapters: subclasses supply only the text for an index, and getItem wraps it
 * in a centred TextView, reusing a recycled one when it can. Data set observers are kept in a
 * DataSetObservable.
 */
package com.bellarix.UI.ui.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文本滚轮适配器的基类：每一项是一个显示 getItemText 的 TextView
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    protected final Context context;
    private final DataSetObservable observers = new DataSetObservable();

    protected AbstractWheelAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index below zero, or at or past getItemsCount(), returns null instead of a view.
        if (index < 0 || index >= getItemsCount()) return null;
        // A recycled TextView is reused, and its gravity and text are set again each time because
        // it may still hold another item's values.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // No filler view is supplied for empty slots.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }
}
