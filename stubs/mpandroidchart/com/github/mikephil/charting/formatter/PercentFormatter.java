// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.PercentFormatter (not
// served by any registry here). The project draws no values (setDrawValues(false)), so it formats
// nothing.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
