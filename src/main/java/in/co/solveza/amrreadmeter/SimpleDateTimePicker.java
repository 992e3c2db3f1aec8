/*
 * Pairs a DateTimePicker dialog with the FragmentManager that will show it: make builds the dialog
 * from a title, an initial date and a listener, and show then displays it under the tag
 * DateTimePicker.
 */
package in.co.solveza.amrreadmeter;

import android.support.v4.app.FragmentManager;

import java.util.Date;

public class SimpleDateTimePicker {

    private final DateTimePicker mPicker;
    private final FragmentManager mFragmentManager;

    /**
     * Private, so instances come only from make.
     */
    private SimpleDateTimePicker(DateTimePicker picker, FragmentManager fragmentManager) {
        mPicker = picker;
        mFragmentManager = fragmentManager;
    }

    public static SimpleDateTimePicker make(String title, Date date, DateTimePicker.OnDateTimeSetListener listener, FragmentManager fragmentManager) {
        return new SimpleDateTimePicker(DateTimePicker.newInstance(title, date, listener), fragmentManager);
    }

    public void show() {
        mPicker.show(mFragmentManager, "DateTimePicker");
    }
}
