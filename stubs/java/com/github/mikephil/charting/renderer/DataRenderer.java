// Stand-in for MPAndroidChart's DataRenderer (no registry serves MPAndroidChart): renderer base; draws value labels with mValuePaint.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer {
    public final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected ViewPortHandler mViewPortHandler;

    /**
     * Keeps no ChartAnimator, which the library's renderer also takes and holds.
     */
    protected DataRenderer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
        mValuePaint.setColor(color);
        c.drawText(formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler), x, y, mValuePaint);
    }
}
