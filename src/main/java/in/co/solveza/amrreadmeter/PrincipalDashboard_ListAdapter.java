/*
 * Loads meter-type names and their connection counts for the current company into an ordered map
 * at construction, then serves one ListView row per entry. The query runs only in the constructor,
 * so new counts need a new adapter. Keys are 0, 1, 2 … in read order, which keeps the procedure's
 * row order and lets getView look a row up directly by its list position.
 */
package in.co.solveza.amrreadmeter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PrincipalDashboard_ListAdapter extends BaseAdapter {
    private Activity activity;
    private ResultSet rs1;
    /**
     * Maps a position to a [name, count] pair; both values are kept as the strings read.
     */
    LinkedHashMap<Integer, ArrayList<String>> mapMeter;

    public PrincipalDashboard_ListAdapter(Activity a, String ConnectionString, String Username, String Password) {
        rs1 = null;
        this.mapMeter = new LinkedHashMap<Integer, ArrayList<String>>();
        this.activity = a;
        Connection con = null;

        try {

            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            con = DriverManager.getConnection(ConnectionString, Username, Password);

            PreparedStatement stmt = con.prepareStatement("EXEC USP_APP_S_00003_Principal_MeterCount_Dashboard ?");
            stmt.setQueryTimeout(60);
            stmt.setInt(1, SharedHelper.CompanyID);
            rs1 = stmt.executeQuery();
            rs1.getMetaData();
            int i = 0;
            mapMeter.clear();

            while (rs1.next()) {
                ArrayList<String> lstRow = new ArrayList<String>();
                lstRow.add(rs1.getString("MeterName"));
                lstRow.add(rs1.getString("sCount"));
                mapMeter.put(i, lstRow);
                i++;
            }


        } catch (Exception ex) {
            // After a failure the map is empty or holds the rows read before the error, and the
            // list shows whatever it holds.
            ex.printStackTrace();
            Toast.makeText(activity, "Error in Principal Dashboard List Adapter " + ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            SharedHelper.closeConnection(con);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();


        // Reuses an earlier row view when the ListView offers one.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_metertype_connections, null);

        TextView MeterName = (TextView) convertView.findViewById(R.id.txtView_MeterType);
        TextView Connections = (TextView) convertView.findViewById(R.id.txtView_Connections);

        try {
            // If no entry exists at this position the lookup yields null, the exception is caught,
            // and the row keeps its old text.
            ArrayList<String> lstRow = mapMeter.get(position);
            MeterName.setText(lstRow.get(0));
            Connections.setText(lstRow.get(1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return convertView;
    }

    @Override
    public int getCount() {
        return mapMeter.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, and getItemId gives 0 for every row; nothing here depends
        // on stable ids.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


}
