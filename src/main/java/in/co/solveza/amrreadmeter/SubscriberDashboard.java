/*
 * Shows a dashboard for one subscriber, with its name and logo taken from SharedHelper and a list
 * of meter readings from SubscriberDashboard_ListAdapter, which is built from the connection
 * string and login kept in string resources. onCreate wires the views and drawer, calls FillData
 * once, then starts a handler loop that calls FillData again every 20 seconds until onDestroy
 * clears the handler's queue. The drawer menu opens the live or summary screens with an
 * isSubscriber flag of 1. Back leads to the principal's subscriber selection or to company
 * selection, depending on how the user logged in.
 */
package in.co.solveza.amrreadmeter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class SubscriberDashboard extends AppCompatActivity {

    ImageView imgView_CompanyLogo;
    TextView txtView_CompanyName;
    LinearLayout LayoutProgress;
    ListView lstView_Reading;
    private Context ctx;
    SubscriberDashboard_ListAdapter lstAdapter_Reading;
    ProgressDialog dialog;
    DrawerLayout mDrawerLayout;
    NavigationView navigation;
    View NavigationHeader;
    ProgressBar progressbar;

    /**
     * Created on the thread that builds the activity, so posted runnables run on the UI thread,
     * where FillData is allowed to touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Each run calls FillData and then reposts itself, so a refresh repeats every 20000 ms for as
     * long as a runnable stays queued; removing the queued runnable ends the chain.
     */
    private void doTheAutoRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FillData();
                doTheAutoRefresh();
            }
        }, 20000); // 20 seconds
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscriber_dashboard);

        txtView_CompanyName = (TextView) findViewById(R.id.txtView_CompanyName);
        imgView_CompanyLogo = (ImageView) findViewById(R.id.imgView_CompanyLogo);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        progressbar.setVisibility(View.GONE);

        //Navigation Drawer Init
        mDrawerLayout = (DrawerLayout) findViewById(R.id.Layout_Drawer);
        navigation = (NavigationView) findViewById(R.id.navView);
        NavigationHeader = navigation.inflateHeaderView(R.layout.navigation_header);
        // A ShowVolumeMenu of 0 hides the Volume entry, and any other value shows it.
        if (SharedHelper.ShowVolumeMenu == 0) {
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(false);
        } else {
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(true);
        }
        //Navigation Drawer Init End

        ctx = this;

        // The first fill happens here so data shows at once instead of after the first 20-second
        // delay.
        FillData();
        doTheAutoRefresh();

    }

    @Override
    protected void onResume() {
        super.onResume();

        progressbar.setVisibility(View.GONE);

        // The listener is set again on every resume and replaces the previous one.
        navigation.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    public boolean onNavigationItemSelected(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.menu_Live: {
                                Intent intent = new Intent(ctx, Live_Principal.class);
                                intent.putExtra("isSubscriber", 1);
                                startActivity(intent);
                                break;
                            }
                            case R.id.menu_Summary: {
                                Intent intent = new Intent(ctx, subscriber_meter_selection.class);
                                intent.putExtra("isSubscriber", 1);
                                startActivity(intent);
                                break;
                            }
                        }
                        // Returning false keeps the tapped item from being shown as selected in
                        // the drawer.
                        return false;
                    }
                });
    }

    private void FillData() {

        try {

            // A null SubscriberLogo throws on length, which jumps to the catch, shows the toast
            // and skips the rest of the setup below.
            txtView_CompanyName.setText(SharedHelper.SubscriberName);
            // Load Company Logo
            Bitmap bImage_CompanyLogo = BitmapFactory.decodeByteArray(SharedHelper.SubscriberLogo, 0, SharedHelper.SubscriberLogo.length);
            imgView_CompanyLogo.setImageBitmap(bImage_CompanyLogo);

            String ConnectionString = getResources().getString(R.string.ConnectionString);
            String USER = getResources().getString(R.string.username);
            String PASS = getResources().getString(R.string.password);

            // A new adapter is built on every call, so each 20-second refresh rebinds the list to
            // a fresh adapter.
            lstAdapter_Reading = new SubscriberDashboard_ListAdapter(this, ConnectionString, USER, PASS);
            lstView_Reading = (ListView) findViewById(R.id.lstView_Meters);
            lstView_Reading.setAdapter(lstAdapter_Reading);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();

            // Turns the toolbar's home button into the drawer opener that onOptionsItemSelected
            // handles.
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);

            getSupportActionBar().setTitle(" ");

            final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar);
            progressbar.setVisibility(View.GONE);

            TextView txtView = (TextView) NavigationHeader.findViewById(R.id.txtView_Navigation_Header);
            txtView.setText(SharedHelper.SubscriberName);

            // ListView item clicks do nothing
            lstView_Reading.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });

        } catch (Exception ex) {
            // Any exception above stops the remaining setup; the toast shows the message appended
            // straight after the fixed text.
            ex.printStackTrace();
            Toast.makeText(SubscriberDashboard.this,"Error in Subscriber Dashboard Fill Data"+ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // the auto refresh ends with the screen
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The bolPrincipalLogin flag picks the screen that Back returns to, and in both cases this
        // activity is finished, so it does not stay under the new screen.
        if (SharedHelper.bolPrincipalLogin) {
            startActivity(new Intent(SubscriberDashboard.this, Principal_SubscriberSelection.class));
            finish();
        } else {
            startActivity(new Intent(SubscriberDashboard.this, CompanySelection.class));
            finish();
        }
    }

    public void onCompanyNameClick(View v){
        Intent intent = new Intent();
        intent.setClass(SubscriberDashboard.this,CompanySelection.class);
        startActivity(intent);
        // finishAffinity closes this activity and the ones beneath it in the task, so
        // CompanySelection becomes the new starting point.
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar button set up in FillData; tapping it opens the drawer
        // from the start edge, and other items go to the superclass.
        if (item.getItemId() == android.R.id.home) { // The hamburger icon
            mDrawerLayout.openDrawer(Gravity.START); // Open the drawer.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
