/*
 * Adapts a WheelItemSource to the wheel adapter base class, passing item count and item text
 * requests straight to the source given at construction.
 */
package com.bellarix.UI.ui.widget.wheel.adapter;

import android.content.Context;

import com.bellarix.UI.ui.widget.wheel.WheelItemSource;

public class WheelDataAdapter extends AbstractWheelAdapter {

    private WheelItemSource dataSource;

    public WheelDataAdapter(Context context, WheelItemSource dataSource) {
        super(context);
        this.dataSource = dataSource;
    }

    public WheelItemSource getDataSource() {
        return dataSource;
    }

    @Override
    public int getItemsCount() {
        // The source must be non-null, since every count and text lookup goes through it.
        return dataSource.getCount();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return dataSource.getItemText(index);
    }

}
