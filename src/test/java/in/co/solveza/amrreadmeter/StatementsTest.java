/*
 * Checks the meter statements reached from a dashboard: Meter_Summary with its seven period rows
 * and two charts, the hourly and daily lists of MeterReading_Hourly, the minute table of
 * MeterReading_Minutes, and the drawer and Progress routes. flowSummary picks the subscriber
 * account and the Main Inlet Flow meter, which has a volume. pressureSummary goes through a
 * principal's subscriber list to Hotel Line Pressure, which has none. Chart entries and x-axis
 * labels are compared with the row or cell texts they are drawn from, so the two must stay in
 * step. Taps on summary rows are read back as intents before the screens are opened.
 */
package in.co.solveza.amrreadmeter;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatementsTest extends ScreenTest {

    /**
     * Row captions of Meter_Summary in list order: row 0 opens Live, row 1 opens minutes, rows 2
     * to 6 open hourly statements.
     */
    static final List<String> PERIODS = Arrays.asList("Live", "Last Hour", "Today", "Last 7 Days", "Last 30 Days", "This Week", "This Month");
    /**
     * Day-month-year then 24-hour time: the first 11 characters are the date, and characters from
     * index 12 on are HH:mm.
     */
    static final SimpleDateFormat MINUTE = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);

    @Test
    public void meterSummaryListsTheSevenPeriodsAndDrawsItsChartsFromThem() {
        Meter_Summary summary = flowSummary();
        ListView list = summary.findViewById(R.id.lstView_Meter);
        assertEquals("Main Inlet Flow", text(summary, R.id.txtView_Caption));
        assertEquals(PERIODS, column(list, R.id.txtView_Caption));
        // Only the date part is compared, so the minute in the caption may differ from the test's
        // clock.
        assertTrue(text(summary, R.id.txtView_Date).startsWith("As on " + MINUTE.format(new Date()).substring(0, 11)));
        assertEquals(VISIBLE, shown(summary, R.id.CardView_VolumeChart));
        assertEquals(VISIBLE, shown(row(list, 0), R.id.txtView_P2));

        List<String> p1 = column(list, R.id.txtView_P1), p2 = column(list, R.id.txtView_P2);
        Chart<?> line = summary.findViewById(R.id.LineChart_Average), bars = summary.findViewById(R.id.BarChart_Volume);
        // The line chart has one point per period, 7; the volume bars skip Live, giving 6, so bar
        // i belongs to row i + 1.
        assertEquals(7, line.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(6, bars.getData().getDataSetByIndex(0).getEntryCount());
        for (int i = 0; i < 7; i++) {
            // A delta of 0 requires the chart value to equal the row text parsed as a float.
            assertEquals(Float.parseFloat(p1.get(i)), at(line, i).getY(), 0);
            assertEquals(PERIODS.get(i), label(line, i));
            if (i > 0) {
                assertEquals(Float.parseFloat(p2.get(i)), at(bars, i - 1).getY(), 0);
                assertEquals(PERIODS.get(i), label(bars, i - 1));
            }
        }
    }

    @Test
    public void meterSummaryRowsOpenLiveTheLatestMinutesAndTheFivePeriodStatements() {
        Meter_Summary summary = flowSummary();
        // The Live row is checked with assertTarget only, because assertOpens expects the extras
        // of meter 101.
        assertEquals(1, assertTarget(tap(summary, 0), Live_Principal.class).getIntExtra("isSubscriber", 0));
        Intent minutes = assertOpens(tap(summary, 1), MeterReading_Minutes.class);
        // Empty Date and Time extras stand for the latest hour rather than a chosen one.
        assertEquals("", minutes.getStringExtra("Date"));
        assertEquals("", minutes.getStringExtra("Time"));
        for (int position = 2; position <= 6; position++) {
            // Period is the row minus one: Today in row 2 gives Period 1, This Month in row 6
            // gives Period 5.
            assertEquals(position - 1, assertOpens(tap(summary, position), MeterReading_Hourly.class).getIntExtra("Period", 0));
        }
    }

    @Test
    public void hourlyStatementOfTodayListsHoursNewestFirstAndChartsThemOldestFirst() throws Exception {
        MeterReading_Hourly hourly = open(flowSummary(), 2, MeterReading_Hourly.class);
        ListView list = hourly.findViewById(R.id.lstView_MeterReadings);
        int n = list.getAdapter().getCount();
        List<String> dates = column(list, R.id.txtView_MeterDate), times = column(list, R.id.txtView_MeterTime);
        List<String> avg = column(list, R.id.txtView_AvgValue), volume = column(list, R.id.txtView_Volume);
        // The caption of today's statement carries the date of the newest row.
        assertEquals("Meter Summary (" + dates.get(0) + ")", text(hourly, R.id.txtView_Caption));
        assertEquals(VISIBLE, shown(row(list, 0), R.id.txtView_MeterTime));
        assertEquals(VISIBLE, shown(row(list, 0), R.id.Layout_Parameter2));
        assertEquals(VISIBLE, shown(hourly, R.id.CardView_VolumeChart));

        Chart<?> line = hourly.findViewById(R.id.LineChart_Average), bars = hourly.findViewById(R.id.BarChart_Volume);
        // i walks the chart oldest first while r walks the list newest first; with n = 3, chart
        // point 0 is row 2 and point 2 is row 0.
        for (int i = 0, r = n - 1; i < n; i++, r--) {
            // The label is the date and the time, zero-padded when the listed time has four
            // characters, so 9:00 becomes 09:00 and the label fits MINUTE.
            assertEquals(dates.get(r) + (times.get(r).length() == 4 ? " 0" : " ") + times.get(r), label(line, i));
            // Each label parses with MINUTE and is strictly later than the one before it.
            if (i > 0) assertTrue(MINUTE.parse(label(line, i - 1)).before(MINUTE.parse(label(line, i))));
            assertEquals(Float.parseFloat(avg.get(r)), at(line, i).getY(), 0);
            assertEquals(Float.parseFloat(volume.get(r)), at(bars, i).getY(), 0);
        }

        // The hourly screen's chart container is Layout_Chart; the minute screen uses
        // Layout_VolumeChart.
        assertToggles(hourly, R.id.Layout_Chart);
    }

    @Test
    public void dailyRowOpensThatDaysHoursAndAnHourOpensItsMinutes() {
        MeterReading_Hourly daily = open(flowSummary(), 3, MeterReading_Hourly.class);
        ListView days = daily.findViewById(R.id.lstView_MeterReadings);
        assertEquals("Meter Summary (Last 7 Days)", text(daily, R.id.txtView_Caption));
        // Last 7 Days lists seven rows; row 1, the second day in the list, is used below.
        assertEquals(7, days.getAdapter().getCount());
        View yesterday = row(days, 1);
        String date = text(yesterday, R.id.txtView_Date);
        assertEquals(VISIBLE, shown(yesterday, R.id.txtView_Date));
        // Day rows label their button Summary, and hour rows label it Statement.
        assertEquals("Summary", text(yesterday, R.id.btn_Summary));

        yesterday.findViewById(R.id.btn_Summary).performClick();
        Intent intent = assertOpens(next(daily), MeterReading_Hourly.class);
        // A day's hours open as Period 1, with that day in the Date extra.
        assertEquals(1, intent.getIntExtra("Period", 0));
        assertEquals(date, intent.getStringExtra("Date"));
        MeterReading_Hourly hours = open(MeterReading_Hourly.class, intent);
        ListView list = hours.findViewById(R.id.lstView_MeterReadings);
        assertEquals("Meter Summary (" + date + ")", text(hours, R.id.txtView_Caption));
        assertEquals(Collections.nCopies(24, date), column(list, R.id.txtView_MeterDate));
        View last = row(list, 0);
        // Row 0 is 23:00 and the hours run newest first, so row 11 is 23 - 11 = 12:00, the Time
        // extra checked below.
        assertEquals("23:00", text(last, R.id.txtView_MeterTime));
        View noon = row(list, 11);
        assertEquals("Statement", text(noon, R.id.btn_Summary));

        noon.findViewById(R.id.btn_Summary).performClick();
        intent = assertOpens(next(hours), MeterReading_Minutes.class);
        assertEquals(date, intent.getStringExtra("Date"));
        assertEquals("12:00", intent.getStringExtra("Time"));
        MeterReading_Minutes minutes = open(MeterReading_Minutes.class, intent);
        assertEquals("Meter Statement (" + date + " 12:00)", text(minutes, R.id.txtView_Caption));
        // The 12:00 statement holds the four quarter hours from 11:15 up to and including 12:00.
        assertEquals(Arrays.asList(date + " 11:15", date + " 11:30", date + " 11:45", date + " 12:00"), cells(minutes, R.id.Layout_TableDateTime, 0));
    }

    @Test
    public void minutesOfTheLatestHourTabulateTheReadingsAndChartTheVolumeBetweenThem() throws Exception {
        MeterReading_Minutes minutes = open(flowSummary(), 1, MeterReading_Minutes.class);
        // Cell -1 reads every cell of the header's first row.
        assertEquals(Arrays.asList("Date & Time", "Flow (m3/h)", "Totalizer (m3)"), cells(minutes, R.id.Layout_TableHeader, -1));
        // Column 0 of the date-time table, and column 1, the totalizer, of the readings table.
        List<String> times = cells(minutes, R.id.Layout_TableDateTime, 0), totals = cells(minutes, R.id.Layout_TableMeterReadings, 1);
        assertEquals(4, times.size());
        String end = times.get(3);
        // The caption runs from one hour before the last reading to its time: a last reading at
        // 10:00 gives "(<date> 09:00 - 10:00)", and a last reading at 00:00 starts on the previous
        // date.
        assertEquals("Meter Statement (" + MINUTE.format(new Date(MINUTE.parse(end).getTime() - 3600000)) + " - " + end.substring(12) + ")",
                text(minutes, R.id.txtView_Caption));

        Chart<?> chart = minutes.findViewById(R.id.BarChart_VolumeMinute);
        // Four bars for four readings. Bar 0 has no earlier reading to subtract, so only bars 1 to
        // 3 are checked as differences.
        assertEquals(4, chart.getData().getDataSetByIndex(0).getEntryCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(times.get(i).substring(12), label(chart, i));
            // A tolerance of 0.01 absorbs float rounding: totals 100.25 and 101.10 give 0.85.
            if (i > 0) assertEquals(Float.parseFloat(totals.get(i)) - Float.parseFloat(totals.get(i - 1)), at(chart, i).getY(), 0.01);
        }

        assertEquals(VISIBLE, shown(minutes, R.id.btnView));
        assertToggles(minutes, R.id.Layout_VolumeChart);
    }

    @Test
    public void nonCumulativeMeterShowsNoVolumeInSummaryHoursOrMinutes() {
        Meter_Summary summary = pressureSummary();
        ListView list = summary.findViewById(R.id.lstView_Meter);
        // Without a second parameter the volume card is GONE, and each row hides the P2 name,
        // value and unit.
        assertEquals(GONE, shown(summary, R.id.CardView_VolumeChart));
        assertEquals(Collections.nCopies(7, "Pressure"), column(list, R.id.txtView_P1Name));
        for (int i = 0; i < 7; i++) for (int id : new int[]{R.id.txtView_P2Name, R.id.txtView_P2, R.id.txtView_P2UOM}) assertEquals(GONE, shown(row(list, i), id));

        MeterReading_Hourly hourly = open(summary, 2, MeterReading_Hourly.class);
        ListView hours = hourly.findViewById(R.id.lstView_MeterReadings);
        assertTrue(hours.getAdapter().getCount() >= 1);
        for (int i = 0; i < hours.getAdapter().getCount(); i++) assertEquals(GONE, shown(row(hours, i), R.id.Layout_Parameter2));
        // The hourly screen hides its volume card as INVISIBLE, while the summary uses GONE.
        assertEquals(INVISIBLE, shown(hourly, R.id.CardView_VolumeChart));

        MeterReading_Minutes minutes = open(summary, 1, MeterReading_Minutes.class);
        assertEquals(Arrays.asList("Date & Time", "Pressure (bar)"), cells(minutes, R.id.Layout_TableHeader, -1));
        assertEquals(GONE, shown(minutes, R.id.btnView));
        // With a single reading column, index 0 still holds four readings and index 1 is empty.
        assertEquals(4, cells(minutes, R.id.Layout_TableMeterReadings, 0).size());
        assertTrue(cells(minutes, R.id.Layout_TableMeterReadings, 1).isEmpty());
    }

    @Test
    public void volumeInTheDrawerOfTheSummaryAndItsStatementsOpensTheVolumes() {
        Meter_Summary summary = pressureSummary();
        // Opening each statement consumes the intent of its tap, so with the summary checked last,
        // next on it returns the drawer's intent.
        for (Activity screen : new Activity[]{open(summary, 2, MeterReading_Hourly.class), open(summary, 1, MeterReading_Minutes.class), summary}) {
            ((NavigationView) screen.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.menu_Volume, 0);
            assertTarget(next(screen), volume_principal.class);
        }
    }

    @Test
    public void progressOpensTodaysHourlyStatementOfItsMeterAfterThreeSeconds() throws Exception {
        // The subscriber account is chosen first; Progress is then opened directly with the extras
        // of meter 101.
        chooseAccount("Green Valley Apartments", SubscriberDashboard.class);
        Progress progress = open(Progress.class, new Intent(app(), Progress.class).putExtra("MeterID", 101).putExtra("Meter", "Main Inlet Flow"));
        assertNull(next(progress));
        // Waits past the three-second delay, then idles the looper so the posted start runs.
        Thread.sleep(3500);
        shadowOf(getMainLooper()).idle();
        Intent intent = assertOpens(next(progress), MeterReading_Hourly.class);
        assertEquals(1, intent.getIntExtra("Period", 0));
        ListView hours = open(MeterReading_Hourly.class, intent).findViewById(R.id.lstView_MeterReadings);
        assertTrue(hours.getAdapter().getCount() >= 1);
        // Every listed hour carries today's date, compared by its 11-character date part.
        assertEquals(Collections.nCopies(hours.getAdapter().getCount(), MINUTE.format(new Date()).substring(0, 11)), column(hours, R.id.txtView_MeterDate));
    }

    private static Meter_Summary flowSummary() { return summary(chooseAccount("Green Valley Apartments", SubscriberDashboard.class), "Main Inlet Flow"); }

    // a principal reaches Sunrise Hotel's pressure gauge through its "Subscribers" link and subscriber list
    private static Meter_Summary pressureSummary() {
        Activity principal = chooseAccount("City Water Utility", PrincipalDashboard.class);
        ArrayList<View> found = new ArrayList<>();
        principal.getWindow().getDecorView().findViewsWithText(found, "Subscribers", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches substrings without regard to case, so only a view whose text
        // is exactly Subscribers is clicked.
        for (View v : found) if (((TextView) v).getText().toString().equals("Subscribers")) v.performClick();
        Activity selection = follow(principal, Principal_SubscriberSelection.class);
        clickRow((ListView) selection.findViewById(R.id.lstView_Company), R.id.txtView_Organization, "Sunrise Hotel");
        return summary(follow(selection, SubscriberDashboard.class), "Hotel Line Pressure");
    }

    private static Meter_Summary summary(Activity dashboard, String meter) {
        ListView meters = dashboard.findViewById(R.id.lstView_Meters);
        // Clicks the row view itself rather than calling performItemClick on the list.
        row(meters, column(meters, R.id.txtView_Meter).indexOf(meter)).performClick();
        return (Meter_Summary) follow(dashboard, Meter_Summary.class);
    }

    private static Intent tap(Meter_Summary summary, int position) {
        ListView list = summary.findViewById(R.id.lstView_Meter);
        list.performItemClick(row(list, position), position, 0);
        // Returns the intent started by the tap and removes it from the queue.
        return next(summary);
    }

    /**
     * Opens the screen that a summary row leads to, after checking only its target class.
     */
    private static <T extends Activity> T open(Meter_Summary summary, int position, Class<T> expected) { return open(expected, assertTarget(tap(summary, position), expected)); }

    private static Intent assertTarget(Intent intent, Class<?> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int shown(Activity activity, int id) { return activity.findViewById(id).getVisibility(); }
    private static int shown(View root, int id) { return root.findViewById(id).getVisibility(); }

    // btnView swaps the table for the chart and back
    private static void assertToggles(Activity activity, int chart) {
        for (int visible : new int[]{GONE, VISIBLE}) {
            activity.findViewById(R.id.btnView).performClick();
            assertEquals(visible, shown(activity, R.id.Layout_Data));
            // GONE + VISIBLE - visible gives the other state: 8 + 0 - 8 = 0 and 8 + 0 - 0 = 8, so
            // the chart is always the opposite of the table.
            assertEquals(GONE + VISIBLE - visible, shown(activity, chart));
        }
    }

    // a statement of meter 101
    private static Intent assertOpens(Intent intent, Class<?> expected) {
        // 101 and Main Inlet Flow identify the flow meter that flowSummary reaches.
        assertEquals(101, assertTarget(intent, expected).getIntExtra("MeterID", 0));
        assertEquals("Main Inlet Flow", intent.getStringExtra("Meter"));
        return intent;
    }

    private static Entry at(Chart<?> chart, int i) { return chart.getData().getDataSetByIndex(0).getEntryForIndex(i); }
    /**
     * Passes the entry's x through the axis formatter, giving the label as drawn, such as a period
     * name or a time.
     */
    private static String label(Chart<?> chart, int i) { return chart.getXAxis().getValueFormatter().getFormattedValue(at(chart, i).getX(), chart.getXAxis()); }

    // texts of cell `cell` in every row of a table, or of every cell of its first row when cell is -1
    private static List<String> cells(Activity activity, int table, int cell) {
        ViewGroup layout = activity.findViewById(table);
        List<String> texts = new ArrayList<>();
        for (int r = 0; r < layout.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) layout.getChildAt(r);
            // With cell -1 only row 0 is read. With cell 1, a row that has only one child adds
            // nothing.
            for (int c = 0; c < row.getChildCount(); c++) if (c == cell || (cell < 0 && r == 0)) texts.add(((TextView) row.getChildAt(c)).getText().toString());
        }
        return texts;
    }
}
