/*
 * Walks the app's screens from the launch intent. Each intent is built into an activity with
 * Robolectric, the splash delay is waited out, and the visible non-empty texts are printed. The
 * activity's next started intent then becomes the following screen, and the loop ends when a
 * screen starts nothing.
 */
package in.co.solveza.amrreadmeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

// Starts the app as Android would, in Robolectric against the stand-ins, and prints the texts of each screen it
// reaches. An example, not a test: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Same connection string and server URL as the tests; no connection count is kept here.
        StandIns.start(context.getString(R.string.ConnectionString), context.getString(R.string.serverURL));

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null) {
            // The class name in the intent is loaded by reflection, so any activity the app starts
            // can be built.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            if (activity instanceof splash) {
                // Splash starts its next screen only after its three-second delay; idling the
                // looper runs the posted start before getNextStartedActivity.
                Thread.sleep(3500);
                shadowOf(getMainLooper()).idle();
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // isShown also checks the ancestors, so a hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
