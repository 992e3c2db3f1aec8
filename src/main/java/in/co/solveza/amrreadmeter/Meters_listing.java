/*
 * Shows the meter list for one subscriber inside a screen with a navigation drawer. onCreate binds
 * the views and reads the subscriber ID from the launching intent. onResume fills the header with
 * the subscriber name and logo held in SharedHelper's static fields. It then builds a
 * MeterListAdapter from the connection settings in string resources plus that ID, and attaches it
 * to the list. Choosing a drawer item opens another screen and closes this one. Tapping the
 * company name goes back to company selection.
 */
package in.co.solveza.amrreadmeter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class Meters_listing extends AppCompatActivity {

    DrawerLayout mDrawerLayout;
    NavigationView navigation;
    View NavigationHeader;
    ListView lstView_Meters;
    TextView txtView_CompanyName;
    ImageView imgView_CompanyLogo;
    private Context _context;
    MeterListAdapter lstAdapter_Meters;
    TextView txtView_FromDate;
    TextView txtView_ToDate;
    private SimpleDateFormat mFormatter = new SimpleDateFormat("MMMM dd yyyy hh:mm aa");
    /**
     * Stays null when the launching intent has no extras; when extras exist but lack
     * "SubscriberID", getInt falls back to 0. Either value is passed on to MeterListAdapter in
     * onResume.
     */
    Integer intSubscriberID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _context = this;

        setContentView(R.layout.activity_meters);

        txtView_CompanyName = (TextView) findViewById(R.id.txtView_CompanyName);


        imgView_CompanyLogo = (ImageView) findViewById(R.id.imgView_CompanyLogo);

        ////////////////////////////////////////////////////
        mDrawerLayout = (DrawerLayout) findViewById(R.id.Layout_Drawer);
        navigation = (NavigationView) findViewById(R.id.navView);

        ///////////////////////////////////////////////////
        //get components

        txtView_CompanyName = (TextView) findViewById(R.id.txtView_CompanyName);
        imgView_CompanyLogo = (ImageView) findViewById(R.id.imgView_CompanyLogo);
        txtView_FromDate = (TextView) findViewById(R.id.txtView_FromDate);
        txtView_ToDate = (TextView) findViewById(R.id.txtView_ToDate);

        txtView_FromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Inflates the header layout and adds it to the navigation view, so it is added once per
        // onCreate.
        NavigationHeader = navigation.inflateHeaderView(R.layout.navigation_header);

        if (getIntent().getExtras() != null) {
            intSubscriberID = getIntent().getExtras().getInt("SubscriberID", 0);

        }

    }





    @Override
    protected void onResume() {
        super.onResume();

        // Reads SharedHelper's static subscriber fields on every resume, so a change made on
        // another screen shows when the user comes back; they must be filled before this screen
        // resumes.
        txtView_CompanyName.setText(SharedHelper.SubscriberName);

        // SubscriberLogo must be non-null because its length is read directly; if the bytes are
        // not a decodable image, decodeByteArray returns null and setImageBitmap(null) leaves the
        // view empty.
        Bitmap bitmap = BitmapFactory.decodeByteArray(SharedHelper.SubscriberLogo, 0, SharedHelper.SubscriberLogo.length);

        imgView_CompanyLogo.setImageBitmap(bitmap);

        String connectionString = getResources().getString(R.string.ConnectionString);
        String username = getResources().getString(R.string.username);
        String password = getResources().getString(R.string.password);

        // The adapter is rebuilt on each resume, so the list is reloaded every time the screen
        // comes to the front, using the subscriber ID captured in onCreate.
        lstAdapter_Meters = new MeterListAdapter(this, connectionString, username, password, intSubscriberID);
        lstView_Meters = (ListView) findViewById(R.id.lstView_Meters);
        lstView_Meters.setAdapter(lstAdapter_Meters);

        /////////////////////////////////////////////////////////////
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Handle navigation view item clicks here.
                int id = menuItem.getItemId();
                switch (id) {
                    case R.id.menu_Live: {
                        Intent intent = new Intent(_context, Live_Principal.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                    case R.id.menu_Summary: {
                        Intent intent = new Intent(_context, subscriber_meter_selection.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                    case R.id.menu_Volume:{
                        Intent intent = new Intent(_context, volume_principal.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                }

                // Runs for every item, matched or not, so any drawer tap closes this screen.
                // Returning false leaves the tapped item unmarked as selected.
                finish();
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        // The home button opens the drawer from the start edge and consumes the event by returning
        // true; every other item goes to the default handling.
        if (aItem.getItemId() == android.R.id.home) mDrawerLayout.openDrawer(GravityCompat.START);

        else return super.onOptionsItemSelected(aItem);
        return true;
    }

    /**
     * Public and taking a View, the signature a layout onClick attribute needs. finishAffinity
     * closes this screen and the ones below it with the same affinity, so Back cannot return to
     * them after company selection opens.
     */
    public void onCompanyNameClick (View aView) {

        startActivity(new Intent(this, CompanySelection.class));
        finishAffinity();
    }


}
