// Stand-in for MPAndroidChart's LineChart (no registry serves MPAndroidChart): draws each data set as a line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;

public class LineChart extends Chart<LineData> implements LineDataProvider {
    public LineChart(Context context) { this(context, null); }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(new LineChartRenderer(this, getAnimator(), getViewPortHandler()));
    }
}
