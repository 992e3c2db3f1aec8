/*
 * Robolectric tests that drive the dashboards as a user does: they choose an account, then check
 * the counts, charts and meter rows, and which screen each tap, menu item or Back starts. They use
 * helpers inherited from ScreenTest and fixed database data: the principal City Water Utility has
 * the subscribers Green Valley Apartments, Sunrise Hotel and Riverside School. SharedHelper's
 * static fields carry the chosen account, so every test first picks one, and its screens then read
 * that account's IDs.
 */
package in.co.solveza.amrreadmeter;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.angads25.toggle.LabeledSwitch;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import de.nitri.gauge.Gauge;
import stubs.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardsTest extends ScreenTest {

    /**
     * Choosing the principal account sets CompanyID 1 and SubscriberID 10 from its row. The
     * connection bars hold 2 at x index 0, which is labelled "Active", and 3 at index 1.
     */
    @Test
    public void principalAccountOpensTheDashboardWithConnectionsUsageAndMeterTypes() {
        Activity dashboard = chooseAccount("City Water Utility", PrincipalDashboard.class);
        assertEquals(1, SharedHelper.CompanyID);
        assertEquals(10, SharedHelper.SubscriberID);
        assertTrue(SharedHelper.bolPrincipalLogin);
        assertEquals("City Water Utility", text(dashboard, R.id.txtView_CompanyName));

        assertEquals("8", text(dashboard, R.id.txtView_InUse));
        assertEquals("1", text(dashboard, R.id.txtView_Below30Days));
        assertEquals("1", text(dashboard, R.id.txtView_Above30Days));
        assertEquals("1", text(dashboard, R.id.txtView_NoReading));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.Layout_ConnectionPending).getVisibility());

        BarChart connections = dashboard.findViewById(R.id.BarChart_Connections);
        DataSet<?> bars = connections.getData().getDataSetByIndex(0);
        assertEquals(2f, bars.getEntryForIndex(0).getY(), 0);
        assertEquals(3f, bars.getEntryForIndex(1).getY(), 0);
        assertEquals("Active", connections.getXAxis().getValueFormatter().getFormattedValue(0, connections.getXAxis()));

        ListView types = dashboard.findViewById(R.id.lstView_MeterType);
        assertEquals(Arrays.asList("Flow Meter", "Level Sensor", "Pump Controller", "Door Sensor", "Motion Sensor", "Pressure Gauge"),
                column(types, R.id.txtView_MeterType));
        // The connection counts run in the same order as the six meter types above.
        assertEquals(Arrays.asList("3", "3", "1", "2", "1", "1"), column(types, R.id.txtView_Connections));
    }

    /**
     * The chart has two bars side by side. A tap at three quarters of its width lands on the
     * second bar and starts nothing, so next gives null. A tap at one quarter lands on the first,
     * Active, bar and opens the subscriber selection.
     */
    @Test
    public void activeBarAndSubscribersOpenTheSubscriberSelectionAndBackOpensTheAccounts() {
        Activity dashboard = chooseAccount("City Water Utility", PrincipalDashboard.class);
        BarChart connections = dashboard.findViewById(R.id.BarChart_Connections);
        tap(connections, connections.getWidth() * 3 / 4);
        assertNull(next(dashboard));
        tap(connections, connections.getWidth() / 4);
        assertEquals(Principal_SubscriberSelection.class.getName(), next(dashboard).getComponent().getClassName());

        // The Subscribers entry has no ID in use here, so it is found by its label.
        findByText(dashboard.getWindow().getDecorView(), "Subscribers").performClick();
        assertEquals(Principal_SubscriberSelection.class.getName(), next(dashboard).getComponent().getClassName());

        // Back and a tap on the company name both start CompanySelection, which the dashboard had
        // finished.
        dashboard.onBackPressed();
        assertEquals(CompanySelection.class.getName(), next(dashboard).getComponent().getClassName());
        dashboard.findViewById(R.id.txtView_CompanyName).performClick();
        assertEquals(CompanySelection.class.getName(), next(dashboard).getComponent().getClassName());
    }

    /**
     * The selection lists the principal's three subscribers, all captioned "Subscriber". Clicking
     * Sunrise Hotel sets SubscriberID 12, and its dashboard lists meters 106 to 108. Back from a
     * dashboard reached this way returns to the selection, not to the account list.
     */
    @Test
    public void principalPicksASubscriberWhoseDashboardBacksToTheSelection() {
        chooseAccount("City Water Utility", PrincipalDashboard.class);
        Principal_SubscriberSelection selection = open(Principal_SubscriberSelection.class);
        ListView list = selection.findViewById(R.id.lstView_Company);
        assertEquals(Arrays.asList("Green Valley Apartments", "Sunrise Hotel", "Riverside School"), column(list, R.id.txtView_Organization));
        assertEquals(Arrays.asList("Subscriber", "Subscriber", "Subscriber"), column(list, R.id.txtView_Category));

        clickRow(list, R.id.txtView_Organization, "Sunrise Hotel");
        assertEquals(12, SharedHelper.SubscriberID);
        Activity dashboard = follow(selection, SubscriberDashboard.class);
        assertEquals("Sunrise Hotel", text(dashboard, R.id.txtView_CompanyName));
        assertEquals(Arrays.asList("106", "107", "108"), column((ListView) dashboard.findViewById(R.id.lstView_Meters), R.id.txtView_MeterID));

        dashboard.onBackPressed();
        assertEquals(Principal_SubscriberSelection.class.getName(), next(dashboard).getComponent().getClassName());
    }

    /**
     * Accounts reuses CompanySelection, so it lists both accounts of the mobile again: the
     * principal and the Green Valley Apartments subscriber.
     */
    @Test
    public void accountsMenuListsTheAccountsOfTheMobileAgain() {
        chooseAccount("City Water Utility", PrincipalDashboard.class);
        Principal_SubscriberSelection selection = open(Principal_SubscriberSelection.class);
        shadowOf(selection).clickMenuItem(R.id.action_accounts);
        Activity accounts = follow(selection, Accounts.class);
        assertEquals(Arrays.asList("City Water Utility", "Green Valley Apartments"),
                column((ListView) accounts.findViewById(R.id.lstView_Company), R.id.txtView_Organization));
    }

    @Test
    public void principalDashboardThatCannotReachTheDatabaseSaysSoAndDrawsNoCounts() {
        chooseAccount("City Water Utility", PrincipalDashboard.class);
        // The database is made unreachable only for this test. The finally block restores it so
        // that later tests can connect.
        StandIns.databaseDown(true);
        try {
            Activity dashboard = open(PrincipalDashboard.class);
            // A chart that was never given data returns null from getData.
            assertNull(((BarChart) dashboard.findViewById(R.id.BarChart_Connections)).getData());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error in Principal Dashboard"));
        } finally {
            StandIns.databaseDown(false);
        }
    }

    /**
     * Under the German locale decimals are written with a comma, but Float.parseFloat accepts only
     * a dot. The flow text parsing here therefore shows it is written with a dot. The volume chart
     * must also still build all six bars.
     */
    @Test
    public void readingsAndVolumesShowUnderADecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            View flow = row((ListView) chooseAccount("Green Valley Apartments", SubscriberDashboard.class).findViewById(R.id.lstView_Meters), 0);
            assertEquals(Float.parseFloat(text(flow, R.id.txtView_Flow).replace(" m3/h", "")), ((Gauge) flow.findViewById(R.id.gauge1)).getValue(), 0);

            Activity principal = chooseAccount("City Water Utility", PrincipalDashboard.class);
            ((NavigationView) principal.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.menu_Volume, 0);
            BarChart volumes = follow(principal, volume_principal.class).findViewById(R.id.BarChart_Volume);
            assertEquals(6, volumes.getData().getDataSetByIndex(0).getEntryCount());
        } finally {
            // Restoring the default locale keeps the other tests unaffected.
            Locale.setDefault(locale);
        }
    }

    /**
     * Checks that each meter row shows only its type's widget. Row 0, the flow meter, shows a
     * gauge set to the flow value and a totalizer. Row 1, the level sensor, shows a stacked bar.
     * Row 2 shows a pump switch. Row 3 shows the door's OPEN or CLOSED status. Row 4 shows the
     * motion sensor's FOUND or NOT FOUND status.
     */
    @Test
    public void subscriberDashboardShowsEachMeterWithTheWidgetOfItsType() {
        Activity dashboard = chooseAccount("Green Valley Apartments", SubscriberDashboard.class);
        assertEquals(11, SharedHelper.SubscriberID);
        assertFalse(SharedHelper.bolPrincipalLogin);
        ListView meters = dashboard.findViewById(R.id.lstView_Meters);
        assertEquals(Arrays.asList("101", "102", "103", "104", "105"), column(meters, R.id.txtView_MeterID));

        View flow = row(meters, 0);
        float value = Float.parseFloat(text(flow, R.id.txtView_Flow).replace(" m3/h", ""));
        assertEquals(View.VISIBLE, flow.findViewById(R.id.gauge1).getVisibility());
        assertEquals(value, ((Gauge) flow.findViewById(R.id.gauge1)).getValue(), 0);
        assertTrue(text(flow, R.id.txtView_Totalizer).endsWith(" m3"));
        assertEquals(View.VISIBLE, flow.findViewById(R.id.txtView_Totalizer).getVisibility());
        assertEquals(View.GONE, flow.findViewById(R.id.BarChart_Reading).getVisibility());

        View level = row(meters, 1);
        float height = Float.parseFloat(text(level, R.id.txtView_Flow).replace(" m", ""));
        BarChart bar = level.findViewById(R.id.BarChart_Reading);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, level.findViewById(R.id.gauge1).getVisibility());
        // The bar stacks the level height with the rest of 5. For example, a height of 3.2 gives
        // {3.2, 1.8}.
        assertArrayEquals(new float[]{height, 5 - height}, ((BarEntry) bar.getData().getDataSetByIndex(0).getEntryForIndex(0)).getYVals(), 0.001f);

        View pump = row(meters, 2);
        LabeledSwitch labeledSwitch = pump.findViewById(R.id.switch_MeterStatus);
        assertEquals(View.VISIBLE, labeledSwitch.getVisibility());
        // The switch is on exactly when the reading status reads "On".
        assertEquals(text(pump, R.id.txtView_ReadingStatus).equals("On"), labeledSwitch.isOn());

        View door = row(meters, 3);
        assertEquals(View.VISIBLE, door.findViewById(R.id.Layout_OpenClose).getVisibility());
        assertEquals(text(door, R.id.txtView_ReadingStatus).toUpperCase(), text(door, R.id.txtView_OpenCloseStatus));
        assertTrue(Arrays.asList("CLOSED", "OPEN").contains(text(door, R.id.txtView_OpenCloseStatus)));

        View motion = row(meters, 4);
        assertEquals(View.VISIBLE, motion.findViewById(R.id.Layout_DigitalIO).getVisibility());
        assertTrue(Arrays.asList("FOUND", "NOT FOUND").contains(text(motion, R.id.txtView_DigitalIOStatus)));
        assertEquals(View.GONE, motion.findViewById(R.id.gauge1).getVisibility());
    }

    /**
     * Meter 101's fresh reading shows the Live marker and hides the status dot. Older readings
     * hide Live and colour the dot: Caption1 for Sunrise Hotel's first meter, Orange for its
     * third, and color_red for Riverside School's second meter.
     */
    @Test
    public void statusDotFollowsTheMinutesSinceTheLastReading() {
        Activity dashboard = chooseAccount("Green Valley Apartments", SubscriberDashboard.class);
        View live = row((ListView) dashboard.findViewById(R.id.lstView_Meters), 0);
        assertEquals(View.VISIBLE, live.findViewById(R.id.txtView_Live).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.txtView_MeterStatus).getVisibility());

        chooseAccount("City Water Utility", PrincipalDashboard.class);
        Principal_SubscriberSelection selection = open(Principal_SubscriberSelection.class);
        clickRow((ListView) selection.findViewById(R.id.lstView_Company), R.id.txtView_Organization, "Sunrise Hotel");
        ListView hotel = follow(selection, SubscriberDashboard.class).findViewById(R.id.lstView_Meters);
        assertStatus(row(hotel, 0), R.color.Caption1);
        assertStatus(row(hotel, 2), R.color.Orange);

        selection = open(Principal_SubscriberSelection.class);
        clickRow((ListView) selection.findViewById(R.id.lstView_Company), R.id.txtView_Organization, "Riverside School");
        ListView school = follow(selection, SubscriberDashboard.class).findViewById(R.id.lstView_Meters);
        assertEquals(Arrays.asList("109", "111"), column(school, R.id.txtView_MeterID));
        assertStatus(row(school, 1), R.color.color_red);
    }

    /**
     * Tapping the pump row starts nothing. Tapping the level row opens Meter_Summary with MeterID
     * 102 and the meter's name. Advancing the main looper by 20 seconds replaces the list's
     * adapter, which shows that the list reloaded.
     */
    @Test
    public void tappingAGaugeOrBarMeterOpensItsSummaryAndTheListRefreshesEveryTwentySeconds() {
        Activity dashboard = chooseAccount("Green Valley Apartments", SubscriberDashboard.class);
        ListView meters = dashboard.findViewById(R.id.lstView_Meters);
        row(meters, 2).performClick();
        assertNull(next(dashboard));
        row(meters, 1).performClick();
        Intent summary = next(dashboard);
        assertEquals(Meter_Summary.class.getName(), summary.getComponent().getClassName());
        assertEquals(102, summary.getIntExtra("MeterID", 0));
        assertEquals("Overhead Tank Level", summary.getStringExtra("Meter"));

        Object adapter = meters.getAdapter();
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        assertNotSame(adapter, meters.getAdapter());

        // a dashboard that is gone refreshes no more
        ActivityController<SubscriberDashboard> closed = Robolectric.buildActivity(SubscriberDashboard.class).setup();
        ListView list = closed.get().findViewById(R.id.lstView_Meters);
        adapter = list.getAdapter();
        // After destroy, the same 20-second advance leaves the old adapter in place, so the
        // refresh stops along with the screen.
        closed.pause().stop().destroy();
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        assertSame(adapter, list.getAdapter());

        dashboard.onBackPressed();
        assertEquals(CompanySelection.class.getName(), next(dashboard).getComponent().getClassName());
    }

    /**
     * Volume is visible for the principal account and hidden for the subscriber. Live carries
     * isSubscriber 0 for the principal, and Live_Principal forwards it to the subscriber
     * selection. For the subscriber, Summary carries isSubscriber 1, and Live is forwarded to
     * SubscriberDashboard.
     */
    @Test
    public void drawerMenusOpenLiveAndSummaryAndShowVolumeOnlyForItsAccounts() {
        Activity principal = chooseAccount("City Water Utility", PrincipalDashboard.class);
        NavigationView navigation = principal.findViewById(R.id.navView);
        assertTrue(navigation.getMenu().findItem(R.id.menu_Volume).isVisible());
        navigation.getMenu().performIdentifierAction(R.id.menu_Live, 0);
        Intent live = next(principal);
        assertEquals(0, live.getIntExtra("isSubscriber", -1));
        follow(Robolectric.buildActivity(Live_Principal.class, live).setup().get(), Principal_SubscriberSelection.class);
        navigation.getMenu().performIdentifierAction(R.id.menu_Volume, 0);
        assertEquals(volume_principal.class.getName(), next(principal).getComponent().getClassName());

        Activity subscriber = chooseAccount("Green Valley Apartments", SubscriberDashboard.class);
        navigation = subscriber.findViewById(R.id.navView);
        assertFalse(navigation.getMenu().findItem(R.id.menu_Volume).isVisible());
        navigation.getMenu().performIdentifierAction(R.id.menu_Summary, 0);
        assertEquals(1, next(subscriber).getIntExtra("isSubscriber", 0));
        navigation.getMenu().performIdentifierAction(R.id.menu_Live, 0);
        follow(Robolectric.buildActivity(Live_Principal.class, next(subscriber)).setup().get(), SubscriberDashboard.class);
    }

    /**
     * An aged reading hides the Live marker and colours the status text with the given resource
     * colour.
     */
    private static void assertStatus(View meter, int colour) {
        assertEquals(View.GONE, meter.findViewById(R.id.txtView_Live).getVisibility());
        assertEquals(app().getResources().getColor(colour), ((TextView) meter.findViewById(R.id.txtView_MeterStatus)).getCurrentTextColor());
    }

    /**
     * A down event and an up event at the same instant and point, half way down the view, make one
     * tap.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    /**
     * Searches depth first and returns the first TextView whose text equals the given text, or
     * null if none matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
