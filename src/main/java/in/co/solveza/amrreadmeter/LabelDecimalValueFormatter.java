/*
 * Value labels ignore the entry, data set index and viewport passed in; only the float itself is
 * formatted.
 */
package in.co.solveza.amrreadmeter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

// Labels chart values with three decimals
public class LabelDecimalValueFormatter implements IValueFormatter {

    /**
     * Keeps a leading zero, so 0.5 shows as 0.500; the decimal separator follows the default
     * locale.
     */
    private final DecimalFormat mFormat = new DecimalFormat("0.000");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value);
    }
}
