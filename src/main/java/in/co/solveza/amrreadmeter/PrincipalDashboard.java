/*
 * Shows the principal company's dashboard: its name and logo, meter counts grouped by how recently
 * meters were read, a connection list per meter type, and a two-bar chart of active versus total
 * subscribers. A navigation drawer leads to the live, summary and volume screens. onCreate only
 * binds views and decides which drawer items show. onResume does the loading each time the screen
 * comes forward, so data is refreshed after returning from another screen. Data comes from stored
 * procedures keyed by SharedHelper.CompanyID, read through blocking JDBC calls in BuildData and in
 * PrincipalDashboard_ListAdapter's constructor.
 */
package in.co.solveza.amrreadmeter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PrincipalDashboard extends AppCompatActivity {

    /**
     * Kept for building intents inside the anonymous navigation listener, where this would refer
     * to the listener rather than the activity.
     */
    Context ctx;
    //Parent View
    View NavigationHeader;
    TextView txtView_CompanyName;
    ImageView imgView_CompanyLogo;
    TextView txtView_InUse, txtView_Above30Days, txtView_Below30Days, txtView_NoReading;
    BarChart BarChart_Connections;
    ListView lstView_MeterType;
    /**
     * Rebuilt on every onResume, and each build runs the meter-count query again.
     */
    PrincipalDashboard_ListAdapter lstAdapterMeter;
    /**
     * Shown just before leaving for the subscriber list and hidden again in onResume, so it stays
     * up only while the next screen opens.
     */
    ProgressBar progressbar;
    DrawerLayout mDrawerLayout;
    NavigationView navigation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = this;
        setContentView(R.layout.activity_principal_dashboard);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.Layout_Drawer);
        navigation = (NavigationView) findViewById(R.id.navView);
        // The header is inflated in code, so its company label can only be reached through this
        // view, as onResume does.
        NavigationHeader = navigation.inflateHeaderView(R.layout.navigation_header);

        //<editor-fold desc="Connection Status Charts">
        BarChart_Connections = (BarChart) findViewById(R.id.BarChart_Connections);
        //</editor-fold>

        //<editor-fold desc="Meter Usage Labels">
        txtView_InUse=(TextView)findViewById(R.id.txtView_InUse);
        txtView_Above30Days=(TextView)findViewById(R.id.txtView_Above30Days);
        txtView_Below30Days=(TextView)findViewById(R.id.txtView_Below30Days);
        txtView_NoReading=(TextView)findViewById(R.id.txtView_NoReading);
        txtView_CompanyName=(TextView)findViewById(R.id.txtView_CompanyName);
        imgView_CompanyLogo=(ImageView)findViewById(R.id.imgView_CompanyLogo);
        //</editor-fold>

        progressbar = (ProgressBar)findViewById(R.id.progressBar);
        // Starts hidden; only the chart tap and SubscriberListing make it visible.
        progressbar.setVisibility(View.GONE);


        // The Volume drawer item shows only when the shared flag is nonzero; with 0 it is hidden,
        // so its click case in onResume cannot be reached.
        if (SharedHelper.ShowVolumeMenu == 0)
        {
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(false);
        }
        else
        {
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(true);
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the spinner left visible if the user went to the subscriber list and came back.
        progressbar.setVisibility(View.GONE);


        txtView_CompanyName.setText(SharedHelper.CompanyName);
        // The stored logo bytes are decoded again on each resume, so a company picked on another
        // screen shows its own logo.
        Bitmap CompanyLogo= BitmapFactory.decodeByteArray(SharedHelper.CompanyLogo,0,SharedHelper.CompanyLogo.length);
        imgView_CompanyLogo.setImageBitmap(CompanyLogo);

        //<editor-fold desc="Toolbar Tunning">

        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and its home button gets the menu icon so
        // onOptionsItemSelected can open the drawer from it.
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);
        // A one-space title stops the toolbar from showing the activity label, leaving the company
        // name view as the heading.
        getSupportActionBar().setTitle(" ");

        //</editor-fold>

        String ConnectionString = getResources().getString(R.string.ConnectionString);
        String Username = getResources().getString(R.string.username);
        String Password = getResources().getString(R.string.password);
        // The adapter's constructor runs the meter-count query at once, so the list is filled
        // before BuildData's queries start.
        lstAdapterMeter = new PrincipalDashboard_ListAdapter(PrincipalDashboard.this, ConnectionString, Username, Password);

        lstView_MeterType = (ListView) findViewById(R.id.lstView_MeterType);
        lstView_MeterType.setAdapter(lstAdapterMeter);

        // Queries the summary and usage counts and draws the chart; on failure it shows a toast
        // and leaves the chart without new data.
        BuildData();

        TextView txtView_Navigation_Header = (TextView) NavigationHeader.findViewById(R.id.txtView_Navigation_Header);
        txtView_Navigation_Header.setText(SharedHelper.CompanyName);

        //<editor-fold desc="OnNavigation Click">
        navigation.setNavigationItemSelectedListener(

                new NavigationView.OnNavigationItemSelectedListener() {
                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        //Check to see which item was being clicked and perform appropriate action
                        switch (menuItem.getItemId()) {
                            case R.id.menu_Live:
                                Intent liveIntent = new Intent(ctx, Live_Principal.class);
                                // Sends isSubscriber as 0, the same value the summary entry
                                // passes.
                                liveIntent.putExtra("isSubscriber", 0);
                                startActivity(liveIntent);

                                break;
                            case R.id.menu_Summary:
                                Intent summaryIntent = new Intent(ctx, subscriber_meter_selection.class);
                                summaryIntent.putExtra("isSubscriber", 0);
                                startActivity(summaryIntent);
                                break;
                            case R.id.menu_Volume:

                                Intent volumeIntent = new Intent(ctx, volume_principal.class);
                                startActivity(volumeIntent);
                                break;
                            default:
                                break;

                        }


                        // Returning false keeps the tapped item from being shown as the selected
                        // item in the drawer.
                        return false;
                    }
                });

        //</editor-fold>


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the navigation drawer
        int id = item.getItemId();
        // The home button here carries the menu icon set in onResume, so tapping it slides the
        // drawer out from the start edge instead of navigating up.
        if (id == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Runs the connection-summary and meter-usage procedures on one connection, fills the usage
     * labels, then builds the Active/Total bar chart. All database work sits inside the try. The
     * finally block closes the connection even on the early return from the catch. Any failure
     * skips the whole chart setup below.
     */
    private void BuildData() {

        // Both stay 0 if the summary returns no rows, which gives two zero-height bars.
        int Total = 0;
        int Active = 0;
        Connection con = null;

        try {
            // Called before the driver is loaded and the connection is opened; keep that order.
            SharedHelper.relaxSecurity();

            // Loading the jTDS class registers it with DriverManager, so the URL in
            // ConnectionString can be matched to a driver.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String ConnectionString = getResources().getString(R.string.ConnectionString);
            String Username = getResources().getString(R.string.username);
            String Password = getResources().getString(R.string.password);
            con = DriverManager.getConnection(ConnectionString, Username, Password);

            // The single ? is bound to the company ID below, and the query is cut off after 60
            // seconds.
            String SQL = "EXEC [USP_APP_S_00012_ConnectionSummary]     ?";


            PreparedStatement stmt = con.prepareStatement(SQL);
            stmt.setInt(1, SharedHelper.CompanyID);

            stmt.setQueryTimeout(60);
            ResultSet rs = stmt.executeQuery();
            rs.getMetaData();

            // If the procedure returns several rows, only the last row's values are kept.
            while (rs.next()) {

                Total = rs.getInt("TotalSubscribers");
                Active = rs.getInt("Count");
            }

            SQL = "EXEC USP_APP_S_00005_Principal_MeterUsage_Dashboard ?";
            stmt = con.prepareStatement(SQL);
            stmt.setInt(1, SharedHelper.CompanyID);

            stmt.setQueryTimeout(60);
            rs = stmt.executeQuery();
            rs.getMetaData();
            // Hidden before the rows are read, so the pending panel shows only when a row with
            // SortNumber 0 has a nonzero count.
            findViewById(R.id.Layout_ConnectionPending).setVisibility(View.GONE);
            while (rs.next()) {

                // SortNumber picks which label a row fills: 0 no reading, 1 in use, 2 below 30
                // days, 3 above 30 days. Any other number is ignored, and a number with no row
                // leaves its label unchanged. For example, a row with SortNumber 0 and SCount 5
                // sets the no-reading label to 5 and shows the pending panel.
                switch (rs.getInt("SortNumber")) {
                    case 0:
                        txtView_NoReading.setText(String.valueOf(rs.getInt("SCount")));

                        if (rs.getInt("SCount")==0) {
                            findViewById(R.id.Layout_ConnectionPending).setVisibility(View.GONE);
                        }
                        else
                        {
                            findViewById(R.id.Layout_ConnectionPending).setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        txtView_InUse.setText(String.valueOf(rs.getInt("SCount")));
                        break;
                    case 2:
                        txtView_Below30Days.setText(String.valueOf(rs.getInt("SCount")));
                        break;
                    case 3:
                        txtView_Above30Days.setText(String.valueOf(rs.getInt("SCount")));
                        break;
                }
            }


            SQL = "EXEC USP_APP_S_00003_Principal_MeterCount_Dashboard ?";
            stmt = con.prepareStatement(SQL);
            stmt.setInt(1, SharedHelper.CompanyID);

            stmt.setQueryTimeout(60);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The toast names this screen and carries the driver's message; returning here leaves
            // the chart without data.
            Toast.makeText(this, "Error in Principal Dashboard " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return;
        } finally {
            SharedHelper.closeConnection(con);
        }


        // Bar x positions double as list indexes: x 0 is Active and x 1 is Total, which matches
        // the label order IndexAxisValueFormatter uses to name them.
        List<BarEntry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<String>();
        labels.add("Active");
        labels.add("Total");
        entries.add(new BarEntry(0f, Active));
        entries.add(new BarEntry(1f, Total));


        // The label is left empty because the legend is turned off below.
        BarDataSet set = new BarDataSet(entries, "");
        BarData data = new BarData(set);

        BarChart_Connections.setData(data);
        BarChart_Connections.setFitBars(true);
        BarChart_Connections.setTouchEnabled(false);
        BarChart_Connections.setPinchZoom(false);
        BarChart_Connections.setDoubleTapToZoomEnabled(false);
        BarChart_Connections.getLegend().setEnabled(false);
        Description d=BarChart_Connections.getDescription();
        d.setText("");

        // The later call wins, so touch stays on, which the selection listener below needs; zoom
        // stays off from the calls above.
        BarChart_Connections.setTouchEnabled(true);
        BarChart_Connections.setClickable(true);

        BarChart_Connections.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                // Only the Active bar at x 0 opens the subscriber list; tapping Total does
                // nothing.
                if (e.getX()==0)
                {
                    progressbar.setVisibility(View.VISIBLE);
                    Intent intent =new Intent(PrincipalDashboard.this,Principal_SubscriberSelection.class);
                    PrincipalDashboard.this.startActivity(intent);
                }

            }

            @Override
            public void onNothingSelected() {

            }
        });


        // With bars at x 0 and 1, a width of 0.5 leaves a gap as wide as each bar.
        data.setBarWidth(0.5f); // set custom bar width
        // Colors are applied to entries in order: the first to Active, the second to Total.
        set.setColors(new int[]{ContextCompat.getColor(this, R.color.ActiveGreen), ContextCompat.getColor(this, R.color.SubHeading)});
        set.setValueTextSize(10f);


        XAxis xaxis = BarChart_Connections.getXAxis();
        xaxis.setCenterAxisLabels(true);
        xaxis.setDrawGridLines(false);
        // This later false setting is the one in effect, so each label sits at its own bar's x
        // value.
        xaxis.setCenterAxisLabels(false);
        xaxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        // Two labels, one for each bar.
        xaxis.setLabelCount(2);
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = BarChart_Connections.getAxisLeft();
        YAxis rightAxis = BarChart_Connections.getAxisRight();
        // Both axes start at 0 so bar heights stay proportional to their counts; the left axis is
        // hidden and the right one shows the scale.
        leftAxis.setAxisMinimum(0);
        leftAxis.setEnabled(false);
        rightAxis.setAxisMinimum(0);
    }

    /**
     * Opens company selection and finishes every activity below it in this task, so back cannot
     * return to this dashboard.
     */
    public void onCompanyNameClick(View view) {
        Intent intent = new Intent(this, CompanySelection.class);
        startActivity(intent);
        finishAffinity();
    }


    /**
     * Back goes to company selection instead of the previous screen, and this dashboard is
     * finished.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, CompanySelection.class);
        startActivity(intent);
        finish();
    }

    /**
     * Click handler named in the layout; it shows the spinner that onResume hides again.
     */
    public void SubscriberListing(View view) {
        progressbar.setVisibility(View.VISIBLE);
        Intent intent =new Intent(this,Principal_SubscriberSelection.class);
        startActivity(intent);
    }
}
