/*
 * Hosts three tabs, captioned Water, Pressure and Tank, each holding its own fragment_Volume,
 * inside a ViewPager. The layout also has a toolbar whose home icon opens a navigation drawer.
 * onCreate must attach the pager adapter through AddTabs before the TabLayout is linked to the
 * pager. Clicking the company name goes back to company selection and clears the activity stack.
 */
package in.co.solveza.amrreadmeter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class principal_TotalVolume extends AppCompatActivity  {

    ImageView imgView_CompanyLogo;
    TextView txtView_CompanyName;
    DrawerLayout mDrawerLayout;
    NavigationView navigation;

    ViewPager vp; //Upper ViewPager
    TabLayout tabLayout; // Upper tabs Layout

    private ResultSet rs1 = null;
    LinkedHashMap<Integer, ArrayList<String>> mapData = new LinkedHashMap<Integer,ArrayList<String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal__totalvolume);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.Layout_Drawer);
        navigation = (NavigationView) findViewById(R.id.navView);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        getSupportActionBar().setTitle(" ");


        vp = (ViewPager) findViewById(R.id.mViewpager_ID);
        // The adapter has to be on vp before setupWithViewPager runs, so the TabLayout can build
        // its tabs from the pages already present.
        AddTabs();
        tabLayout = (TabLayout) findViewById(R.id.mTab_ID);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(vp);
    }

    private void AddTabs(){
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        // If addFragment throws, the error is only printed. The pager still receives the adapter,
        // with whatever pages were added before the failure.
        try {
            adapter.addFragment(new fragment_Volume(), "Water", 5);
            adapter.addFragment(new fragment_Volume(), "Pressure", 5);
            adapter.addFragment(new fragment_Volume(), "Tank", 5);
        }catch (Exception e){
            e.printStackTrace();
        }
        vp.setAdapter(adapter);
    }

    // When the Tab is selected
    public void onTabSelected(TabLayout.Tab tab) {
        vp.setCurrentItem(tab.getPosition());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button shows the ic_menu icon set in onCreate, so here it opens the drawer from
        // the start edge instead of navigating up.
        if (menuItem.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(Gravity.START);

            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Starts company selection. finishAffinity then closes this activity and the ones below it in
     * the task that share its affinity, so Back does not return here.
     */
    public void onCompanyNameClick(View v){
        Intent intCompanySelect= new Intent(this,CompanySelection.class);
        startActivity(intCompanySelect);
        finishAffinity();
    }
}
