// Stand-in for MPAndroidChart's Legend (no registry serves MPAndroidChart): keeps enabled (not drawn).
package com.github.mikephil.charting.components;

public class Legend {
    boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
