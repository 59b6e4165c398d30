/*
 * An ArrayAdapter of plain strings that uses the platform's stock spinner layouts.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The label sizes of the size spinner, one text row each; the selected item is its text.
 */
public class SpinnerItemAdapter extends ArrayAdapter<String> {

    public SpinnerItemAdapter(Context context, List<String> dataList) {
        super(context, android.R.layout.simple_spinner_item, dataList);
        // The open list uses the platform drop-down row instead of the closed spinner's row
        // layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
