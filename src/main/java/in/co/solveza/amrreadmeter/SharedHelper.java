/*
 * Holds state and helpers that the screens share. The static fields carry the chosen account from
 * the selection screens to the dashboards, so they must be set before a dashboard reads them, and
 * the next choice overwrites them. The helpers lift StrictMode's thread checks, close JDBC
 * connections, read and write string settings in one private preferences file, and fetch a URL's
 * body as text.
 */
package in.co.solveza.amrreadmeter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;

public class SharedHelper {

    // The account chosen in CompanySelection (or the subscriber picked by a principal)
    public static int CompanyID = 0;
    public static String CompanyName = "";
    public static byte[] CompanyLogo;
    public static int SubscriberID = 0;
    public static String SubscriberName = "";
    public static byte[] SubscriberLogo;
    public static int ShowVolumeMenu = 0;
    public static boolean bolPrincipalLogin = false;
    public static ArrayList<String> PrincipalSubscriberList = new ArrayList<String>();

    // The screens call the database and the web service on the main thread
    public static void relaxSecurity() {
        // permitAll replaces the policy only for the thread that calls this method.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    // Closes a database connection, and with it its statements and result sets
    public static void closeConnection(Connection con) {
        try {
            // A null connection is allowed. A failure while closing is only printed.
            if (con != null) con.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getSettings(Context context, String strKey) {
        SharedPreferences preferences = context.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        // A key that was never saved reads as "".
        return preferences.getString(strKey, "");
    }

    public static void putSettings(Context context, String strKey, String strValue) {
        SharedPreferences preferences = context.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        // commit saves the value before it returns, on the calling thread.
        preferences.edit().putString(strKey, strValue).commit();
    }

    /**
     * Returns the body as UTF-8 text whatever the status. Codes below 400 are read from the input
     * stream and codes of 400 and above from the error stream. Any exception is returned as its
     * message string instead of being thrown.
     */
    public static String getWebResponse(String strURL) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(strURL).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // try-with-resources closes the stream whichever branch supplied it.
            try (InputStream stream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[4096];
                int intRead;
                // read returns -1 at the end of the stream. A buffer of 4096 bytes never yields 0,
                // so the loop stops only at the end.
                while ((intRead = stream.read(buffer)) > 0) {
                    body.write(buffer, 0, intRead);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            // Disconnecting in finally runs on success and on error.
            if (connection != null) connection.disconnect();
        }
    }
}
