// Stand-in for angads25's LabeledSwitch (no registry serves that library): draws a rounded rect in colorDisabled and the current label.
package com.github.angads25.toggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LabeledSwitch extends View {
    private boolean on;
    private String labelOn = "ON", labelOff = "OFF";
    private int colorDisabled = Color.LTGRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledSwitch(Context context) { super(context); }
    public LabeledSwitch(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setOn(boolean on) { this.on = on; invalidate(); }
    public boolean isOn() { return on; }
    public void setLabelOn(String labelOn) { this.labelOn = labelOn; invalidate(); }
    public void setLabelOff(String labelOff) { this.labelOff = labelOff; invalidate(); }
    public void setColorDisabled(int colorDisabled) { this.colorDisabled = colorDisabled; invalidate(); }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        float w = getWidth(), h = getHeight();
        paint.setColor(colorDisabled);
        // Always fills with colorDisabled and draws no thumb; the library's switch uses its on and
        // off colors and a thumb while enabled.
        c.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(h / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        c.drawText(on ? labelOn : labelOff, w / 2, h / 2 + h / 9, paint);
    }
}
