/*
 * Robolectric tests for the volume screens, the subscriber and meter listings, and the summary
 * selection screen with its date-time dialog. Each test chooses an account through the ScreenTest
 * helpers, opens a screen, and compares its rows, tabs, spinners and chart bars with the fixed
 * data. The local helpers open drawer items, check the six period rows, and read spinner items.
 */
package in.co.solveza.amrreadmeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The volume periods, the subscriber and meter listings and the summary selection screen
public class ListingsTest extends ScreenTest {

    /**
     * The period order is expected in both the list rows and the chart's x labels.
     */
    static final List<String> PERIODS =
            Arrays.asList("Today", "Yesterday", "This Week", "Last Week", "This Month", "Last Month");

    /**
     * Bar i sits at x = i, its height equals row i's total, and its label is PERIODS[i].
     */
    @Test
    public void volumeFromTheNavMenuListsTheSixPeriodsAndChartsEachRow() {
        Activity dashboard = chooseAccount("City Water Utility", PrincipalDashboard.class);
        volume_principal volume = (volume_principal) follow(menu(dashboard, R.id.menu_Volume), volume_principal.class);
        ListView list = volume.findViewById(R.id.lstView_Volume);
        List<String> totals = periods(list);

        BarChart chart = volume.findViewById(R.id.BarChart_Volume);
        BarDataSet bars = chart.getData().getDataSetByIndex(0);
        assertEquals(6, bars.getEntryCount());
        for (int i = 0; i < 6; i++) {
            Entry bar = bars.getEntryForIndex(i);
            assertEquals(i, bar.getX(), 0);
            assertEquals(Float.parseFloat(totals.get(i)), bar.getY(), 0);
            assertEquals(PERIODS.get(i), chart.getXAxis().getValueFormatter().getFormattedValue(bar.getX(), chart.getXAxis()));
        }
        // the inlet flows run all day, and today lies inside this week and this month
        double today = Double.parseDouble(totals.get(0));
        assertTrue(today > 0);
        assertTrue(today <= Double.parseDouble(totals.get(2)) && today <= Double.parseDouble(totals.get(4)));
    }

    @Test
    public void totalVolumeHasWaterPressureAndTankTabsListingAndChartingThePeriods() {
        chooseAccount("City Water Utility", PrincipalDashboard.class);
        principal_TotalVolume screen = open(principal_TotalVolume.class);
        // Idling the main looper lets the pager create its fragments before their views are read.
        shadowOf(getMainLooper()).idle();
        TabLayout tabs = screen.findViewById(R.id.mTab_ID);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Water", "Pressure", "Tank"), titles);

        ViewPager pager = screen.findViewById(R.id.mViewpager_ID);
        // The first page's fragment view is checked with the same period rules as the principal
        // volume screen.
        View first = ((MyPagerAdapter) pager.getAdapter()).getItem(0).getView();
        List<String> totals = periods((ListView) first.findViewById(R.id.lstView_Volume));
        BarChart chart = first.findViewById(R.id.BarChart_Volume);
        assertEquals(6, chart.getData().getDataSetByIndex(0).getEntryCount());
        for (int i = 0; i < 6; i++) {
            Entry bar = chart.getData().getDataSetByIndex(0).getEntryForIndex(i);
            assertEquals(Float.parseFloat(totals.get(i)), bar.getY(), 0);
            assertEquals(PERIODS.get(i), chart.getXAxis().getValueFormatter().getFormattedValue(bar.getX(), chart.getXAxis()));
        }
    }

    /**
     * The listing shows the three subscribers with their mobile numbers. Tapping Sunrise Hotel
     * sends SubscriberID 12 to Meters_listing, which then lists meters 106 to 108.
     */
    @Test
    public void principalListsItsSubscribersAndATapOpensThatSubscribersMeters() {
        chooseAccount("City Water Utility", PrincipalDashboard.class);
        subscriber_Listing listing = open(subscriber_Listing.class);
        ListView list = listing.findViewById(R.id.lstView_Subscribers);
        assertEquals(Arrays.asList("Green Valley Apartments", "Sunrise Hotel", "Riverside School"),
                column(list, R.id.txtView_Subscriber));
        assertEquals(Arrays.asList("9876543210", "9123456780", "9988776655"), column(list, R.id.txtView_MobileNo));

        clickRow(list, R.id.txtView_Subscriber, "Sunrise Hotel");
        Intent tapped = next(listing);
        assertEquals(Meters_listing.class.getName(), tapped.getComponent().getClassName());
        assertEquals(12, tapped.getIntExtra("SubscriberID", 0));
        Meters_listing meters = open(Meters_listing.class, tapped);
        ListView rows = meters.findViewById(R.id.lstView_Meters);
        assertEquals(Arrays.asList("106", "107", "108"), column(rows, R.id.txtView_MeterID));
        assertEquals(Arrays.asList("Hotel Inlet Flow", "Hotel Line Pressure", "Sump Level"), column(rows, R.id.txtView_Meter));
    }

    /**
     * A subscriber account sees one row, its own.
     */
    @Test
    public void subscriberListsOnlyItself() {
        chooseAccount("Green Valley Apartments", SubscriberDashboard.class);
        ListView list = open(subscriber_Listing.class).findViewById(R.id.lstView_Subscribers);
        assertEquals(Arrays.asList("Green Valley Apartments"), column(list, R.id.txtView_Subscriber));
        assertEquals(Arrays.asList("9876543210"), column(list, R.id.txtView_MobileNo));
    }

    /**
     * The subscriber spinner lists the principal's three subscribers. Selecting index 1, Sunrise
     * Hotel, and idling reloads the meter spinner with that hotel's three meters.
     */
    @Test
    public void principalSummaryPicksASubscriberThenItsMeters() {
        Activity dashboard = chooseAccount("City Water Utility", PrincipalDashboard.class);
        Activity selection = follow(menu(dashboard, R.id.menu_Summary), subscriber_meter_selection.class);
        shadowOf(getMainLooper()).idle();
        Spinner subscribers = selection.findViewById(R.id.SpinnerSubscriber);
        assertEquals(View.VISIBLE, subscribers.getVisibility());
        assertEquals(Arrays.asList("Green Valley Apartments", "Sunrise Hotel", "Riverside School"), items(subscribers));

        subscribers.setSelection(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Hotel Inlet Flow", "Hotel Line Pressure", "Sump Level"),
                items((Spinner) selection.findViewById(R.id.SpinnerMeter)));
    }

    /**
     * For a subscriber account both the caption and the subscriber spinner are GONE, and the meter
     * spinner lists all five of its own meters.
     */
    @Test
    public void subscriberSummaryHidesTheSubscriberChoiceAndListsItsOwnMeters() {
        Activity dashboard = chooseAccount("Green Valley Apartments", SubscriberDashboard.class);
        Activity selection = follow(menu(dashboard, R.id.menu_Summary), subscriber_meter_selection.class);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, selection.findViewById(R.id.txtView_CaptionSubscriber).getVisibility());
        assertEquals(View.GONE, selection.findViewById(R.id.SpinnerSubscriber).getVisibility());
        assertEquals(Arrays.asList("Main Inlet Flow", "Overhead Tank Level", "Booster Pump", "Pump Room Door",
                "Pump Room Motion"), items((Spinner) selection.findViewById(R.id.SpinnerMeter)));
    }

    /**
     * Pressing OK without changing the pickers writes the current date as dd-MMM-yyyy into From
     * and leaves To empty. Either day is accepted in case midnight passes during the test. The
     * dialog restored after recreate has no listener of its own, so the date reaches the new
     * screen through DateTimePicker's fallback to its activity.
     */
    @Test
    public void fromDateIsChosenInTheDateTimeDialog() {
        Activity dashboard = chooseAccount("City Water Utility", PrincipalDashboard.class);
        subscriber_meter_selection selection =
                (subscriber_meter_selection) follow(menu(dashboard, R.id.menu_Summary), subscriber_meter_selection.class);
        SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy");
        String before = day.format(new Date());
        selection.findViewById(R.id.edtText_FromDate).performClick();
        shadowOf(getMainLooper()).idle();
        // The dialog is looked up by the "DateTimePicker" tag it was shown under.
        DialogFragment picker = (DialogFragment) selection.getSupportFragmentManager().findFragmentByTag("DateTimePicker");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        String chosen = text(selection, R.id.edtText_FromDate);
        assertTrue(chosen, chosen.equals(before) || chosen.equals(day.format(new Date())));
        assertEquals("", text(selection, R.id.edtText_ToDate));

        // the open dialog outlives the screen being made anew, as on a rotation
        ActivityController<subscriber_meter_selection> rotated =
                Robolectric.buildActivity(subscriber_meter_selection.class, next(menu(dashboard, R.id.menu_Summary))).setup();
        rotated.get().findViewById(R.id.edtText_ToDate).performClick();
        shadowOf(getMainLooper()).idle();
        // recreate builds a new activity, and the fragment manager restores the open dialog with
        // its arguments.
        rotated.recreate();
        shadowOf(getMainLooper()).idle();
        picker = (DialogFragment) rotated.get().getSupportFragmentManager().findFragmentByTag("DateTimePicker");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        chosen = text(rotated.get(), R.id.edtText_ToDate);
        assertTrue(chosen, chosen.equals(before) || chosen.equals(day.format(new Date())));
    }

    // Chooses a navigation drawer item as the user does
    private static Activity menu(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navView)).getMenu().performIdentifierAction(item, 0);
        return activity;
    }

    // Checks the period labels in Sortby order and 3-decimal totals; returns the totals
    private static List<String> periods(ListView list) {
        assertEquals(PERIODS, column(list, R.id.txtView_Day));
        List<String> totals = column(list, R.id.txtView_Total);
        for (String total : totals) {
            assertTrue(total, total.matches("\\d+\\.\\d{3}"));
        }
        return totals;
    }

    private static List<String> items(Spinner spinner) {
        Adapter adapter = spinner.getAdapter();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf turns each adapter item into the text that is compared.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }
}
