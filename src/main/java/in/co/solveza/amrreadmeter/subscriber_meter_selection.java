/*
 * Lets the user pick a subscriber, one of that subscriber's meters, and a from date and a to date.
 * onCreate reads the isSubscriber extra and restores which date field is pending. It then fills
 * the subscriber spinner with a blocking JDBC call to a stored procedure, and a selection there
 * reloads the meter spinner through a second procedure. When isSubscriber is 1 the subscriber
 * dropdown is hidden, and onResume loads the meters for SharedHelper.SubscriberID instead. Each
 * date field opens a picker, and intWhichDate tells the shared DateTimeSet callback which field
 * gets the result.
 */
package in.co.solveza.amrreadmeter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class subscriber_meter_selection extends AppCompatActivity implements DateTimePicker.OnDateTimeSetListener {
    ImageView imgView_CompanyLogo;
    TextView txtView_CompanyName;
    DrawerLayout mDrawerLayout;
    NavigationView navigation;
    View NavigationHeader;
    private Spinner spinSubscriber;
    private Spinner spinMeter;
    /**
     * 1 means the from date, 2 means the to date, and 0 means no picker has been opened yet.
     * DateTimeSet ignores any value other than 1 or 2.
     */
    Integer intWhichDate=0;

    private ResultSet rs1 = null;
    /**
     * The ID and name lists run in parallel: spinner position i shows name i and stands for ID i.
     * They are filled together in the same loop.
     */
    ArrayList<Integer> intArr_SubscriberID = new ArrayList<Integer>();
    ArrayList<String> strArr_SubscriberName = new ArrayList<String>();
    ArrayList<Integer> intArr_MeterID = new ArrayList<Integer>();
    ArrayList<String> strArr_Meter = new ArrayList<String>();
    LinkedHashMap<Integer,String> map = new LinkedHashMap<Integer,String>();
    /**
     * Only the value 1 hides the subscriber dropdown and loads meters for the signed-in
     * subscriber; any other value shows the dropdown.
     */
    Integer intIsSubscriber;
    private Context _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriber_meter_selection);
        _context = this;
        if (savedInstanceState != null) {
            // the date dialog outlives a rotation: its choice still goes to the date that opened it
            intWhichDate = savedInstanceState.getInt("WhichDate");
        }
        Intent intCaller = getIntent();
        Bundle bundleCaller = intCaller.getExtras();
        if (bundleCaller != null) {
            // Bundle.getInt returns 0 both for a missing key and for a value stored under another
            // type, such as the boolean sent by subscriber_Listing.
            intIsSubscriber = bundleCaller.getInt("isSubscriber");
        } else {
            intIsSubscriber = 0;
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.Layout_Drawer);
        navigation = (NavigationView) findViewById(R.id.navView);
        NavigationHeader = navigation.inflateHeaderView(R.layout.navigation_header);

        // The volume menu item is shown for any ShowVolumeMenu value other than 0.
        if (SharedHelper.ShowVolumeMenu == 0){
            // Hide Volume Menu
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(false);
        }else{
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(true);
        }

        EditText edtText_FromDate = (EditText) findViewById(R.id.edtText_FromDate);
        // TYPE_NULL keeps the soft keyboard from opening, so the date text changes only through
        // DateTimeSet.
        edtText_FromDate.setInputType(InputType.TYPE_NULL);

        EditText edtText_ToDate = (EditText) findViewById(R.id.edtText_ToDate);
        edtText_ToDate.setInputType(InputType.TYPE_NULL);



        txtView_CompanyName = (TextView) findViewById(R.id.txtView_CompanyName);
        imgView_CompanyLogo = (ImageView) findViewById(R.id.imgView_CompanyLogo);
        TextView txtView_CaptionSubscriber = (TextView) findViewById(R.id.txtView_CaptionSubscriber);

        spinSubscriber = (Spinner) findViewById(R.id.SpinnerSubscriber);
        spinMeter = (Spinner) findViewById(R.id.SpinnerMeter);


        // Fill the Subscriber Dropdown
        FillSubscriberData();

        if (intIsSubscriber == 1) {
            // Hide subscriber dropdown
            txtView_CaptionSubscriber.setVisibility(View.GONE);
            spinSubscriber.setVisibility(View.GONE);
        }else{
            // Show Subscribers
            txtView_CaptionSubscriber.setVisibility(View.VISIBLE);
            spinSubscriber.setVisibility(View.VISIBLE);
        }



        spinSubscriber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View itemView, final int position, final long id) {
                // Position indexes intArr_SubscriberID, which works because FillSubscriberData
                // builds it in the same order as the names shown in the spinner.
                FillMeterData(intArr_SubscriberID.get(position));
            }
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        txtView_CompanyName.setText(SharedHelper.SubscriberName);
        Bitmap bmp = BitmapFactory.decodeByteArray(SharedHelper.SubscriberLogo, 0, SharedHelper.SubscriberLogo.length);
        imgView_CompanyLogo.setImageBitmap(bmp);


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        getSupportActionBar().setTitle(" "); // Setting the Title


        // Fill the Meter Dropdown
        if (intIsSubscriber == 1) {
            // In subscriber mode the meter list is loaded for the subscriber's own ID on every
            // resume.
            FillMeterData(SharedHelper.SubscriberID);
        }

        navigation.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_Live:

                                Intent intLive_Subscriber = new Intent(subscriber_meter_selection.this._context, Live_Principal.class);
                                // Passing intIsSubscriber on keeps the next screen in the same
                                // mode. The summary item restarts this same activity with the
                                // flag, while the volume item below sends no flag.
                                intLive_Subscriber.putExtra("isSubscriber", intIsSubscriber);
                                startActivity(intLive_Subscriber);
                                finish();
                                break;

                            case R.id.menu_Summary:
                                Intent intSummary_Subscriber = new Intent(subscriber_meter_selection.this._context, subscriber_meter_selection.class);
                                intSummary_Subscriber.putExtra("isSubscriber", intIsSubscriber);
                                startActivity(intSummary_Subscriber);
                                finish();
                                break;

                            case R.id.menu_Volume:
                                Intent intVolume_Subscriber = new Intent(subscriber_meter_selection.this._context, volume_principal.class);
                                startActivity(intVolume_Subscriber);
                                finish();
                                break;
                        }
                        // Runs for every drawer choice, matched or not, so this screen always
                        // closes. Returning false leaves the item unselected.
                        finish();
                        return false;
                    }
                });
    }


    public void ShowDateFrom(View view) {
        // The flag must be set before the picker is shown, because DateTimeSet learns only the
        // date and uses this field to pick the target.
        intWhichDate = 1;
        SimpleDateTimePicker.make("From Date", new Date(), this, getSupportFragmentManager()).show();
    }
    public void ShowDateTo(View view) {
        intWhichDate = 2;
        SimpleDateTimePicker.make("To Date", new Date(),this, getSupportFragmentManager()).show();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore it, which sends the picked date to the field that opened
        // the picker even if the activity was recreated while the picker was open.
        outState.putInt("WhichDate", intWhichDate);
    }

    private void FillSubscriberData() {
        Connection con = null;
        try {
            String sqlConnectionString = getResources().getString(R.string.ConnectionString);
            String sqlUserName = getResources().getString(R.string.username);
            String sqlPassword = getResources().getString(R.string.password);

            // Loading the jTDS driver class lets DriverManager find it for the connection string
            // below.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            con = DriverManager.getConnection(sqlConnectionString, sqlUserName, sqlPassword);
            // Runs the subscriber-listing procedure with one parameter, the signed-in subscriber's
            // ID.
            PreparedStatement st = con.prepareStatement("EXEC  USP_APP_S_00007_SubscribersListing  ?");
            // The query gives up after 60 seconds. Since this blocks the calling thread, the
            // screen waits up to that long.
            st.setQueryTimeout(60);
            st.setInt(1, SharedHelper.SubscriberID);

            rs1 = st.executeQuery();

            rs1.getMetaData();
            // The lists are cleared first so that repeated calls replace the entries instead of
            // appending duplicates.
            map.clear();
            intArr_SubscriberID.clear();
            strArr_SubscriberName.clear();

            while (rs1.next()) {
                intArr_SubscriberID.add(rs1.getInt("SubscriberID"));
                strArr_SubscriberName.add(rs1.getString("Subscriber"));
            }

            // Initializing an ArrayAdapter
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strArr_SubscriberName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinSubscriber.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error in Subscriber Data " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // The finally block closes the connection whether the query succeeded or failed.
            SharedHelper.closeConnection(con);
        }
    }

    /**
     * Called from the subscriber spinner's selection and, in subscriber mode, from onResume. Each
     * call replaces the meter list for the given subscriber.
     */
    private void FillMeterData(Integer subscriberID) {
        Connection con = null;
        try {
            String sqlConnectionString = getResources().getString(R.string.ConnectionString);
            String sqlUserName = getResources().getString(R.string.username);
            String sqlPassword = getResources().getString(R.string.password);

            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            con = DriverManager.getConnection(sqlConnectionString, sqlUserName, sqlPassword);
            PreparedStatement st = con.prepareStatement("EXEC  USP_APP_S_00008_MetersListing  ?");
            st.setQueryTimeout(60);
            // setInt unboxes subscriberID, so a null argument would throw; the IDs from
            // intArr_SubscriberID come from getInt and are never null.
            st.setInt(1, subscriberID);
            rs1 = st.executeQuery();

            rs1.getMetaData();
            map.clear();
            // Clearing the meter lists before the loop means switching subscribers shows only the
            // new subscriber's meters.
            intArr_MeterID.clear();
            strArr_Meter.clear();

            while (rs1.next()) {
                intArr_MeterID.add(rs1.getInt("MeterID"));
                strArr_Meter.add(rs1.getString("Meter"));
            }

            // Initializing an ArrayAdapter
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strArr_Meter);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinMeter.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error in Meter Data " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            SharedHelper.closeConnection(con);
        }
    }



    @Override
    public void DateTimeSet(Date date) {
        // The picked date is formatted by DateTime and written as text into one of the two fields.
        DateTime dateTime = new DateTime(date);
        String strDate = dateTime.getDateString();

        // intWhichDate is 1 after ShowDateFrom and 2 after ShowDateTo; with 0 the picked date is
        // dropped.
        if (intWhichDate ==1){
            // An EditText is a TextView, so the cast only narrows what setText needs.
            TextView edtText_FromDate = (TextView) findViewById(R.id.edtText_FromDate);
            edtText_FromDate.setText(strDate);
        }else if (intWhichDate == 2){
            TextView edtText_ToDate = (TextView) findViewById(R.id.edtText_ToDate);
            edtText_ToDate.setText(strDate);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home icon set in onResume opens the drawer instead of navigating up.
        if (menuItem.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }



    /**
     * Returns to company selection. finishAffinity removes this activity and the ones below it in
     * its affinity, so Back does not come back here.
     */
    public void onCompanyNameClick(View v){
        Intent intCompanySelect= new Intent(this,CompanySelection.class);
        startActivity(intCompanySelect);
        finishAffinity();
    }


}
