package in.co.solveza.amrreadmeter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Meter summary screen for one meter: a list of summary rows plus a line chart of each row's P1
 * value and a bar chart of the P2 values. Both charts are built from the list rows.
 */
public class Meter_Summary extends AppCompatActivity {
    int intMeterID = 0;
    String strMeter = "";
    ListView lstView_Meter;
    Meter_SummaryListAdapter lstAdapter;
    private Context _context;
    TextView txtView_Caption;
    BarChart BarChart_Volume;
    NavigationView navigation;
    DrawerLayout mDrawerLayout;
    ProgressBar progressBar;
    LineChart LineChart_Average;
    CardView cardView_VolumeChart;
    View NavigationHeader;
    TextView txtView_AvgChartTitle;
    TextView txtView_VolumeChartTitle;
    /**
     * Starts true and is only ever cleared in FillChart. Once the volume card is hidden, it stays
     * hidden for the life of this activity instance, even after later resumes.
     */
    boolean bolShow_VolumeChart = true;
    ImageView imgView_CompanyLogo;
    TextView txtView_CompanyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_summary);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.Layout_Drawer);
        navigation = (NavigationView) findViewById(R.id.navView);
        txtView_CompanyName = (TextView) findViewById(R.id.txtView_CompanyName);
        imgView_CompanyLogo = (ImageView) findViewById(R.id.imgView_CompanyLogo);
        txtView_AvgChartTitle = (TextView) findViewById(R.id.txtView_AvgChartTitle);
        txtView_VolumeChartTitle = (TextView) findViewById(R.id.txtView_VolumeChartTitle);

        NavigationHeader = navigation.inflateHeaderView(R.layout.navigation_header);

        _context = this;

        if (SharedHelper.ShowVolumeMenu == 0) {
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(false);
        } else
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(true);

        Bundle bundle = getIntent().getExtras();

        txtView_Caption = (TextView) findViewById(R.id.txtView_Caption);

        BarChart_Volume = (BarChart) findViewById(R.id.BarChart_Volume);
        BarChart_Volume.setClickable(true);
        BarChart_Volume.setOnTouchListener(null);

        LineChart_Average = (LineChart) findViewById(R.id.LineChart_Average);

        cardView_VolumeChart = (CardView) findViewById(R.id.CardView_VolumeChart);

        TextView txtView_NavigationHeader = (TextView) NavigationHeader.findViewById(R.id.txtView_Navigation_Header);
        txtView_NavigationHeader.setText(SharedHelper.SubscriberName);

        // Without extras the meter ID is 0 and the caption stays an empty string.
        if (bundle != null) {
            //Extract the data…
            intMeterID = bundle.getInt("MeterID");
            strMeter = bundle.getString("Meter");
        } else {
            intMeterID = 0;
        }

        txtView_Caption.setText(strMeter);
    }

    @Override
    protected void onResume() {
        // The adapter is rebuilt on every resume. Its constructor runs the query synchronously, so
        // the list and charts are reloaded each time the screen returns to the front.
        super.onResume();

        // Hides the spinner that an item click showed before leaving this screen.
        progressBar.setVisibility(View.GONE);
        txtView_CompanyName.setText(SharedHelper.SubscriberName);
        // SubscriberLogo must be non-null here, because its length is read directly.
        Bitmap bitmap = BitmapFactory.decodeByteArray(SharedHelper.SubscriberLogo, 0, SharedHelper.SubscriberLogo.length);
        imgView_CompanyLogo.setImageBitmap(bitmap);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The up button shows a menu icon; onOptionsItemSelected turns it into a drawer toggle.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        getSupportActionBar().setTitle(" ");

        String ConnectionString = getResources().getString(R.string.ConnectionString);
        String username = getResources().getString(R.string.username);
        String password = getResources().getString(R.string.password);

        lstAdapter = new Meter_SummaryListAdapter(this, ConnectionString, username, password, intMeterID);
        lstView_Meter = (ListView) findViewById(R.id.lstView_Meter);
        lstView_Meter.setAdapter(lstAdapter);
        // Must run after setAdapter, because FillChart reads the chart values back through the
        // list's adapter.
        FillChart();
        lstView_Meter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The spinner stays visible until the next onResume, including for positions past
                // 6, which start nothing.
                progressBar.setVisibility(View.VISIBLE);

                // Positions map to the fixed row order returned by the summary procedure, not to
                // any row content.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(_context, Live_Principal.class);
                        intent.putExtra("isSubscriber", 1);
                        startActivity(intent);
                        finish();
                        break;

                    case 1:
                        Intent myIntent = new Intent(_context, MeterReading_Minutes.class);
                        myIntent.putExtra("MeterID", intMeterID); //passing meter ID
                        myIntent.putExtra("Meter", strMeter); // passing meter name
                        myIntent.putExtra("Date", "");
                        myIntent.putExtra("Time", "");

                        _context.startActivity(myIntent);
                        break;

                    case 2:
                        Intent myIntent1 = new Intent(_context, MeterReading_Hourly.class);
                        // setFlags replaces all flags, so it must come before addFlags or it would
                        // drop NEW_TASK.
                        myIntent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        myIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myIntent1.putExtra("MeterID", intMeterID); //passing meter ID
                        myIntent1.putExtra("Meter", strMeter); // passing meter name
                        // Positions 2 to 6 open the same screen with Period 1 to 5. Only positions
                        // 1 and 2 also pass a Date.
                        myIntent1.putExtra("Period", 1);
                        myIntent1.putExtra("Date", "");

                        _context.startActivity(myIntent1);
                        break;

                    case 3:
                        Intent myIntent2 = new Intent(_context, MeterReading_Hourly.class);
                        myIntent2.putExtra("MeterID", intMeterID); //passing meter ID
                        myIntent2.putExtra("Meter", strMeter); // passing meter name
                        myIntent2.putExtra("Period", 2);
                        _context.startActivity(myIntent2);
                        break;

                    case 4:
                        Intent myIntent3 = new Intent(_context, MeterReading_Hourly.class);
                        myIntent3.putExtra("MeterID", intMeterID); //passing meter ID
                        myIntent3.putExtra("Meter", strMeter); // passing meter name
                        myIntent3.putExtra("Period", 3);
                        _context.startActivity(myIntent3);
                        break;

                    case 5:
                        Intent myIntent4 = new Intent(_context, MeterReading_Hourly.class);
                        myIntent4.putExtra("MeterID", intMeterID); //passing meter ID
                        myIntent4.putExtra("Meter", strMeter); // passing meter name
                        myIntent4.putExtra("Period", 4);
                        _context.startActivity(myIntent4);
                        break;

                    case 6:
                        Intent myIntent5 = new Intent(_context, MeterReading_Hourly.class);
                        myIntent5.putExtra("MeterID", intMeterID); //passing meter ID
                        myIntent5.putExtra("Meter", strMeter); // passing meter name
                        myIntent5.putExtra("Period", 5);
                        _context.startActivity(myIntent5);
                        break;
                }
            }
        });

        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Integer isSubscriber = 1;
                switch (item.getItemId()) {
                    case R.id.menu_Live:
                        Intent intent = new Intent(_context, Live_Principal.class);
                        intent.putExtra("isSubscriber", isSubscriber);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.menu_Summary:
                        intent = new Intent(_context, subscriber_meter_selection.class);
                        intent.putExtra("isSubscriber", isSubscriber);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.menu_Volume:
                        // Repeats the onCreate check, because the item is only hidden, not
                        // removed.
                        if (SharedHelper.ShowVolumeMenu != 0) {
                            intent = new Intent(_context, volume_principal.class);
                            startActivity(intent);
                            finish();
                        }
                        break;

                }
                // Runs for every item, so this screen closes even when nothing was started, such
                // as an unknown id or a disabled volume menu.
                finish();
                // Returning false leaves the tapped item unmarked in the drawer.
                return false;
            }
        });
        BarChart_Volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, "Clicked", Toast.LENGTH_SHORT).show();
            }
        });
        BarChart_Volume.setTouchEnabled(true);
        BarChart_Volume.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Toast.makeText(_context, "Clicked", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Toast.makeText(_context, "Clicked", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
                Toast.makeText(_context, "Clicked", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
                Toast.makeText(_context, "Clicked", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
                Toast.makeText(_context, "Clicked", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                Toast.makeText(_context, "Clicked", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                Toast.makeText(_context, "Clicked", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                Toast.makeText(_context, "Clicked", Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Builds both charts from the adapter's rows. Row 0 appears only in the line chart; rows 1 and
     * later appear in both.
     */
    private void FillChart() {
        Integer count = 0;

        ArrayList<BarEntry> BarChartEntry = new ArrayList<>();

        List<Entry> LineEntry = new ArrayList<>();
        final ArrayList<String> AvgLabels = new ArrayList<String>();
        final ArrayList<String> VolumeLabels = new ArrayList<String>();

        String strLabel;
        TextView txtView_P1Name;
        TextView txtView_P1Value;
        TextView txtView_P2Name;
        TextView txtView_P2Value;
        TextView txtView_P1UOM;
        TextView txtView_P2UOM;
        String strAvgTitle = "";
        String strVolumeTitle = "";


        // Each getView(count, null, null) call inflates a fresh, detached row. The chart values
        // are therefore parsed from the text the adapter put into that row.
        while (count < lstView_Meter.getCount()) {

            View table = lstView_Meter.getAdapter().getView(count, null, null);

            txtView_P1Name = (TextView) table.findViewById(R.id.txtView_P1Name);
            txtView_P1Value = (TextView) table.findViewById(R.id.txtView_P1);
            txtView_P1UOM = (TextView) table.findViewById(R.id.txtView_P1UOM);

            // Overwritten on every row, so the last row's name and unit win. For example, a last
            // row of "Flow" and "m3/h" gives "Flow (m3/h)".
            strAvgTitle = txtView_P1Name.getText() + " (" + txtView_P1UOM.getText() + ")";

            txtView_P2Name = (TextView) table.findViewById(R.id.txtView_P2Name);
            txtView_P2Value = (TextView) table.findViewById(R.id.txtView_P2);
            txtView_P2UOM = (TextView) table.findViewById(R.id.txtView_P2UOM);

            // A single row with an empty P2 name is enough to hide the whole volume card.
            if (txtView_P2Name.getText().length() == 0)
                bolShow_VolumeChart = false;

            strVolumeTitle = txtView_P2Name.getText() + " (" + txtView_P2UOM.getText() + ")";

            // Reassigns the activity field. After FillChart it points to the last detached row's
            // caption, not the screen caption set in onCreate.
            txtView_Caption = (TextView) table.findViewById(R.id.txtView_Caption);
            strLabel = txtView_Caption.getText().toString();

            // Every row's P1 and P2 text must parse as a float, including rows whose P2 views the
            // adapter hides. A parse failure propagates out of onResume.
            Float Pulse2 = Float.parseFloat(txtView_P2Value.getText().toString()); // Volume
            Float Pulse1 = Float.parseFloat(txtView_P1Value.getText().toString());

            // the first row only feeds the line chart
            if (count > 0) {
                // Bars are shifted down by one to start at x 0. With rows 0 to 3, the line uses x
                // 0 to 3 and the bars use x 0 to 2 for rows 1 to 3, so VolumeLabels[0] is row 1's
                // caption.
                BarChartEntry.add(new BarEntry(count - 1, Pulse2));
                VolumeLabels.add(strLabel);
            }
            LineEntry.add(new Entry(count, Pulse1));
            AvgLabels.add(strLabel);

            count += 1;
        }

        LineDataSet set = new LineDataSet(LineEntry, "");
        LineData data = new LineData(set);

        XAxis xAxis;
        LineChart_Average.setData(data);
        LineChart_Average.setExtraRightOffset(25f);
        LineChart_Average.setExtraLeftOffset(20f);
        set.setColors(new int[]{ContextCompat.getColor(this, R.color.ActiveGreen)});
        set.setValueTextSize(10f);
        set.setValueFormatter(new LabelDecimalValueFormatter());
        set.setValueTextColor(getResources().getColor(R.color.colorAccent));

        LineChart_Average.getLegend().setEnabled(false);
        // The line chart is display-only; only the bar chart takes gestures.
        LineChart_Average.setTouchEnabled(false);
        LineChart_Average.setPinchZoom(false);
        LineChart_Average.setDoubleTapToZoomEnabled(false);
        txtView_AvgChartTitle.setText(strAvgTitle);
        txtView_AvgChartTitle.setTextColor(getResources().getColor(R.color.colorAccent));

        LineChart_Average.getDescription().setEnabled(false);
        LineChart_Average.getAxisLeft().setEnabled(false);
        LineChart_Average.getAxisRight().setEnabled(false);
        xAxis = LineChart_Average.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only whole-number axis positions get a label, so in-between grid points stay
                // blank. For example, 2.0 returns AvgLabels[2] and 1.5 returns "".
                int index = (int) value;
                if (index == value)
                    return AvgLabels.get(index);
                else
                    return "";
            }
        });


        BarDataSet barDataSet1 = new BarDataSet(BarChartEntry, "");
        // The chart cycles through these four colors by entry index, so the fifth bar reuses the
        // first color.
        barDataSet1.setColors(ContextCompat.getColor(this, R.color.ActiveGreen), ContextCompat.getColor(this, R.color.Caption1), ContextCompat.getColor(this, R.color.color_orange), ContextCompat.getColor(this, R.color.color_red));
        barDataSet1.setValueTextColor(getResources().getColor(R.color.colorAccent));
        BarData barData = new BarData(barDataSet1);
        // Each bar fills half the unit gap between neighbouring x values.
        barData.setBarWidth(0.5f);
        barDataSet1.setValueFormatter(new LabelDecimalValueFormatter());
        barDataSet1.setValueTextSize(10f);

        BarChart_Volume.setData(barData);
        BarChart_Volume.getLegend().setEnabled(false);
        BarChart_Volume.setTouchEnabled(true);
        BarChart_Volume.setPinchZoom(true);
        BarChart_Volume.setDoubleTapToZoomEnabled(true);
        BarChart_Volume.setHighlightPerTapEnabled(true);
        BarChart_Volume.getDescription().setEnabled(false);
        txtView_VolumeChartTitle.setText(strVolumeTitle);
        txtView_VolumeChartTitle.setTextColor(getResources().getColor(R.color.colorAccent));

        // Only hides the card. Nothing here makes it visible again.
        if (bolShow_VolumeChart == false) {
            cardView_VolumeChart.setVisibility(View.GONE);
        }
        BarChart_Volume.getAxisLeft().setEnabled(false);
        BarChart_Volume.getAxisRight().setEnabled(false);
        xAxis = BarChart_Volume.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                if (index == value)
                    return VolumeLabels.get(index);
                else
                    return "";
            }
        });
    }

    public void onHomeClick(View view) {
        Intent myIntent = new Intent(_context, SubscriberDashboard.class);
        _context.startActivity(myIntent);
        // finishAffinity also closes the screens below this one in the task, so Back does not
        // return to them.
        finishAffinity();
    }


    public void onCompanyNameClick(View view) {
        startActivity(new Intent(this, CompanySelection.class));
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button opens the drawer instead of navigating up.
        if(item.getItemId()==android.R.id.home){
            mDrawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
