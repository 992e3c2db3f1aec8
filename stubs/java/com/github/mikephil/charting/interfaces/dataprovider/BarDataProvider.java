// Stand-in for MPAndroidChart's BarDataProvider (no registry serves MPAndroidChart): marker for BarChart.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface BarDataProvider {
}
