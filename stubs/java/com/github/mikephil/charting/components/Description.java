// Stand-in for MPAndroidChart's Description (no registry serves MPAndroidChart): keeps text/enabled (not drawn).
package com.github.mikephil.charting.components;

public class Description {
    boolean enabled = true;
    String text = "";

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setText(String text) { this.text = text; }
}
