/*
 * Drives the registration screens through Robolectric: the splash screen, MobileRegistration with
 * and without a saved device key, OTP submission, and the hand-off to Registration and then
 * CompanySelection. Each test opens a screen with the ScreenTest helpers and acts on its views. It
 * then checks the views, the values SharedHelper stored and the next intent the activity started.
 * The register helper reads the OTP from what is printed to System.out. Tests that change global
 * state, such as the stubs.otpSeconds property or StandIns.databaseDown, restore it in a finally
 * block so later tests see the defaults.
 */
package in.co.solveza.amrreadmeter;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StandIns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends ScreenTest {

    @Test
    public void splashClearsTheCachedCompaniesAndOpensRegistrationAfterThreeSeconds() throws Exception {
        // A non-empty cached value gives the later empty-string check a meaning: the splash screen
        // itself must clear it.
        SharedHelper.putSettings(app(), "Companies", "1");
        splash screen = open(splash.class);
        // Nothing is started before the delay has passed, so next returns null here.
        assertNull(next(screen));

        // Sleeps 500 ms past the three-second delay before the started intent is read.
        Thread.sleep(3500);
        assertEquals(MobileRegistration.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("", SharedHelper.getSettings(app(), "Companies"));
    }

    @Test
    public void newMobileIsRegisteredAtOnceThenReRegisteredByOtpAndStaysValid() throws Exception {
        MobileRegistration form = open(MobileRegistration.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.Layout_MobileRegistration).getVisibility());
        register(form, MOBILE);
        String firstKey = SharedHelper.getSettings(app(), "GadgetKey");
        // A mobile with no device yet gets its key at once; the check rejects both an empty key
        // and a value carrying the marker Err.
        assertFalse(firstKey.isEmpty() || firstKey.contains("Err"));
        assertEquals(MOBILE, SharedHelper.getSettings(app(), "Mobile"));
        assertEquals(Registration.class.getName(), next(form).getComponent().getClassName());

        // the same mobile on a new install: its device exists, so the service sends an OTP
        app().getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).edit().clear().commit();
        // With the preferences cleared no key is saved, so the reopened form registers again for
        // the same mobile.
        form = open(MobileRegistration.class);
        // This time register returns the OTP parsed from the printed output, and the form switches
        // to its OTP state.
        String otp = register(form, MOBILE);
        // In the OTP state the prefix shows AMR-, Submit replaces Register and the mobile field is
        // locked, so the OTP stays tied to this number.
        assertEquals("AMR-", text(form, R.id.edtText_prefix));
        assertTrue(text(form, R.id.txtView_MessageBar).startsWith("An OTP is Generated"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_Submit).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.btn_Register).getVisibility());
        assertFalse(form.findViewById(R.id.edtText_Mobile).isEnabled());

        // An empty OTP is refused with a toast.
        form.findViewById(R.id.btn_Submit).performClick();
        assertEquals("Please enter the OTP", ShadowToast.getTextOfLatestToast());

        // Prefixing a 9 gives a digit string that differs from the OTP, so the service reports it
        // invalid; no intent is started on failure.
        submit(form, "9" + otp);
        assertEquals("Registration failed, Because of Invalid OTP", text(form, R.id.txtView_MessageBar));
        assertEquals(Color.RED, ((TextView) form.findViewById(R.id.txtView_MessageBar)).getCurrentTextColor());
        assertNull(next(form));

        // The right OTP replaces the saved key with a new one that differs from the key of the
        // first registration.
        submit(form, otp);
        String newKey = SharedHelper.getSettings(app(), "GadgetKey");
        assertFalse(newKey.isEmpty() || newKey.equals(firstKey));
        assertEquals(Registration.class.getName(), next(form).getComponent().getClassName());

        // reopened, the saved device is valid: Registration hands on to the accounts of the mobile
        form = open(MobileRegistration.class);
        // Two hops: MobileRegistration forwards to Registration, which finds the key valid and
        // forwards to CompanySelection.
        CompanySelection accounts = (CompanySelection) follow(follow(form, Registration.class), CompanySelection.class);
        ListView list = accounts.findViewById(R.id.lstView_Company);
        // Names and categories of the accounts seeded for MOBILE, in list order.
        assertEquals(Arrays.asList("City Water Utility", "Green Valley Apartments"), column(list, R.id.txtView_Organization));
        assertEquals(Arrays.asList("Principal", "Subscriber"), column(list, R.id.txtView_Category));
    }

    @Test
    public void expiredOtpIsRefused() throws Exception {
        // A lifetime of 0 seconds, together with the 20 ms sleep below, leaves the OTP past its
        // lifetime when it is submitted; finally clears the property for the other tests.
        System.setProperty("stubs.otpSeconds", "0");
        try {
            MobileRegistration form = open(MobileRegistration.class);
            String otp = register(form, "9123456780");
            Thread.sleep(20);
            submit(form, otp);
            assertEquals("Registration failed, Because OTP Expired", text(form, R.id.txtView_MessageBar));
        } finally {
            System.clearProperty("stubs.otpSeconds");
        }
    }

    @Test
    public void deviceOfAMobileWithNoAccountGetsTheServiceError() {
        MobileRegistration form = open(MobileRegistration.class);
        // This mobile has a device but no account: the service message is shown in red and the
        // form stays in its register state with the prefix hidden.
        register(form, "9000000002");
        assertEquals("Mobile number is not registered with any account", text(form, R.id.txtView_MessageBar));
        assertEquals(Color.RED, ((TextView) form.findViewById(R.id.txtView_MessageBar)).getCurrentTextColor());
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_Register).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.edtText_prefix).getVisibility());
    }

    @Test
    public void savedDeviceThatIsNotValidIsClearedAndTheFormShows() {
        // An unknown key paired with the seeded mobile fails validation, so the form clears
        // GadgetKey and stays on screen.
        SharedHelper.putSettings(app(), "GadgetKey", "no-such-key");
        SharedHelper.putSettings(app(), "GadgetMobileNo", MOBILE);
        MobileRegistration form = open(MobileRegistration.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.Layout_MobileRegistration).getVisibility());
        assertEquals("", SharedHelper.getSettings(app(), "GadgetKey"));
        assertNull(next(form));
    }

    @Test
    public void savedDeviceIsKeptWhileTheDatabaseCannotBeReached() {
        SharedHelper.putSettings(app(), "GadgetKey", "saved-key");
        SharedHelper.putSettings(app(), "GadgetMobileNo", MOBILE);
        // With the database unreachable the saved key cannot be checked, so MobileRegistration
        // neither forwards nor clears it; databaseDown is reset in finally, before the asserts, so
        // a failure does not reach other tests.
        StandIns.databaseDown(true);
        try {
            assertNull(next(open(MobileRegistration.class)));
        } finally {
            StandIns.databaseDown(false);
        }
        assertEquals("saved-key", SharedHelper.getSettings(app(), "GadgetKey"));
        assertEquals(MOBILE, SharedHelper.getSettings(app(), "GadgetMobileNo"));
    }

    @Test
    public void noNetworkOpensCheckNetconnection() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Only create() is run, not setup(), because the activity finishes itself during creation
        // and hands off to CheckNetconnection.
        MobileRegistration form = Robolectric.buildActivity(MobileRegistration.class).create().get();
        assertTrue(form.isFinishing());
        ViewGroup screen = follow(form, CheckNetconnection.class).findViewById(android.R.id.content);
        // CheckNetconnection's content has a TextView as its first child, showing
        // R.string.NoNetwork.
        assertEquals(app().getString(R.string.NoNetwork), ((TextView) screen.getChildAt(0)).getText().toString());
    }

    // Types the mobile and presses Register; returns the OTP that the service printed in place of an SMS, if any
    private static String register(MobileRegistration form, String mobile) {
        ((EditText) form.findViewById(R.id.edtText_Name)).setText("Tester");
        ((EditText) form.findViewById(R.id.edtText_Mobile)).setText(mobile);
        // Runs AsyncTask work inline on the calling thread, so the service call happens inside
        // performClick while System.out is redirected.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            form.findViewById(R.id.btn_Register).performClick();
            // Idling the main looper delivers posted UI updates before the caller asserts.
            shadowOf(getMainLooper()).idle();
        } finally {
            // Restored in finally, so a throwing click does not leave System.out redirected for
            // later tests.
            System.setOut(console);
        }
        // For example, a printed line "OTP for 9876543210: 4821" gives 4821. The result is null
        // when no line matches, as on a first registration; a digit-only mobile has no regex
        // meaning in the pattern.
        Matcher otp = Pattern.compile("OTP for " + mobile + ": (\\d+)").matcher(printed.toString());
        return otp.find() ? otp.group(1) : null;
    }

    private static void submit(MobileRegistration form, String otp) {
        ((EditText) form.findViewById(R.id.edtText_OTP)).setText(otp);
        // Unlike register, this neither idles the main looper nor captures output.
        form.findViewById(R.id.btn_Submit).performClick();
    }
}
