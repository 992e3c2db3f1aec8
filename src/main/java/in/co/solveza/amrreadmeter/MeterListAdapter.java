/*
 * Lists a subscriber's meters, each row showing the meter ID and name. The constructor does all of
 * the loading: it connects with the given connection string and credentials, runs
 * USP_APP_S_00008_MetersListing for the subscriber ID, and keeps each row as {MeterID, Meter}.
 * getView only reads that list afterwards. A failure is shown as a toast, and the list keeps
 * whatever rows were read before it.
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

public class MeterListAdapter extends BaseAdapter {

    private Activity activity;
    ArrayList<String[]> lstMeters = new ArrayList<String[]>();

    public MeterListAdapter(Activity activity, String strConnectionString, String strUser, String strPassword, Integer intSubscriberID) {
        this.activity = activity;
        Connection connection = null;

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            connection = DriverManager.getConnection(strConnectionString, strUser, strPassword);

            PreparedStatement preparedStatement = connection.prepareStatement("EXEC USP_APP_S_00008_MetersListing ?");
            preparedStatement.setQueryTimeout(60);
            // Unboxing the Integer means a null intSubscriberID throws here, and the catch shows
            // it as a toast.
            preparedStatement.setInt(1, intSubscriberID);

            ResultSet rs = preparedStatement.executeQuery();
            while (rs.next()) {
                // getInt turns a NULL MeterID into 0, so the ID text is never null.
                lstMeters.add(new String[]{String.valueOf(rs.getInt("MeterID")), rs.getString("Meter")});
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Error in Meter List Adapter " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            SharedHelper.closeConnection(connection);
        }
    }

    @Override
    public int getCount() {
        return lstMeters.size();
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
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View rowView = convertView;
        // A recycled row is reused as it is, and only its two texts are set again.
        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.list_meters, null);
        }

        ((TextView) rowView.findViewById(R.id.txtView_MeterID)).setText(lstMeters.get(position)[0]);
        ((TextView) rowView.findViewById(R.id.txtView_Meter)).setText(lstMeters.get(position)[1]);

        return rowView;
    }
}
