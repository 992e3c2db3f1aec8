// Stand-in for MPAndroidChart's ViewPortHandler (no registry serves MPAndroidChart): keeps the max y scale.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    float maxScaleY = Float.MAX_VALUE;

    public void setMaximumScaleY(float maxScaleY) { this.maxScaleY = maxScaleY; }
}
