/*
 * Wraps one Date and formats it in the default locale as dd-MMM-yyyy: day, short month name,
 * four-digit year.
 */
package in.co.solveza.amrreadmeter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {

    private final Date mDate;

    public DateTime(Date date) {
        mDate = date;
    }

    public String getDateString() {
        return new SimpleDateFormat("dd-MMM-yyyy").format(mDate);
    }
}
