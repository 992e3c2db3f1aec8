// Stand-in for MPAndroidChart's ChartAnimator (no registry serves MPAndroidChart): passed to renderers only.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
