/*
 * Shows a company's volume figures as a list and as a matching bar chart, with a navigation drawer
 * for moving to other screens. onCreate inflates the layout and looks up the views, and onResume
 * does the rest each time the screen comes to the front. It rebuilds the list adapter, which
 * queries the data, then renders every list row once and reads its day and total texts to build
 * one bar per row. The company name and logo shown come from SharedHelper, and the drawer's item
 * handler replaces this activity with the chosen screen.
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
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

public class volume_principal extends AppCompatActivity
{
    /**
     * Kept so the anonymous drawer listener can build Intents with this activity as their context.
     */
    private Context _context;
    DrawerLayout mDrawerLayout;
    TextView txtView_CompanyName;
    ImageView imgView_CompanyLogo;
    NavigationView navigation;
    View NavigationHeader;
    volume_principalListAdapter lstAdapter_Volume;
    ListView lstView_Volume;

    BarChart BarChart_Volume;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        _context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_principal);
        mDrawerLayout = findViewById(R.id.Layout_Drawer);
        navigation = findViewById(R.id.navView);
        NavigationHeader = navigation.inflateHeaderView(R.layout.navigation_header);

        // These lookups only find the views; they are filled in onResume, so they must exist
        // before onResume runs.
        txtView_CompanyName = (TextView) findViewById(R.id.txtView_CompanyName);
        imgView_CompanyLogo = (ImageView) findViewById(R.id.imgView_CompanyLogo);
        BarChart_Volume = (BarChart) findViewById(R.id.BarChart_Volume);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        txtView_CompanyName.setText(SharedHelper.CompanyName);
        // The logo bytes are decoded again on every resume, which keeps the image in step with the
        // selected company.
        Bitmap img = BitmapFactory.decodeByteArray(SharedHelper.CompanyLogo, 0, SharedHelper.CompanyLogo.length);
        imgView_CompanyLogo.setImageBitmap(img);

        String connectionString = getResources().getString(R.string.ConnectionString);
        String Username = getResources().getString(R.string.username);
        String Password = getResources().getString(R.string.password);
        // The adapter queries the data in its constructor, on the calling thread, so onResume
        // waits for the query to finish and the list is refreshed on each resume.
        lstAdapter_Volume = new volume_principalListAdapter(this, connectionString, Username, Password);
        lstView_Volume = (ListView) findViewById(R.id.lstView_Volume);
        lstView_Volume.setAdapter(lstAdapter_Volume);

        //Realiza la configuración de las barchar
        Integer tCount = lstView_Volume.getCount();
        Integer i = 0;
        View cItem=null;
        final ArrayList<BarEntry> barEntries = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<String>();
        String lstLabel="";
        Float lstTotal=0.0F;
        BarDataSet barDataSet;
        for(i=0;i<tCount;i++)
        {
            // Each row is rendered into a new, detached view so the chart uses the same day label
            // and total text that the list shows.
            cItem = lstView_Volume.getAdapter().getView(i, null, null);
            TextView txtView_Day = (TextView) cItem.findViewById(R.id.txtView_Day);
            TextView txtView_Total = (TextView) cItem.findViewById(R.id.txtView_Total);
            lstLabel=txtView_Day.getText().toString();
            // The total text is produced by the adapter in US format with three decimals, for
            // example 12.3456 becomes "12.346", so it parses as 12.346f; bar i is placed at x = i.
            lstTotal= Float.parseFloat(txtView_Total.getText().toString());
            barEntries.add(new BarEntry(i,lstTotal));
            labels.add(lstLabel);
        }

        //Registra los datos en Entry
        barDataSet = new BarDataSet(barEntries, "");
        // The chart library cycles these six colors by bar index, so bars 0 and 1 are green, 2 and
        // 3 red, 4 and 5 orange, and a seventh bar is green again.
        barDataSet.setColors(ContextCompat.getColor(this,R.color.ActiveGreen),
                ContextCompat.getColor(this,R.color.ActiveGreen),
                ContextCompat.getColor(this,R.color.color_red),
                ContextCompat.getColor(this,R.color.color_red),
                ContextCompat.getColor(this,R.color.color_orange),
                ContextCompat.getColor(this,R.color.color_orange));
        final BarData theData = new BarData(barDataSet);
        // The width is a fraction of the one-unit gap between x positions, so half of each slot is
        // left empty.
        theData.setBarWidth(0.50F);
        barDataSet.setValueFormatter(new LabelDecimalValueFormatter());
        barDataSet.setValueTextSize(10);
        BarChart_Volume.setData(theData);

        //Configura la leyenda, el toque y la descripción del gráfico
        BarChart_Volume.getLegend().setEnabled(false);
        BarChart_Volume.setTouchEnabled(false);
        BarChart_Volume.setPinchZoom(false);
        BarChart_Volume.setDoubleTapToZoomEnabled(false);
        BarChart_Volume.getDescription().setText("");

        BarChart_Volume.getAxisLeft();

        YAxis rightAxis = BarChart_Volume.getAxisRight();
        rightAxis.setEnabled(false);

        // set the x-axis label formatter
        XAxis xAxis = BarChart_Volume.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IAxisValueFormatter(){
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is the bar index set in the loop, so this returns the day label of
                // that same row.
                return labels.get((int) value);
            }
        });

        //configura la toolbar y el dslider de navegación
        _context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // The home button shows a menu icon instead of an up arrow; onOptionsItemSelected opens
        // the drawer when it is tapped.
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);
        getSupportActionBar().setTitle(" ");

        //Asigna el nombre de la compañia en el deslizador
        TextView txtCompanyNameHeader = (TextView) NavigationHeader.findViewById(R.id.txtView_Navigation_Header);
        txtCompanyNameHeader.setText(SharedHelper.CompanyName);

        //Asigna eventos de navegacion
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem)
            {
                Intent iNextActivity;

                switch (menuItem.getItemId())
                {
                    case R.id.menu_Live:
                        iNextActivity = new Intent(_context, Live_Principal.class);
                        iNextActivity.putExtra("isSubscriber", 0);
                        startActivity(iNextActivity);
                        // The chosen screen replaces this one, so Back does not return here.
                        finish();
                        break;

                    case R.id.menu_Summary:
                        iNextActivity = new Intent(_context, subscriber_meter_selection.class);
                        startActivity(iNextActivity);
                        finish();
                        break;

                    case R.id.menu_Volume:
                        // Starts a fresh copy of this same screen, which reloads the data through
                        // a new onResume.
                        iNextActivity = new Intent(_context, volume_principal.class);
                        startActivity(iNextActivity);
                        finish();
                        break;

                }
                // This runs for every item, listed or not, so any selection closes this screen;
                // returning false leaves the item not shown as selected.
                finish();
                return false;
            }
        });
    }


    //Cuando se hace clic en el nombre de la compañia, cambia la compañia seleccionada
    public void onCompanyNameClick(View view)
    {
        Intent intent = new Intent(this, CompanySelection.class);
        startActivity(intent);
        // finishAffinity also closes the other activities in this task, so the company selection
        // becomes the only screen left.
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // Handles the menu icon set up in onResume.
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
