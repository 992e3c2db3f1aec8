// Stand-in for de.nitri.gauge's Gauge (no registry serves that library): keeps its settings; draws an arc, the value's needle, the lower text.
package de.nitri.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Gauge extends View {
    private float minValue, maxValue = 100, value, valuePerNick = 1;
    private int totalNicks = 120;
    private String lowerText = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Gauge(Context context) { super(context); }
    public Gauge(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setMinValue(float minValue) { this.minValue = minValue; invalidate(); }
    public void setMaxValue(float maxValue) { this.maxValue = maxValue; invalidate(); }
    /**
     * Nick settings are stored but never drawn; the library's gauge draws its scale from
     * totalNicks and valuePerNick.
     */
    public void setValuePerNick(float valuePerNick) { this.valuePerNick = valuePerNick; }
    public void setTotalNicks(int totalNicks) { this.totalNicks = totalNicks; }
    public void setValue(float value) { this.value = value; invalidate(); }
    public float getValue() { return value; }
    public void setLowerText(String lowerText) { this.lowerText = lowerText; invalidate(); }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 15);
        paint.setColor(Color.GRAY);
        c.drawArc(cx - r, cy - r, cx + r, cy + r, 135, 270, false, paint);
        float f = maxValue > minValue ? Math.max(0, Math.min(1, (value - minValue) / (maxValue - minValue))) : 0;
        double a = Math.toRadians(135 + 270 * f);
        paint.setColor(Color.RED);
        c.drawLine(cx, cy, cx + (float) Math.cos(a) * r * 0.8f, cy + (float) Math.sin(a) * r * 0.8f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(r / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        if (lowerText != null) c.drawText(lowerText, cx, cy + r * 0.6f, paint);
    }
}
