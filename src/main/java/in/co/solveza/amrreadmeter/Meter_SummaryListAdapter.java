/*
 * Runs a meter summary stored procedure over JDBC once, in the constructor, and caches each
 * returned row as seven strings keyed by its zero-based row index. The constructor also writes
 * each row's CurrDate into the activity's date label, so the last row read decides that text.
 * getView reads the cache by list position and fills one list_meter_summary row, hiding the second
 * parameter group when its name is null. A failure while querying is printed and shown in a long
 * Toast, and any rows cached before it stay in the list.
 */
package in.co.solveza.amrreadmeter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Meter_SummaryListAdapter extends BaseAdapter {
    private ResultSet rs1=null;
    private Activity activity;
    public static ListAdapter lst_adapter;

    /**
     * Each value holds the fields in a fixed order (Caption, p1Name, p1, p1UOM, p2Name, p2,
     * p2UOM), and getView reads them back by the indexes 0 to 6.
     */
    LinkedHashMap<Integer, ArrayList<String>> mapReading = new LinkedHashMap<>();

    public Meter_SummaryListAdapter(Activity a, String ConnectionString, String username, String password, int MeterID) {
        activity = a;
        Connection con = null;

        try {
            SharedHelper.relaxSecurity();
            // Loads the jTDS driver class so that DriverManager can find a driver for the
            // connection string.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            con = DriverManager.getConnection(ConnectionString, username, password);
            PreparedStatement pst = con.prepareStatement("EXEC USP_APP_S_00018_MeterSummary ?");

            pst.setInt(1, MeterID);
            pst.setQueryTimeout(60);
            ResultSet rs = pst.executeQuery();

            rs.getMetaData();
            mapReading.clear();
            // Starts at -1 so the first row gets key 0, matching list position 0; three rows give
            // keys 0, 1 and 2.
            int i=-1;
            while (rs.next()) {
                TextView txtView_Date = (TextView) a.findViewById(R.id.txtView_Date);
                txtView_Date.setText("As on " + rs.getString("CurrDate"));
                ArrayList<String> strMapping = new ArrayList<String>();
                strMapping.add(rs.getString("Caption"));
                strMapping.add(rs.getString("p1Name"));
                strMapping.add(rs.getString("p1"));
                strMapping.add(rs.getString("p1UOM"));
                strMapping.add(rs.getString("p2Name"));
                strMapping.add(rs.getString("p2"));
                strMapping.add(rs.getString("p2UOM"));

                i = i + 1;
                mapReading.put(i, strMapping);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(activity, "Error in Meter Summary List Adapter " + ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // Runs on both success and failure, so the connection is handed back even when the
            // query throws.
            SharedHelper.closeConnection(con);
        }

    }

    @Override
    public int getCount() {
        return mapReading.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the cached row; the row data is only reachable through
        // mapReading.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi=convertView;
        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        // A recycled row is reused as is, and only a null convertView inflates a new layout.
        if(convertView == null)
            // Inflate the layout resource file.
            vi= layoutInflater.inflate(R.layout.list_meter_summary, null);

        //assign the view we are converting to a local variable
        final TextView  txtView_Caption = (TextView) vi.findViewById(R.id.txtView_Caption);
        final TextView  txtView_p1Name = (TextView) vi.findViewById(R.id.txtView_P1Name);
        final TextView  txtView_p1 = (TextView) vi.findViewById(R.id.txtView_P1);
        final TextView  txtView_p1UOM = (TextView) vi.findViewById(R.id.txtView_P1UOM);
        final TextView  txtView_p2Name = (TextView) vi.findViewById(R.id.txtView_P2Name);
        final TextView  txtView_p2 = (TextView) vi.findViewById(R.id.txtView_P2);
        final TextView  txtView_p2UOM = (TextView) vi.findViewById(R.id.txtView_P2UOM);

        try {


            // set stringMapping to current value gotten from mapReading, using current row position
            ArrayList<String> stringMapping = mapReading.get(position);

            txtView_Caption.setText(stringMapping.get(0));
            txtView_p1Name.setText(stringMapping.get(1));
            txtView_p1.setText(stringMapping.get(2));
            txtView_p1UOM.setText(stringMapping.get(3));
            txtView_p2Name.setText(stringMapping.get(4));
            txtView_p2.setText(stringMapping.get(5));
            txtView_p2UOM.setText(stringMapping.get(6));

            // p2Name marks whether a second parameter exists; the else branch must set VISIBLE
            // because a recycled view may still be GONE from an earlier row.
            if (stringMapping.get(4) == null) {
                txtView_p2Name.setVisibility(View.GONE);
                txtView_p2.setVisibility(View.GONE);
                txtView_p2UOM.setVisibility(View.GONE);
            } else {
                txtView_p2Name.setVisibility(View.VISIBLE);
                txtView_p2.setVisibility(View.VISIBLE);
                txtView_p2UOM.setVisibility(View.VISIBLE);
            }

        }  catch (Exception ex) {
            // If the position has no cached row, the error is only printed and the view is
            // returned with whatever text it already held.
            ex.printStackTrace();
        }

        return vi;
    }

}
