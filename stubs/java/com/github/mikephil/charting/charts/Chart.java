// Stand-in for MPAndroidChart's Chart (no registry serves MPAndroidChart): the common chart View; draws one equal slot per
// entry (bars or line points), value labels via the renderer, x labels via the x axis' formatter; reports taps on a slot.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    /**
     * Zoom, scale, double-tap and per-tap highlight settings are stored but never read here;
     * MPAndroidChart applies them to touch gestures.
     */
    boolean touchEnabled = true, pinchZoom, doubleTapToZoom = true, scaleXEnabled = true, scaleYEnabled = true, highlightPerTap = true;
    /**
     * Extra offsets are never read; the library adds them to the chart's side margins.
     */
    float extraLeftOffset, extraRightOffset;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ChartAnimator animator = new ChartAnimator();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private DataRenderer renderer;
    private OnChartValueSelectedListener selectionListener;
    OnChartGestureListener gestureListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean down;
    private float vOrigin, vScale, vMin; // value -> pixel on the value axis

    public Chart(Context context) { this(context, null); }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() { return data; }
    public void setExtraLeftOffset(float offset) { extraLeftOffset = offset; }
    public void setExtraRightOffset(float offset) { extraRightOffset = offset; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectionListener = listener; }
    public void setOnChartGestureListener(OnChartGestureListener listener) { gestureListener = listener; }
    public void setRenderer(DataRenderer renderer) { this.renderer = renderer; }
    public DataRenderer getRenderer() { return renderer; }
    public ChartAnimator getAnimator() { return animator; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }

    private int count() {
        int n = 0;
        for (int s = 0; data != null && s < data.getDataSetCount(); s++) n += data.getDataSetByIndex(s).getEntryCount();
        return n;
    }

    private static float[] values(Entry e) {
        float[] stack = e instanceof BarEntry ? ((BarEntry) e).getYVals() : null;
        return stack != null ? stack : new float[]{e.getY()};
    }

    private float pos(float value) { return vOrigin + (value - vMin) * vScale; }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        float d = getResources().getDisplayMetrics().density, w = getWidth(), h = getHeight();
        textPaint.setTextSize(10 * d);
        textPaint.setColor(Color.DKGRAY);
        int n = count();
        // Without entries this prints its own fixed text; the library's no-data text can be
        // changed with setNoDataText.
        if (n == 0) {
            c.drawText("No chart data", w / 2, h / 2, textPaint);
            return;
        }
        boolean hor = this instanceof HorizontalBarChart;
        BarData bars = data instanceof BarData ? (BarData) data : null;
        float lo = 0, hi = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            DataSet<?> ds = data.getDataSetByIndex(s);
            for (int i = 0; i < ds.getEntryCount(); i++) {
                float acc = 0;
                for (float v : values(ds.getEntryForIndex(i))) {
                    acc += v;
                    lo = Math.min(lo, acc);
                    hi = Math.max(hi, acc);
                }
            }
        }
        if (hi == lo) hi = lo + 1;
        // The value axis always spans the data plus zero, with a sixth of the side left at each
        // end, and each entry gets an equal slot; axis minimum, maximum, label count and offsets
        // play no part, unlike the library.
        float side = hor ? w : h, band = side / 6, slot = (hor ? h : w) / n;
        vMin = lo;
        vScale = (side - 2 * band) / (hi - lo) * (hor ? 1 : -1);
        vOrigin = hor ? band : h - band;
        int k = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            DataSet<?> ds = data.getDataSetByIndex(s);
            renderer.mValuePaint.setTextSize(ds.getValueTextSize() * d);
            float ts = renderer.mValuePaint.getTextSize(), px = 0, py = 0;
            for (int i = 0; i < ds.getEntryCount(); i++) {
                Entry e = ds.getEntryForIndex(i);
                float mid = (k++ + 0.5f) * slot;
                if (bars != null) {
                    float[] vals = values(e);
                    boolean stacked = e instanceof BarEntry && ((BarEntry) e).getYVals() != null;
                    boolean above = ((BarChart) this).drawValueAboveBar;
                    float half = bars.getBarWidth() * slot / 2, acc = 0;
                    for (int j = 0; j < vals.length; j++) {
                        paint.setColor(ds.getColor(stacked ? j : i));
                        float a = pos(acc), b = pos(acc += vals[j]);
                        if (hor) c.drawRect(Math.min(a, b), mid - half, Math.max(a, b), mid + half, paint);
                        else c.drawRect(mid - half, Math.min(a, b), mid + half, Math.max(a, b), paint);
                        float lx = hor ? b + (above ? 2 : -2) * ts : mid, ly = hor ? mid + ts / 3 : above ? b - 4 * d : b + ts;
                        renderer.drawValue(c, ds.getValueFormatter(), vals[j], e, s, lx, ly, ds.getValueTextColor());
                    }
                } else {
                    float y = pos(e.getY());
                    paint.setColor(ds.getColor(0));
                    paint.setStrokeWidth(2 * d);
                    if (i > 0) c.drawLine(px, py, mid, y, paint);
                    c.drawCircle(mid, y, 3 * d, paint);
                    renderer.drawValue(c, ds.getValueFormatter(), e.getY(), e, s, mid, y - 5 * d, ds.getValueTextColor());
                    px = mid;
                    py = y;
                }
                // An x label is drawn for every entry at its slot, instead of the axis' evenly
                // spaced labels.
                float lx = hor ? band / 2 : mid, ly = hor ? mid : xAxis.getPosition() == XAxis.XAxisPosition.TOP ? band / 2 : h - band / 2;
                c.save();
                c.rotate(xAxis.getLabelRotationAngle(), lx, ly);
                c.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX(), xAxis), lx, ly, textPaint);
                c.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (!touchEnabled || selectionListener == null) return handled;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) down = true;
        else if (action == MotionEvent.ACTION_CANCEL) down = false;
        else if (action == MotionEvent.ACTION_UP && down) {
            down = false;
            float x = event.getX(), y = event.getY();
            if (x >= 0 && y >= 0 && x < getWidth() && y < getHeight())
                select(this instanceof HorizontalBarChart ? y / getHeight() : x / getWidth());
        }
        return true;
    }

    private void select(float fraction) {
        int k = (int) (fraction * count());
        for (int s = 0; data != null && s < data.getDataSetCount(); s++) {
            DataSet<?> ds = data.getDataSetByIndex(s);
            if (k < ds.getEntryCount()) {
                Entry e = ds.getEntryForIndex(k);
                selectionListener.onValueSelected(e, new Highlight(e.getX(), e.getY(), s));
                return;
            }
            k -= ds.getEntryCount();
        }
        selectionListener.onNothingSelected();
    }
}
