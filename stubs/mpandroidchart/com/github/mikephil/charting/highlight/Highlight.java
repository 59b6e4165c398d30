// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (not served by
// any registry here). The stand-in chart highlights nothing, so it carries nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
