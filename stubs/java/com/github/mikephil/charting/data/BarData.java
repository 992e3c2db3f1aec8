// Stand-in for MPAndroidChart's BarData (no registry serves MPAndroidChart): bar data sets plus bar width (share of a slot).
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) { super(Arrays.asList(dataSets)); }
    public void setBarWidth(float barWidth) { this.barWidth = barWidth; }
    public float getBarWidth() { return barWidth; }
}
