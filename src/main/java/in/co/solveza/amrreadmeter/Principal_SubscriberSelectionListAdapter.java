/*
 * Fetches the current company's subscribers in the constructor and stores each one as a single
 * comma-joined string in SharedHelper.PrincipalSubscriberList. Both this adapter's getView and
 * Principal_SubscriberSelection's click handler read that list back by position. The shared list
 * is cleared before refilling, so a new adapter replaces the earlier contents. getView splits a
 * record each time it draws a row, decoding the logo and turning the login type into a category
 * label.
 */
package in.co.solveza.amrreadmeter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Principal_SubscriberSelectionListAdapter extends BaseAdapter {
    private Activity activity;
    private ResultSet rs1;

    public Principal_SubscriberSelectionListAdapter(Activity a, String ConnectionString, String Username, String Password) {
        rs1 = null;
        this.activity = a;
        Connection con = null;

        try {

            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            con = DriverManager.getConnection(ConnectionString, Username, Password);
            PreparedStatement stmt = con.prepareStatement("EXEC USP_APP_S_00023_Principal_SubsciberListing ?");
            stmt.setQueryTimeout(60);
            stmt.setInt(1, SharedHelper.CompanyID);

            rs1 = stmt.executeQuery();
            rs1.getMetaData();

            // Clearing first keeps an earlier load's records out of this one; after a query error
            // the list is empty or only partly filled.
            SharedHelper.PrincipalSubscriberList.clear();
            int i = 0;
            while (rs1.next()) {
                // The double comma leaves field 2 empty, so the name sits at index 3 and the logo
                // at 4. Readers split on commas and rely on these positions, which hold only while
                // the name and login type contain no comma.
                String Record =
                        rs1.getInt("UserID") + "," +
                                rs1.getString("LoginType") + "," +"," +
                                rs1.getString("Name") + "," +
                                rs1.getString("Logo") + "," +
                                rs1.getInt("CumulativeReading") ;
                // Adding at index i to the list cleared above works the same as appending in row
                // order.
                SharedHelper.PrincipalSubscriberList.add(i, Record);
                i++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(activity,"Error in Subscriber Dashboard List Adapter "+ex.getMessage(),Toast.LENGTH_LONG).show();
        } finally {
            SharedHelper.closeConnection(con);
        }
    }

    @Override
    public int getCount() {
        // Reads the shared list, so the count follows its current contents.
        return SharedHelper.PrincipalSubscriberList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_company_selection, null);

        ImageView imgView_CompanyLogo = (ImageView) convertView.findViewById(R.id.imgView_Image);
        TextView txtView_Category = (TextView) convertView.findViewById(R.id.txtView_Category);
        TextView txtView_Organization = (TextView) convertView.findViewById(R.id.txtView_Organization);

       // The logo is decoded again for every row drawn.
       byte[] blob=Base64.decode(SharedHelper.PrincipalSubscriberList.get(position).split(",")[4],Base64.DEFAULT);
        Bitmap CompanyLogo= BitmapFactory.decodeByteArray(blob,0,blob.length);
        imgView_CompanyLogo.setImageBitmap(CompanyLogo);
        // Login type 2 shows Principal, 3 Subscriber and 4 Service Provider; any other value
        // leaves the category view as inflated or recycled.
        Integer AccountType = Integer.parseInt(SharedHelper.PrincipalSubscriberList.get(position).split(",")[1]);
        String Name =  SharedHelper.PrincipalSubscriberList.get(position).split(",")[3];


        try {

            if (AccountType==2)
            txtView_Category.setText("Principal");

            if (AccountType==3)
                txtView_Category.setText("Subscriber");

            if (AccountType==4)
                txtView_Category.setText("Service Provider");

            txtView_Organization.setText(Name);

        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(activity,e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return convertView;
    }
}
