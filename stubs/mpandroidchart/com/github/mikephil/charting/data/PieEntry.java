// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (not served by any
// registry here): one slice's value and label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    /**
     * Kept but never drawn, unlike MPAndroidChart, which draws entry labels on the slices.
     */
    private final String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }
}
