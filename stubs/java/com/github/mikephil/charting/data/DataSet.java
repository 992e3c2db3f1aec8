// Stand-in for MPAndroidChart's DataSet (no registry serves MPAndroidChart): entries plus colors and value-label settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;
import java.util.Locale;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 10f;
    /**
     * Fixed three decimals; the library's default formatter derives its decimals from the data.
     */
    private IValueFormatter valueFormatter = (value, entry, dataSetIndex, viewPortHandler) -> String.format(Locale.US, "%.3f", value);

    /**
     * The label is dropped; MPAndroidChart keeps it for the legend.
     */
    protected DataSet(List<T> entries, String label) { this.entries = entries; }
    public int getEntryCount() { return entries.size(); }
    public T getEntryForIndex(int index) { return entries.get(index); }
    public void setColors(int... colors) { this.colors = colors; }

    public int getColor(int i) { return colors[i % colors.length]; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setValueFormatter(IValueFormatter formatter) { valueFormatter = formatter; }
    public IValueFormatter getValueFormatter() { return valueFormatter; }
}
