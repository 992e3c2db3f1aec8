// Stand-in for MPAndroidChart's ChartTouchListener (no registry serves MPAndroidChart): holds the ChartGesture type.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    public enum ChartGesture { NONE }
}
