// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData (not served by any
// registry here); only the members this project calls. It holds one data set and the share of
// each slice in the sum of their values.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
    private final PieDataSet dataSet;
    private boolean drawValues = true;
    private PercentFormatter formatter;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    public int getEntryCount() {
        return dataSet.getEntries().size();
    }

    public int getColor(int index) {
        return dataSet.getColor(index);
    }

    /** The slice's share of the sum of all values, from 0 to 1; 0 when the sum is not positive. */
    public float getShare(int index) {
        float sum = 0;
        for (PieEntry entry : dataSet.getEntries()) {
            sum += entry.getY();
        }
        return sum > 0 ? dataSet.getEntries().get(index).getY() / sum : 0;
    }
}
