/*
 * Two-step picker. The fragment's dialog lists provinces from a string array, and choosing one
 * opens a second AlertDialog with that province's cities. Choosing a city reports "province city"
 * to the listener.
 */
package com.bellarix.UI.ui.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bellarix.UI.R;

/**
 * 地区选择：先选省份，再选城市，返回"省份 城市"
 */
public class RegionSelectFragment extends DialogFragment {

    public interface OnClickReginSelectListener {
        void onData(String region);
    }

    private OnClickReginSelectListener listener;

    public static RegionSelectFragment newInstance(OnClickReginSelectListener listener) {
        RegionSelectFragment fragment = new RegionSelectFragment();
        // The listener is kept only in this field; showCities checks it for null before use.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] provinces = getResources().getStringArray(R.array.region_provinces);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.goods_receive_region)
                .setItems(provinces, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // region_cities has to be index-aligned with region_provinces. Each entry
                        // is one string split on the full-width comma "，", so "A，B，C" yields three
                        // cities.
                        showCities(provinces[which], getResources().getStringArray(R.array.region_cities)[which].split("，"));
                    }
                }).create();
    }

    private void showCities(final String province, final String[] cities) {
        // The city list is a separate AlertDialog shown directly, not one owned by this fragment.
        new AlertDialog.Builder(getActivity())
                .setTitle(province)
                .setItems(cities, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Province and city are joined by a single space: province P and city
                            // C give "P C".
                            listener.onData(province + " " + cities[which]);
                        }
                    }
                }).show();
    }
}
