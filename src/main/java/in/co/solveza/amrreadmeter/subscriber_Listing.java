/*
 * Lists subscribers and has a navigation drawer for switching to the live, summary and volume
 * screens. onCreate only looks up views and inflates the drawer header once. onResume refreshes
 * the subscriber name and logo from SharedHelper, then builds a new list adapter from the
 * connection resources. It also sets up the toolbar, the item click handler and the drawer handler
 * each time the screen comes back to the front. Tapping a row opens Meters_listing with that row's
 * subscriber ID.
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
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class subscriber_Listing extends AppCompatActivity {
    ImageView imgView_CompanyLogo;
    TextView txtView_CompanyName;
    DrawerLayout mDrawerLayout;
    NavigationView navigation;
    View NavigationHeader;
    ListView lstView_Subscribers;
    SubscriberListAdapter lstAdapter_Subscribers;

    /**
     * The drawer listener reads this as subscriber_Listing.this._context to build its Intents.
     */
    private Context _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriber_listing);
        _context = this;

        txtView_CompanyName = (TextView) findViewById(R.id.txtView_CompanyName);
        imgView_CompanyLogo = (ImageView) findViewById(R.id.imgView_CompanyLogo);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.Layout_Drawer);
        navigation = (NavigationView) findViewById(R.id.navView);
        txtView_CompanyName = (TextView) findViewById(R.id.txtView_CompanyName);
        imgView_CompanyLogo = (ImageView) findViewById(R.id.imgView_CompanyLogo);
        // inflateHeaderView adds another header on every call. Running it in onCreate gives one
        // header per activity instance; onResume only sets its text.
        NavigationHeader = navigation.inflateHeaderView(R.layout.navigation_header);
    }


    @Override
    protected void onResume(){
        super.onResume();
        // Read again on every resume, so a name or logo changed in SharedHelper by another screen
        // shows up on return. SubscriberLogo must not be null, or reading .length throws.
        txtView_CompanyName.setText(SharedHelper.SubscriberName);
        Bitmap bmp = BitmapFactory.decodeByteArray(SharedHelper.SubscriberLogo, 0, SharedHelper.SubscriberLogo.length);
        imgView_CompanyLogo.setImageBitmap(bmp);

        String sqlConnectionString = getResources().getString(R.string.ConnectionString);
        String sqlUserName = getResources().getString(R.string.username);
        String sqlPassword = getResources().getString(R.string.password);
        // A new adapter on every resume makes the subscriber list reload each time the screen
        // returns to the front.
        lstAdapter_Subscribers = new SubscriberListAdapter(this, sqlConnectionString, sqlUserName,sqlPassword);
        lstView_Subscribers = (ListView) findViewById(R.id.lstView_Subscribers);
        lstView_Subscribers.setAdapter(lstAdapter_Subscribers);
        lstView_Subscribers.setClickable(true);


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        getSupportActionBar().setTitle(" "); // Setting the Title

        TextView txtView_NavigationHeader = (TextView) NavigationHeader.findViewById(R.id.txtView_Navigation_Header);
        txtView_NavigationHeader.setText(SharedHelper.SubscriberName);

        lstView_Subscribers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intSubscriberDetail = new Intent(getApplicationContext(), Meters_listing.class);
                // The ID is parsed from the row's txtView_SubscriberID text. For example, "42"
                // becomes an extra of 42; text that is not an integer throws
                // NumberFormatException.
                intSubscriberDetail.putExtra("SubscriberID", Integer.valueOf(Integer.parseInt(((TextView)itemView.findViewById(R.id.txtView_SubscriberID)).getText().toString())));
                startActivity(intSubscriberDetail);
            }
        });

        navigation.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_Live:

                                Intent intLive_Subscriber = new Intent(subscriber_Listing.this._context, Live_Principal.class);
                                // isSubscriber is sent here as the boolean false.
                                intLive_Subscriber.putExtra("isSubscriber", false);
                                startActivity(intLive_Subscriber);
                                finish();
                                break;

                            case R.id.menu_Summary:
                                // No extras are added. subscriber_meter_selection treats missing
                                // extras as isSubscriber 0 and shows its subscriber dropdown.
                                Intent intMeterSelect = new Intent(subscriber_Listing.this._context, subscriber_meter_selection.class);
                                startActivity(intMeterSelect);
                                finish();
                                break;

                            case R.id.menu_Volume:
                                Intent intVolume_Subscriber = new Intent(subscriber_Listing.this._context, volume_principal.class);
                                startActivity(intVolume_Subscriber);
                                finish();
                                break;
                        }

                        // This runs after the switch for any item, including ids the switch does
                        // not match, so every drawer choice closes this screen. Returning false
                        // leaves the item unmarked as selected.
                        finish();
                        return false;
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home icon is the drawer toggle set in onResume, so it opens the drawer instead of
        // navigating up.
        if (menuItem.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }



    /**
     * Returns to company selection. finishAffinity clears this activity and the ones below it with
     * the same affinity from the back stack.
     */
    public void onCompanyNameClick(View v){
        Intent intCompanySelect= new Intent(this,CompanySelection.class);
        startActivity(intCompanySelect);
        finishAffinity();
    }
}
