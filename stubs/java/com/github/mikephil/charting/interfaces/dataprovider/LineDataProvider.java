// Stand-in for MPAndroidChart's LineDataProvider (no registry serves MPAndroidChart): marker for LineChart.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
