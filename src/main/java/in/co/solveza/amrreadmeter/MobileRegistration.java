/*
 * Ties the device to a mobile number before the app can be used. On resume, a stored key and
 * number are checked with a database procedure. A valid pair moves on to Registration, a check
 * that throws keeps the stored values, and an invalid pair wipes them; both of the last two show
 * the form. Register looks the number up in a device list. A listed number asks a web endpoint for
 * an OTP on a background task, and the reply reshapes the form. An unlisted number is registered
 * at once and its returned key is stored. Submit sends number and OTP and stores the key on
 * success.
 */
package in.co.solveza.amrreadmeter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MobileRegistration extends AppCompatActivity {

    /**
     * Shared by the click handlers and RegisterAsyncTask: the task writes it in the background and
     * onPostExecute reads it on the UI thread.
     */
    public static String webResponse = "";
    /**
     * Set by onRegisterClick before the task starts, because doInBackground reads only this field.
     */
    public static String strURL = "";
    /**
     * Loaded from settings in onResume and passed as the two parameters of the device-valid
     * procedure in isGadgetValid.
     */
    public static String strGadgetKey = "";
    public static String strGadgetMobileNo = "";
    ProgressBar progressbar;
    /**
     * Written only by isGadgetValid: cleared when a check starts and set when the check throws.
     * This lets onResume tell "could not check" apart from "not valid".
     */
    boolean bolGadgetCheckFailed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_registration);

        progressbar = ((ProgressBar) findViewById(R.id.progressBar));

        // Hidden until a registration request is in flight; the task shows it in onPreExecute and
        // hides it in onPostExecute.
        progressbar.setVisibility(View.GONE);

        // With no active network, the app is sent to the background and the network screen opens.
        // Calling finish inside onCreate ends the activity without reaching onResume, so no
        // database check is tried offline.
        if (!isOnline()) {
            moveTaskToBack(true);

            Intent intent = new Intent(this, CheckNetconnection.class);
            startActivity(intent);
            finish();


        } //if


    }

    @Override
    protected void onResume() {
        super.onResume();

        strGadgetKey = SharedHelper.getSettings(getApplicationContext(), "GadgetKey");
        strGadgetMobileNo = SharedHelper.getSettings(getApplicationContext(), "GadgetMobileNo");

        strGadgetKey = SharedHelper.getSettings(getApplicationContext(), "GadgetKey");
        strGadgetMobileNo = SharedHelper.getSettings(getApplicationContext(), "GadgetMobileNo");

        // isGadgetValid blocks until the procedure returns or fails; the statement's query timeout
        // is 60 seconds.
        if (isGadgetValid()) {

            // A valid pair copies the number to "Mobile", then this screen closes and Registration
            // opens.
            SharedHelper.putSettings(getApplicationContext(), "Mobile", strGadgetMobileNo);

            finish();

            Intent intent = new Intent(this, Registration.class);
            startActivity(intent);

        } else if (bolGadgetCheckFailed) {
            // the device could not be checked: it keeps its registration, and the form shows
            ((RelativeLayout) findViewById(R.id.Layout_MobileRegistration)).setVisibility(View.VISIBLE);

        } else {

            // An invalid pair clears all four stored values so the old key is not offered again.
            // Reading them back keeps the static fields equal to what is now stored.
            SharedHelper.putSettings(getApplicationContext(), "GadgetKey", "");
            SharedHelper.putSettings(getApplicationContext(), "GadgetMobileNo", "");
            SharedHelper.putSettings(getApplicationContext(), "Mobile", "");
            SharedHelper.putSettings(getApplicationContext(), "ExecutiveName", "");

            strGadgetKey = SharedHelper.getSettings(getApplicationContext(), "GadgetKey");
            strGadgetMobileNo = SharedHelper.getSettings(getApplicationContext(), "GadgetMobileNo");

            RelativeLayout relLayout_Regn = (RelativeLayout) findViewById(R.id.Layout_MobileRegistration);

            relLayout_Regn.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Decides between two paths by whether the entered number appears in the device list
     * procedure's result.
     */
    public void onRegisterClick(View v) {
        Connection conn = null;
        String strSQL = "";


        try {
            SharedHelper.relaxSecurity();

            // Loading the jTDS driver class registers it with DriverManager, which getConnection
            // needs to find a driver for the connection string.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

            conn = DriverManager.getConnection(this.getResources().getString(R.string.ConnectionString), getResources().getString(R.string.username), getResources().getString(R.string.password));

            String strMobile = ((EditText) findViewById(R.id.edtText_Mobile)).getText().toString();
            String strName = ((EditText) findViewById(R.id.edtText_Name)).getText().toString();


            strSQL = "EXEC USP_APP_S_00022_DeviceList ?";
            PreparedStatement prpStmt = conn.prepareStatement(strSQL);
            prpStmt.setQueryTimeout(60);
            prpStmt.setString(1, strMobile);


            ResultSet rs = prpStmt.executeQuery();

            rs.getMetaData();

            // Any returned row means the number is listed, so an OTP is requested. strURL must be
            // set before execute because the task reads it.
            if (rs.next()) {


                strURL = this.getResources().getString(R.string.serverURL) + "Registration/" + strMobile;

                new RegisterAsyncTask().execute();


            } else {
                // An unlisted number is registered with a direct call that waits for the reply.
                // The key is the text between the first "/\">" and the last "</", e.g. "<string
                // x=\"a/\">K9</string>" gives "K9".
                webResponse = SharedHelper.getWebResponse(getResources().getString(R.string.serverURL) + "Registration/" + strMobile);

                String strGadgetKey = webResponse.substring(webResponse.indexOf("/\">") + 3, webResponse.lastIndexOf("</"));

                Context context = getApplicationContext();

                // Shows the whole raw response, not just the extracted key.
                Toast.makeText(context, webResponse, Toast.LENGTH_LONG).show();

                // Key, number, mobile and executive name are stored together; onResume checks the
                // first two on the next launch.
                SharedHelper.putSettings(getApplicationContext(), "GadgetKey", strGadgetKey);
                SharedHelper.putSettings(getApplicationContext(), "GadgetMobileNo", strMobile);
                SharedHelper.putSettings(getApplicationContext(), "Mobile", strMobile);
                SharedHelper.putSettings(getApplicationContext(), "ExecutiveName", strName);

                finish();

                Intent intent = new Intent(this, Registration.class);
                startActivity(intent);


            } //if

            rs.close();

        } catch (Exception ex) {

            // Any failure, whether loading the driver, connecting, the query or cutting the
            // response, ends here as a toast, and nothing is stored.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();

            ex.printStackTrace();

        } finally {
            // Runs on both success and failure; conn is still null if the connection was never
            // opened.
            SharedHelper.closeConnection(conn);
        } //try


    }

    /**
     * Hides the keyboard first, then refuses an OTP that is empty after trimming.
     */
    public void onSubmitClick(View view) {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            TextView txtView_Otp = ((TextView) findViewById(R.id.edtText_OTP));



            if (txtView_Otp.getText().toString().trim().equals("")) {

                Toast.makeText(this, "Please enter the OTP", Toast.LENGTH_LONG).show();
                return;

            } else {


                TextView txtView_MessageBar = ((TextView) findViewById(R.id.txtView_MessageBar));

                txtView_MessageBar.setText("");


                // The URL is serverURL + "Registration/" + mobile + "," + OTP, e.g.
                // ".../Registration/<mobile>,<otp>".
                webResponse = SharedHelper.getWebResponse(getResources().getString(R.string.serverURL) + "Registration/" + ((EditText) findViewById(R.id.edtText_Mobile)).getText().toString() + "," + ((EditText) findViewById(R.id.edtText_OTP)).getText().toString());

                String strMobile = ((EditText) findViewById(R.id.edtText_Mobile)).getText().toString();
                String strName = ((EditText) findViewById(R.id.edtText_Name)).getText().toString();


                // The outcome is decided by substring matches in the reply. On success the key
                // runs from just after the first comma anywhere in the response up to the last
                // "</".
                if (webResponse.toString().contains("Re-registered sucessfully")) {
                    String strGadgetKey = webResponse.substring(webResponse.indexOf(",") + 1, webResponse.lastIndexOf("</"));

                    SharedHelper.putSettings(getApplicationContext(), "GadgetKey", strGadgetKey);
                    SharedHelper.putSettings(getApplicationContext(), "GadgetMobileNo", strMobile);
                    SharedHelper.putSettings(getApplicationContext(), "Mobile", strMobile);
                    SharedHelper.putSettings(getApplicationContext(), "ExecutiveName", strName);


                    finish();

                    Intent intent = new Intent(this, Registration.class);
                    startActivity(intent);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                    alertDialogBuilder.setMessage("Registration Success, Please reopen the application to start using it");

                    alertDialogBuilder.setTitle("Read Meter");
                    alertDialogBuilder.setPositiveButton("OK", null);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    if (!this.isFinishing()) {

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    } //if

                } else if (webResponse.toString().contains("Invalid OTP")) {

                    // The Invalid OTP, OTP Expired and fallback branches only set red text; the
                    // form stays open so the user can try again.
                    TextView txtView_Message = ((TextView) findViewById(R.id.txtView_MessageBar));
                    txtView_Message.setText("Registration failed, Because of Invalid OTP");

                    txtView_Message.setTextColor(Color.RED);

                } else if (webResponse.toString().contains("OTP Expired")) {

                    TextView txtView_Message = ((TextView) findViewById(R.id.txtView_MessageBar));
                    txtView_Message.setText("Registration failed, Because OTP Expired");

                    txtView_Message.setTextColor(Color.RED);

                } else {

                    TextView txtView_Message = ((TextView) findViewById(R.id.txtView_MessageBar));
                    txtView_Message.setText("Registration failed, Because " + webResponse);

                    txtView_Message.setTextColor(Color.RED);

                }//if
            } //if

        } catch (Exception ex) {

            // Any exception, including a reply whose markers are missing, is reported with this
            // prefix and nothing is stored.
            String strMessage = "Unable to register because of " + ex.getMessage();

            Toast.makeText(this, strMessage, Toast.LENGTH_LONG).show();

        } //try

    }

    /**
     * Returns true only when the procedure yields at least one row for the stored key and number.
     * It returns false for no rows, and also false with bolGadgetCheckFailed set when anything
     * throws.
     */
    private boolean isGadgetValid() {
        Connection conn = null;
        String strSQL = "";
        boolean bolReturn = false;
        // Cleared first so a failure from an earlier resume does not carry over.
        bolGadgetCheckFailed = false;

        try {

            SharedHelper.relaxSecurity();

            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

            conn = DriverManager.getConnection(this.getResources().getString(R.string.ConnectionString), getResources().getString(R.string.username), getResources().getString(R.string.password));

            ((EditText) findViewById(R.id.edtText_Mobile)).getText().toString();
            ((EditText) findViewById(R.id.edtText_Name)).getText().toString();


            strSQL = "EXEC USP_APP_S_00024_DeviceValid ?,?";
            PreparedStatement prpStmt = conn.prepareStatement(strSQL);
            prpStmt.setQueryTimeout(60);
            prpStmt.setString(1, strGadgetKey);
            prpStmt.setString(2, strGadgetMobileNo);

            ResultSet rs = prpStmt.executeQuery();

            rs.getMetaData();

            if (rs.next()) {
                bolReturn = true;

            } else {

                bolReturn = false;

            } //if

        } catch (Exception ex) {

            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();

            ex.printStackTrace();
            bolGadgetCheckFailed = true;
            return false;

        } finally {
            SharedHelper.closeConnection(conn);
        } //try

        return bolReturn;

    }

    /**
     * Makes one web call: onPreExecute shows the progress bar, doInBackground fetches strURL into
     * webResponse, and onPostExecute reads the reply and rearranges the form on the UI thread.
     */
    private class RegisterAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {

            webResponse = SharedHelper.getWebResponse(strURL);
            webResponse.toString();


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressbar.setVisibility(View.INVISIBLE);


            // The text between "/\">" and the last "</" is cut out. Its part before the first '-'
            // becomes the prefix and is removed from the message, e.g. "P7-Enter OTP" gives the
            // prefix field "P7-" and the message "Enter OTP". Name and mobile are then locked and
            // the OTP, regenerate and submit controls are shown.
            if (webResponse.toString().contains("An OTP is Generated")) {
                webResponse = webResponse.substring(webResponse.indexOf("/\">") + 3, webResponse.lastIndexOf("</"));


                String strPrefix = webResponse.substring(0, webResponse.indexOf('-'));

                webResponse = webResponse.replaceFirst(strPrefix + "-", "");

                ((TextView) findViewById(R.id.txtView_MessageBar)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtView_MessageBar)).setText(webResponse);
                ((Button) findViewById(R.id.btn_Register)).setVisibility(View.INVISIBLE);
                ((EditText) findViewById(R.id.edtText_Name)).setEnabled(false);
                ((EditText) findViewById(R.id.edtText_Mobile)).setEnabled(false);
                ((EditText) findViewById(R.id.edtText_OTP)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_Regenerate)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_Submit)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtView_MessageBar)).setTextColor(MobileRegistration.this.getResources().getColor(R.color.Values));
                ((EditText) findViewById(R.id.edtText_prefix)).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edtText_prefix)).setText(strPrefix + "-");

            } else if (webResponse.toString().contains("Err:")) {
                // The server error is shown in red without its "Err:" marker. The Register button
                // is shown again and the prefix field is cleared and hidden, so the user can
                // retry.
                webResponse = webResponse.substring(webResponse.indexOf("/\">") + 3, webResponse.lastIndexOf("</"));

                ((Button) findViewById(R.id.btn_Register)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtView_MessageBar)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtView_MessageBar)).setText(webResponse.replace("Err:", ""));
                ((TextView) findViewById(R.id.txtView_MessageBar)).setTextColor(Color.RED);
                ((EditText) findViewById(R.id.edtText_prefix)).setText("");
                ((TextView) findViewById(R.id.edtText_prefix)).setVisibility(View.GONE);


            } else {

                ((TextView) findViewById(R.id.txtView_MessageBar)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtView_MessageBar)).setTextColor(Color.RED);
                ((TextView) findViewById(R.id.txtView_MessageBar)).setText("Unable to register because of " + webResponse);
                ((EditText) findViewById(R.id.edtText_prefix)).setText("");
                ((TextView) findViewById(R.id.edtText_prefix)).setVisibility(View.GONE);

            } //if

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressbar.setVisibility(View.VISIBLE);
        }


    }

    /**
     * True when an active network exists and is connected or connecting; a null active network
     * means offline.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }


}
