/*
 * Runs a stored-procedure query through the jTDS JDBC driver once, in its constructor, and serves
 * the results as rows of a list. Each result row is kept as two strings, a label and the volume
 * formatted with three decimals, keyed by its Sortby value. getView maps a list position to key
 * position + 1. If the query fails, a toast reports the error and the list keeps only the rows
 * read before the failure, which may be none. The connection is always closed through
 * SharedHelper.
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
import java.util.Locale;

public class volume_principalListAdapter extends BaseAdapter
{
    private Activity activity;
    private ResultSet rs1=null;
    /**
     * Keys are Sortby values; a duplicate key replaces the earlier row, so getCount counts
     * distinct keys.
     */
    LinkedHashMap<Integer, ArrayList<String>> mapVolume = new LinkedHashMap<Integer, ArrayList<String>>();

    public volume_principalListAdapter(Activity activity, String strConnectionString, String strUser, String strPassword)
    {
        this.activity=activity;
        Connection con = null;
        try
        {
            // Loading the class registers the jTDS driver with DriverManager before the connection
            // is opened.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            con = DriverManager.getConnection(strConnectionString, strUser, strPassword);
            PreparedStatement stmt = con.prepareStatement("EXEC USP_APP_S_00016_InUseSubscriberVlm ?,?");
            // The query is cancelled with an exception after 60 seconds, which is caught below.
            stmt.setQueryTimeout(60);
            stmt.setInt(1, SharedHelper.CompanyID);
            stmt.setInt(2,5);
            rs1 = stmt.executeQuery();
            rs1.getMetaData();
            mapVolume.clear();
            while (rs1.next())
            {
                ArrayList<String> lstVolumeData = new ArrayList<String>();
                lstVolumeData.add(rs1.getString("InUseS"));
                // Locale.US keeps the decimal separator a dot whatever the device language.
                lstVolumeData.add(String.format(Locale.US, "%.3f",rs1.getDouble("Volume")));
                mapVolume.put(rs1.getInt("Sortby"),lstVolumeData);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(activity, "Error in Volume List Adapter " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        finally
        {
            SharedHelper.closeConnection(con);
        }

    }

    public int getCount()
    {
        return mapVolume.size();
    }

    public Object getItem(int position)
    {
        // The position itself is returned, not the row data.
        return position;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_volume, null);

        TextView txtView_Day = (TextView) convertView.findViewById(R.id.txtView_Day);
        TextView txtView_Total = (TextView) convertView.findViewById(R.id.txtView_Total);

        // Las filas se guardan por "Sortby", que empieza en 1
        Integer mPosition = position + 1;
        try {
            // If no row has this key, cItem is null and the exception is caught, so the view keeps
            // whatever text it already had.
            ArrayList<String> cItem = mapVolume.get(mPosition);
            txtView_Day.setText(cItem.get(0));
            txtView_Total.setText(cItem.get(1));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }
}
