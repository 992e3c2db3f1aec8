// Stand-in for MPAndroidChart's BarChart (no registry serves MPAndroidChart): draws entries as (stacked) bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends Chart<BarData> implements BarDataProvider {
    boolean drawValueAboveBar = true, fitBars;

    public BarChart(Context context) { this(context, null); }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(new BarChartRenderer(this, getAnimator(), getViewPortHandler()));
    }

    public void setDrawValueAboveBar(boolean above) { drawValueAboveBar = above; }
    /**
     * Stored but never read here; MPAndroidChart pads the x range by half a bar.
     */
    public void setFitBars(boolean fitBars) { this.fitBars = fitBars; }
}
