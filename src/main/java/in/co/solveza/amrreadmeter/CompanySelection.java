/*
 * Loads the accounts linked to the mobile number saved in settings and lists each one with its
 * logo, its type caption and its name. onResume reloads the list with FillData and sets a fresh
 * AccountListAdapter, so the list is read again every time the screen comes back. A tap copies the
 * chosen row's fields into SharedHelper's static fields, opens the principal or subscriber
 * dashboard, and finishes this screen. Accounts inherits all of this unchanged.
 */
package in.co.solveza.amrreadmeter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

// The accounts that the registered mobile may use; picking one opens its dashboard
public class CompanySelection extends AppCompatActivity {

    /**
     * Captions are indexed by the LoginType column parsed as an int: 2 gives "Principal", 3
     * "Subscriber" and 4 "Service Provider". A LoginType outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException in getView.
     */
    static final String[] AccountTypes = {"", "", "Principal", "Subscriber", "Service Provider"};

    // UserID, LoginType, Name, Logo, CompanyID, CompanyName, CompanyLogo, ShowVolumeMenu
    ArrayList<String[]> lstAccounts = new ArrayList<String[]>();
    ListView lstView_Company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the list lookup returns null.
        setContentView(R.layout.activity_company_selection);
        lstView_Company = (ListView) findViewById(R.id.lstView_Company);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // FillData runs before the adapter is set, so getCount sees the reloaded rows. FillData
        // clears the list first, so repeated resumes never duplicate rows.
        FillData();
        lstView_Company.setAdapter(new AccountListAdapter());
        lstView_Company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes lstAccounts directly because the adapter shows
                // lstAccounts in its stored order.
                String[] account = lstAccounts.get(position);

                // Parsing indexes 0, 4 and 7 never meets a null. FillData stores them through
                // String.valueOf(getInt(...)), and getInt turns SQL NULL into 0, which becomes
                // "0".
                SharedHelper.SubscriberID = Integer.parseInt(account[0]);
                SharedHelper.SubscriberName = account[2];
                // The logos are kept as decoded bytes, so the Logo and CompanyLogo columns must
                // hold Base64 text. getView relies on the same thing for Logo.
                SharedHelper.SubscriberLogo = Base64.decode(account[3], Base64.DEFAULT);
                SharedHelper.CompanyID = Integer.parseInt(account[4]);
                SharedHelper.CompanyName = account[5];
                SharedHelper.CompanyLogo = Base64.decode(account[6], Base64.DEFAULT);
                SharedHelper.ShowVolumeMenu = Integer.parseInt(account[7]);
                // Only LoginType "2" counts as a principal login. Any other value opens
                // SubscriberDashboard.
                SharedHelper.bolPrincipalLogin = account[1].equals("2");

                if (SharedHelper.bolPrincipalLogin) {
                    startActivity(new Intent(CompanySelection.this, PrincipalDashboard.class));
                } else {
                    startActivity(new Intent(CompanySelection.this, SubscriberDashboard.class));
                }
                // Finishing removes this screen from the back stack. The dashboard tests show that
                // Back from a dashboard starts CompanySelection as a new screen.
                finish();
            }
        });
    }

    /**
     * Adds one String[8] per row returned by USP_APP_S_00021_AccountListing for the "Mobile"
     * setting. On any exception the message is shown as a toast. The list then keeps the rows read
     * before the failure, or none if connecting failed.
     */
    private void FillData() {
        lstAccounts.clear();
        Connection con = null;
        try {
            // The thread policy must be relaxed before DriverManager.getConnection opens its
            // socket on this thread.
            SharedHelper.relaxSecurity();
            // This loads the jTDS driver class so that DriverManager can match the connection
            // string to it.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            con = DriverManager.getConnection(getResources().getString(R.string.ConnectionString), getResources().getString(R.string.username), getResources().getString(R.string.password));

            PreparedStatement stmt = con.prepareStatement("EXEC USP_APP_S_00021_AccountListing ?");
            stmt.setQueryTimeout(60);
            // getSettings returns "" when no mobile has been saved, never null.
            stmt.setString(1, SharedHelper.getSettings(getApplicationContext(), "Mobile"));

            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // The numeric columns go through getInt and are never null strings. The text
                // columns can come back null.
                lstAccounts.add(new String[]{String.valueOf(rs.getInt("UserID")), rs.getString("LoginType"), rs.getString("Name"), rs.getString("Logo"),
                        String.valueOf(rs.getInt("CompanyID")), rs.getString("CompanyName"), rs.getString("CompanyLogo"), String.valueOf(rs.getInt("ShowVolumeMenu"))});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // This runs whether or not the query succeeded. con is still null if connecting
            // failed, and closeConnection accepts that.
            SharedHelper.closeConnection(con);
        }
    }

    /**
     * Reads the outer lstAccounts on every call. A reload becomes visible only when a new adapter
     * is set, which onResume does.
     */
    private class AccountListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lstAccounts.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its inflated layout, so only its image and texts are replaced
            // below.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.list_company_selection, null);

            String[] account = lstAccounts.get(position);
            // Index 3 is the account's own Logo, not the CompanyLogo at index 6. decodeByteArray
            // returns null for bytes that are not an image, which leaves the ImageView empty.
            byte[] logo = Base64.decode(account[3], Base64.DEFAULT);
            ((ImageView) convertView.findViewById(R.id.imgView_Image)).setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
            ((TextView) convertView.findViewById(R.id.txtView_Category)).setText(AccountTypes[Integer.parseInt(account[1])]);
            ((TextView) convertView.findViewById(R.id.txtView_Organization)).setText(account[2]);

            return convertView;
        }
    }
}
