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

    public interface OnDateTimeSetListener {
        void DateTimeSet(Date date);
    }

    private String mTitle;
    private Date mDate;
    private OnDateTimeSetListener mListener;

    public static DateTimePicker newInstance(String title, Date date, OnDateTimeSetListener listener) {
        DateTimePicker picker = new DateTimePicker();
        picker.mTitle = title;
        picker.mDate = date;
        picker.mListener = listener;
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);

        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);

        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setView(layout)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        mListener.DateTimeSet(calendar.getTime());
                    }
                })
                .create();
    }
}
