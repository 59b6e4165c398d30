// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (not served by any
// registry here); only the members this project calls. It keeps the slices and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    /**
     * Stored only; the stub leaves no gap, where MPAndroidChart leaves this many dp between
     * slices.
     */
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.GRAY);
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    List<PieEntry> getEntries() {
        return entries;
    }

    /** Colours repeat from the first when there are more slices than colours. */
    int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
