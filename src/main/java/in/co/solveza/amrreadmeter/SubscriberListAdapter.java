/*
 * Loads the subscriber list for the current subscriber ID once, when the adapter is built, through
 * the jTDS driver. Each row's ID, name and mobile number are copied into a map keyed from 1, and
 * the connection is closed before any row is drawn. getView then reads the entry at position+1
 * into three text views of a recycled or newly inflated row.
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

public class SubscriberListAdapter extends BaseAdapter {

    private Activity activity;
    private ResultSet rs1 = null;
    LinkedHashMap<Integer, ArrayList<String>> map = new LinkedHashMap<>();

    public SubscriberListAdapter(Activity activity,String strConnectionString,String strUser,String strPassword) {
        this.activity = activity;
        Connection connection = null;

        try{
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            connection = DriverManager.getConnection(strConnectionString, strUser, strPassword);

            // Each returned row becomes one list entry; unlike the dashboard, no grouping by a
            // count column is done.
            PreparedStatement preparedStatement = connection.prepareStatement("EXEC USP_APP_S_00007_SubscribersListing  ?");
            preparedStatement.setQueryTimeout(60);
            preparedStatement.setInt(1,SharedHelper.SubscriberID);

            rs1 = preparedStatement.executeQuery();
            rs1.getMetaData();

            map.clear();
            Integer PrimaryRowID=0;

            while(rs1.next()){
                // Keys count 1, 2, 3 in result order, matching the position+1 lookup in getView.
                PrimaryRowID += 1;
                ArrayList<String> SubscriberArray = new ArrayList<String>();

                    // Index 0 holds the ID, 1 the name and 2 the mobile number, the same indexes
                    // getView reads.
                    SubscriberArray.add(String.valueOf(rs1.getInt("SubscriberID")));
                    SubscriberArray.add(rs1.getString("Subscriber"));
                    SubscriberArray.add(rs1.getString("Mobile"));
                    map.put(PrimaryRowID,SubscriberArray);

            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failure keeps the subscribers read before it and shows a toast.
            Toast.makeText(activity, "Error in Subscriber List Adapter " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            SharedHelper.closeConnection(connection);
        }

    }

    @Override
    public int getCount() {
        return map.size();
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
        final LayoutInflater layoutInflater = activity.getLayoutInflater();

        View rowView = convertView;

        if (rowView == null)
        {
            rowView = layoutInflater.inflate(R.layout.list_subscribers,null);
        }

        TextView txtViewSubscriberID = (TextView) rowView.findViewById(R.id.txtView_SubscriberID) ;
        TextView txtViewSubscriber = (TextView) rowView.findViewById(R.id.txtView_Subscriber) ;
        TextView txtViewMobileNo = (TextView) rowView.findViewById(R.id.txtView_MobileNo) ;

        try{

            // A position with no entry gives null. The resulting exception is caught and printed,
            // so the row keeps whatever text it already had.
            ArrayList<String> SubscriberArray = map.get(position+1);

            txtViewSubscriberID.setText(SubscriberArray.get(0));
            txtViewSubscriber.setText(SubscriberArray.get(1));
            txtViewMobileNo.setText(SubscriberArray.get(2));

        } catch (Exception ex) {ex.printStackTrace();}

        return rowView;
    }

}
