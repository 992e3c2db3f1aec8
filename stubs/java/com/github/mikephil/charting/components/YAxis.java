// Stand-in for MPAndroidChart's YAxis (no registry serves MPAndroidChart): keeps its settings (not drawn).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    boolean drawTopYLabelEntry = true;

    public void setDrawTopYLabelEntry(boolean draw) { drawTopYLabelEntry = draw; }
}
