// Stand-in for MPAndroidChart's AxisBase (no registry serves MPAndroidChart): keeps axis settings and label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    /**
     * Apart from the value formatter, these settings are never read by this Chart; MPAndroidChart
     * uses them to lay out labels, grid lines and range.
     */
    boolean enabled = true, drawLabels = true, drawGridLines = true, granularityEnabled, centerAxisLabels, forceLabels;
    int labelCount = 6;
    float granularity = 1f, axisMinimum = Float.NaN, axisMaximum = Float.NaN;
    private IAxisValueFormatter valueFormatter = (value, axis) -> String.valueOf(Math.round(value));

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setDrawLabels(boolean drawLabels) { this.drawLabels = drawLabels; }
    public void setDrawGridLines(boolean drawGridLines) { this.drawGridLines = drawGridLines; }
    public void setLabelCount(int count) { labelCount = count; }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setGranularity(float granularity) { this.granularity = granularity; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    public void setCenterAxisLabels(boolean center) { centerAxisLabels = center; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
}
