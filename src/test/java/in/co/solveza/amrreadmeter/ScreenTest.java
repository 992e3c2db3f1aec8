/*
 * Base class for the Robolectric screen tests. Before each test it starts StandIns with the app's
 * connection string and server URL and records how many database connections are open. After each
 * test it waits for that count to fall back. The static helpers open activities through the full
 * lifecycle, read the next intent an activity started and follow it to the next screen. They also
 * read or click ListView rows by the text of one of their views.
 */
package in.co.solveza.amrreadmeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Screens driven as Android drives them, against the stand-ins (stubs/) and their seed (stubs/db/seed.sql)
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Seeded mobile number used by the subclasses and saved as the current mobile by
     * chooseAccount.
     */
    static final String MOBILE = "9876543210";

    int connectionsBefore;

    @Before
    public void startStandIns() {
        Context context = RuntimeEnvironment.getApplication();
        StandIns.start(context.getString(R.string.ConnectionString), context.getString(R.string.serverURL));
        // Baseline for the check after the test, so connections already open here are not counted
        // against it.
        connectionsBefore = StandIns.openConnections();
    }

    // every screen closes its database connection once it has read what it shows
    @After
    public void connectionsAreClosed() {
        // Yields for up to 2000 ms while connections closed on background threads catch up; the
        // failure message shows the count still open.
        long end = System.currentTimeMillis() + 2000;
        while (StandIns.openConnections() > connectionsBefore && System.currentTimeMillis() < end) Thread.yield();
        assertTrue(StandIns.openConnections() + " open", StandIns.openConnections() <= connectionsBefore);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        // setup runs create, start, postCreate, resume and makes the activity visible, so the
        // views are filled as on a device.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> activityClass) {
        return open(activityClass, new Intent(app(), activityClass));
    }

    // Opens the intent that the activity started last, as Android would
    static Activity follow(Activity activity, Class<? extends Activity> expected) {
        Intent intent = next(activity);
        // Fails when the last started activity is not of the expected class.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the one
        // after it or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    // Picks an account of the seeded mobile in CompanySelection, as the user does, and opens its dashboard
    static Activity chooseAccount(String name, Class<? extends Activity> dashboard) {
        SharedHelper.putSettings(app(), "Mobile", MOBILE);
        CompanySelection selection = open(CompanySelection.class);
        clickRow((ListView) selection.findViewById(R.id.lstView_Company), R.id.txtView_Organization, name);
        return follow(selection, dashboard);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so rows
            // outside the visible area are read too.
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, int id, String text) {
        // Position of the first row whose view with this id shows the text.
        int position = column(list, id).indexOf(text);
        list.performItemClick(row(list, position), position, 0);
    }
}
