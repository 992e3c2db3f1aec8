package in.co.solveza.amrreadmeter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

// A dialog with a date and a time picker that hands the chosen Date to its listener
public class DateTimePicker extends DialogFragment {

    /**
     * Called only when OK is pressed; Cancel closes the dialog without a call.
     */
    public interface OnDateTimeSetListener {
        void DateTimeSet(Date date);
    }

    // The title and date go in the arguments, which the dialog keeps when it is made anew (as on a rotation)
    private OnDateTimeSetListener mListener;

    /**
     * The listener lives only in a field, so it is lost when the dialog is made anew. The hosting
     * activity must then implement OnDateTimeSetListener, or OK throws ClassCastException.
     */
    public static DateTimePicker newInstance(String title, Date date, OnDateTimeSetListener listener) {
        DateTimePicker picker = new DateTimePicker();
        Bundle arguments = new Bundle();
        arguments.putString("Title", title);
        arguments.putSerializable("Date", date);
        picker.setArguments(arguments);
        picker.mListener = listener;
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) getArguments().getSerializable("Date"));

        final DatePicker datePicker = new DatePicker(getActivity());
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("Title"))
                .setView(layout)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Seconds are set to 0, but the milliseconds keep the value of the date
                        // given to newInstance.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        // a dialog made anew has no listener of its own: the screen that opened it is the listener
                        (mListener != null ? mListener : (OnDateTimeSetListener) getActivity()).DateTimeSet(calendar.getTime());
                    }
                })
                .create();
    }
}
