/*
 * Shows one meter's readings for a chosen period, as a list and, on demand, as a line chart of
 * average values and a bar chart of volumes. onCreate binds the views and reads the meter id,
 * meter name, period and date from the launching intent. onResume builds the list adapter from
 * those values and the connection settings in resources, then calls FillChart, which reads the
 * numbers back out of the adapter's row views. The subscriber name, logo and volume-menu flag come
 * from static fields in SharedHelper. The drawer items and the home and company-name clicks start
 * other activities and finish this one.
 */
package in.co.solveza.amrreadmeter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class MeterReading_Hourly extends AppCompatActivity {
    int intMeterID = 0;
    String strMeter = "";
    String strDate = "";
    /**
     * Period 1 means one day of hourly rows, whose chart labels are date plus time. Any other
     * value means the daily rows of the last 7 days, labelled by date alone.
     */
    int intPeriod = 0;

    DrawerLayout mDrawerLayout;
    NavigationView navigation;
    View NavigationHeader;
    /**
     * Holds this activity so the anonymous drawer listener can build intents with it.
     */
    private Context _context;
    ListView lstView_MeterReadings;
    MeterReading_HourlyListAdapter lstAdapter;
    TextView txtView_CompanyName;
    ImageView imgView_CompanyLogo;
    ProgressBar progressbar;
    TextView txtView_Meter;
    TextView txtView_Caption;
    RelativeLayout Layout_Data;
    RelativeLayout Layout_Chart;
    CardView cardView_VolumeChart;
    BarChart BarChart_Volume;
    LineChart LineChart_Average;
    TextView txtView_AvgChartTitle;
    TextView txtView_VolumeChartTitle;
    Button btnView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meterreading_hourly);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.Layout_Drawer);
        navigation = (NavigationView) findViewById(R.id.navView);
        txtView_CompanyName = (TextView) findViewById(R.id.txtView_CompanyName);
        imgView_CompanyLogo = (ImageView) findViewById(R.id.imgView_CompanyLogo);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        progressbar.setVisibility(View.GONE);
        NavigationHeader = navigation.inflateHeaderView(R.layout.navigation_header);
        _context = this;

        // The volume drawer item is shown only while SharedHelper.ShowVolumeMenu is non-zero. The
        // listener in onResume checks the same flag again before opening the volume screen.
        if (SharedHelper.ShowVolumeMenu == 0) {
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(false);
        } else {
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(true);
        }

        Bundle extras = getIntent().getExtras();
        txtView_Meter = (TextView) findViewById(R.id.txtView_Meter);
        txtView_Caption = (TextView) findViewById(R.id.txtView_Caption);
        Layout_Data = (RelativeLayout) findViewById(R.id.Layout_Data);
        Layout_Chart = (RelativeLayout) findViewById(R.id.Layout_Chart);
        cardView_VolumeChart = (CardView) findViewById(R.id.CardView_VolumeChart);
        BarChart_Volume = (BarChart) findViewById(R.id.BarChart_Volume);
        BarChart_Volume.setClickable(true);
        BarChart_Volume.setOnTouchListener(null);
        LineChart_Average = (LineChart) findViewById(R.id.LineChart_Average);
        txtView_AvgChartTitle = (TextView) findViewById(R.id.txtView_AvgChartTitle);
        txtView_VolumeChartTitle = (TextView) findViewById(R.id.txtView_VolumeChartTitle);
        btnView = (Button) findViewById(R.id.btnView);

        TextView txtView_Name = (TextView) NavigationHeader.findViewById(R.id.txtView_Navigation_Header);
        txtView_Name.setText(SharedHelper.SubscriberName);

        // Without extras the meter id falls back to 0, and the other fields keep their initial
        // empty string or 0. A period of 0 takes the "Last 7 Days" caption below.
        if (extras != null) {
            intMeterID = extras.getInt("MeterID");
            strMeter = extras.getString("Meter");
            intPeriod = extras.getInt("Period");
            strDate = extras.getString("Date");
        } else {
            intMeterID = 0;
        }

        txtView_Meter.setText(strMeter);

        if (intPeriod == 1) {
            txtView_Caption.setText("Meter Summary");
        } else {
            txtView_Caption.setText("Meter Summary (Last 7 Days)");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        progressbar.setVisibility(View.GONE);

        txtView_CompanyName.setText(SharedHelper.SubscriberName);
        // The logo is decoded from the byte array in SharedHelper each time the activity resumes,
        // so a logo changed elsewhere shows on return.
        Bitmap bitmap = BitmapFactory.decodeByteArray(SharedHelper.SubscriberLogo, 0, SharedHelper.SubscriberLogo.length);
        imgView_CompanyLogo.setImageBitmap(bitmap);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        getSupportActionBar().setTitle(" ");

        // The adapter is created anew on every resume with the connection string and credentials
        // from string resources, so the list and charts are rebuilt each time the screen comes
        // back.
        String strConnectionString = getResources().getString(R.string.ConnectionString);
        String strUsername = getResources().getString(R.string.username);
        String strPassword = getResources().getString(R.string.password);
        lstAdapter = new MeterReading_HourlyListAdapter(this, strConnectionString, strUsername, strPassword, intMeterID, strMeter, intPeriod, strDate);
        lstView_MeterReadings = (ListView) findViewById(R.id.lstView_MeterReadings);
        lstView_MeterReadings.setAdapter(lstAdapter);

        // An empty list leaves nothing to chart, so the grid/chart toggle button is hidden.
        if (lstView_MeterReadings.getCount() <= 0) {
            btnView.setVisibility(View.GONE);
        } else {
            btnView.setVisibility(View.VISIBLE);
        }

        // Must run after the adapter is attached, because FillChart reads its data from the
        // ListView's adapter.
        FillChart();

        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Intent i = null;
                Integer intIsSubscriber = 1;

                switch (menuItem.getItemId()) {
                    case R.id.menu_Live:
                        i = new Intent(_context, Live_Principal.class);
                        i.putExtra("isSubscriber", intIsSubscriber);
                        startActivity(i);
                        finish();
                        break;

                    case R.id.menu_Summary:
                        i = new Intent(_context, subscriber_meter_selection.class);
                        i.putExtra("isSubscriber", intIsSubscriber);
                        startActivity(i);
                        finish();
                        break;

                    case R.id.menu_Volume:
                        if (SharedHelper.ShowVolumeMenu != 0) {
                            i = new Intent(_context, volume_principal.class);
                            startActivity(i);
                            finish();
                        }
                        break;
                }
                // Runs after every branch, so any drawer choice closes this screen. That includes
                // a volume choice made while the volume menu is switched off.
                finish();
                // Returning false means NavigationView does not mark the tapped item as selected.
                return false;
            }
        });
    }

    /**
     * Switches between the list and the chart layouts. The button icon always shows the other
     * view: a grid icon while the charts are visible and a bars icon while the list is visible.
     */
    public void onVolumeChartClick(View view) {
        progressbar.setVisibility(View.VISIBLE);

        if (Layout_Data.getVisibility() == View.VISIBLE) {
            Layout_Data.setVisibility(View.GONE);
            Layout_Chart.setVisibility(View.VISIBLE);
            btnView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_grid), null);
        } else {
            Layout_Data.setVisibility(View.VISIBLE);
            Layout_Chart.setVisibility(View.GONE);
            btnView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_bars), null);
        }

        progressbar.setVisibility(View.GONE);
    }

    public void onHomeClick(View view) {
        //Go to the HomePage
        Intent i = new Intent(_context, SubscriberDashboard.class);
        _context.startActivity(i);
        // finishAffinity closes this activity and the ones beneath it in the task, so the
        // dashboard becomes the start of the back stack.
        finishAffinity();
    }

    public void onCompanyNameClick(View view) {
        Intent i = new Intent(this, CompanySelection.class);
        startActivity(i);
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar menu icon opens the navigation drawer
        int id = item.getItemId();
        // The toolbar's home button was given the menu icon in onResume, so it opens the drawer
        // instead of navigating up.
        if (id == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds both charts from the text of the adapter's row views rather than from the underlying
     * data. Each row is inflated fresh with getView(index, null, null), and its date, captions,
     * volume and average are read back as strings.
     */
    private void FillChart() {
        Integer intItemNo = 0;
        ArrayList<BarEntry> BarEntries = new ArrayList<>();
        List<Entry> LineEntries = new ArrayList<>();
        ArrayList<String> AvgLabels = new ArrayList<String>();
        ArrayList<String> VolumeLabels = new ArrayList<String>();

        // Only the first row decides whether the volume chart card is shown. INVISIBLE, not GONE,
        // keeps the card's space in the layout.
        if (lstView_MeterReadings.getCount() > 0) {
            View row_MeterReading = lstView_MeterReadings.getAdapter().getView(intItemNo, null, null);
            LinearLayout Layout_Parameter2 = (LinearLayout) row_MeterReading.findViewById(R.id.Layout_Parameter2);

            if (Layout_Parameter2.getVisibility() == View.VISIBLE) {
                cardView_VolumeChart.setVisibility(View.VISIBLE);
            } else {
                cardView_VolumeChart.setVisibility(View.INVISIBLE);
            }
        }

        Integer intDateTimePosition = 0;
        String strDateTime = "";
        String strAvgCaption = "";
        String strVolumeCaption = "";

        // The loop walks from the last row to the first, so chart x position 0 is the last list
        // row. With 3 rows, row 2 lands at x 0, row 1 at x 1 and row 0 at x 2, reversing the list
        // order on the chart.
        for (Integer intIndex = lstView_MeterReadings.getCount() - 1; intIndex >= 0; intIndex--) {
            View row_MeterReading = lstView_MeterReadings.getAdapter().getView(intIndex, null, null);

            if (intPeriod == 1) {
                TextView txtView_MeterDate = (TextView) row_MeterReading.findViewById(R.id.txtView_MeterDate);

                TextView txtView_MeterTime = (TextView) row_MeterReading.findViewById(R.id.txtView_MeterTime);
                String strMeterTime = txtView_MeterTime.getText().toString();

                // A time of four characters or fewer gets a leading zero, for example "9:00"
                // becomes "09:00", so the hour labels line up.
                if (strMeterTime.length() <= 4) {
                    strMeterTime = "0" + strMeterTime;
                }

                strDateTime = txtView_MeterDate.getText().toString() + " " + strMeterTime;
            } else {
                TextView txtView_Date = (TextView) row_MeterReading.findViewById(R.id.txtView_Date);
                strDateTime = txtView_Date.getText().toString();
            }

            TextView txtView_lblAvgValue = (TextView) row_MeterReading.findViewById(R.id.txtView_lblAvgValue);
            // The captions are overwritten on every pass, so the titles come from the last row
            // processed, which is list row 0.
            strAvgCaption = toProperCase(txtView_lblAvgValue.getText().toString());

            TextView txtView_Parameter1 = (TextView) row_MeterReading.findViewById(R.id.txtView_Parameter1);
            strAvgCaption += " " + txtView_Parameter1.getText().toString();

            TextView txtView_lblVolume = (TextView) row_MeterReading.findViewById(R.id.txtView_lblVolume);
            strVolumeCaption = toProperCase(txtView_lblVolume.getText().toString());

            TextView txtView_Parameter2UOM = (TextView) row_MeterReading.findViewById(R.id.txtView_Parameter2UOM);
            strVolumeCaption += " (" + txtView_Parameter2UOM.getText().toString() + ")";

            TextView txtView_AvgValue = (TextView) row_MeterReading.findViewById(R.id.txtView_AvgValue);
            TextView txtView_Volume = (TextView) row_MeterReading.findViewById(R.id.txtView_Volume);

            // Both values are parsed from the displayed text. Text that is not a number makes
            // parseFloat throw NumberFormatException, and FillChart then stops.
            Float fltVolume = Float.parseFloat(txtView_Volume.getText().toString());
            Float fltAvgValue = Float.parseFloat(txtView_AvgValue.getText().toString());

            // Bar and line entries share the same x position and label index, so each formatter
            // can map x straight to its label list.
            BarEntries.add(new BarEntry(intDateTimePosition, fltVolume));
            VolumeLabels.add(strDateTime);

            LineEntries.add(new Entry(intDateTimePosition, fltAvgValue));
            AvgLabels.add(strDateTime);

            intDateTimePosition++;
        }

        // With a single reading, a point at x 1 with value 0 is added so the line chart has two
        // points to join. The matching empty label keeps AvgLabels.get(1) valid in the axis
        // formatter.
        if (lstView_MeterReadings.getCount() == 1) {
            LineEntries.add(new Entry(1, 0));
            AvgLabels.add("");
        }

        LineDataSet dataSetLine = new LineDataSet(LineEntries, "");
        LineData dataLine = new LineData(dataSetLine);
        LineChart_Average.setData(dataLine);

        LineChart_Average.setExtraRightOffset(25.0f);
        LineChart_Average.setExtraLeftOffset(20.0f);

        dataSetLine.setColors(new int[]{ContextCompat.getColor(this, R.color.ActiveGreen)});
        dataSetLine.setValueTextSize(10.0f);
        dataSetLine.setValueFormatter(new LabelDecimalValueFormatter());
        dataSetLine.setValueTextColor(getResources().getColor(R.color.colorAccent));

        LineChart_Average.getLegend().setEnabled(false);
        LineChart_Average.setTouchEnabled(false);
        LineChart_Average.setPinchZoom(false);
        LineChart_Average.setDoubleTapToZoomEnabled(false);

        txtView_AvgChartTitle.setText(strAvgCaption);
        txtView_AvgChartTitle.setTextColor(getResources().getColor(R.color.colorAccent));

        Description description = LineChart_Average.getDescription();
        description.setEnabled(false);

        YAxis leftAxisLine = LineChart_Average.getAxisLeft();
        leftAxisLine.setEnabled(false);
        YAxis rightAxisLine = LineChart_Average.getAxisRight();
        rightAxisLine.setEnabled(false);

        final XAxis xAxisLine = LineChart_Average.getXAxis();

        // Above 7 readings the custom renderer draws the value labels turned vertical, so
        // neighbouring labels do not overlap.
        if (lstView_MeterReadings.getCount() > 7) {
            LineChart_Average.setRenderer(new CustomLineChartRenderer(LineChart_Average, LineChart_Average.getAnimator(), LineChart_Average.getViewPortHandler()));
        }

        // One axis label is requested per reading, and granularity 1 keeps the axis from producing
        // steps between readings.
        xAxisLine.setLabelCount(lstView_MeterReadings.getCount());

        xAxisLine.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisLine.setDrawGridLines(false);
        xAxisLine.setLabelRotationAngle(-90);
        xAxisLine.setGranularityEnabled(true);
        xAxisLine.setGranularity(1f);
        xAxisLine.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Both branches truncate the axis value to an index, so a fractional value such as
                // 2.5 shows the label for index 2.
                if ((int) value == value) {
                    return AvgLabels.get((int) value);
                } else {
                    return AvgLabels.get((int) value);
                }
            }
        });

        BarDataSet dataSetVolume = new BarDataSet(BarEntries, "");
        dataSetVolume.setValueTextColor(getResources().getColor(R.color.colorAccent));

        BarData dataVolume = new BarData(dataSetVolume);
        // Bar width is in x-axis units. With readings one unit apart, 0.5 leaves a gap half a bar
        // wide between bars.
        dataVolume.setBarWidth(0.5f);

        dataSetVolume.setValueFormatter(new LabelDecimalValueFormatter());
        dataSetVolume.setValueTextSize(10.0f);
        BarChart_Volume.setData(dataVolume);

        BarChart_Volume.getLegend().setEnabled(false);
        // Unlike the line chart, whose touch is turned off, the volume chart accepts touch, pinch
        // zoom and double-tap zoom.
        BarChart_Volume.setTouchEnabled(true);
        BarChart_Volume.setPinchZoom(true);
        BarChart_Volume.setDoubleTapToZoomEnabled(true);

        description = BarChart_Volume.getDescription();
        description.setEnabled(false);

        txtView_VolumeChartTitle.setText(strVolumeCaption);
        txtView_VolumeChartTitle.setTextColor(getResources().getColor(R.color.colorAccent));

        YAxis leftAxis = BarChart_Volume.getAxisLeft();
        leftAxis.setEnabled(false);
        YAxis rightAxis = BarChart_Volume.getAxisRight();
        rightAxis.setEnabled(false);

        final XAxis xAxis = BarChart_Volume.getXAxis();
        xAxis.setLabelCount(lstView_MeterReadings.getCount());

        if (lstView_MeterReadings.getCount() > 7) {
            BarChart_Volume.setRenderer(new CustomBarChartRenderer(BarChart_Volume, BarChart_Volume.getAnimator(), BarChart_Volume.getViewPortHandler()));
        }

        // Values are drawn above each bar. The custom bar renderer's offset moves them further up
        // once they are rotated.
        BarChart_Volume.setDrawValueAboveBar(true);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(-90);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only whole x values get a label, and positions between bars get an empty string.
                // Because of this, zooming in never repeats a date.
                if ((int) value == value) {
                    return VolumeLabels.get((int) value);
                } else
                    return "";
            }
        });
    }

    /**
     * Capitalises the first character and lowercases the rest, for example "AVERAGE FLOW" becomes
     * "Average flow". Strings of length 0 or 1 are returned unchanged.
     */
    public static String toProperCase(String s) {
        return s.length() > 1 ? s.substring(0, 1).toUpperCase()+s.substring(1).toLowerCase() : s;
    }

    /**
     * Draws each line-chart value label rotated to read upward. It is used only when there are
     * more than 7 readings.
     */
    public class CustomLineChartRenderer extends LineChartRenderer {

        public CustomLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
        }

        @Override
        public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
            mValuePaint.setColor(color);
            c.save();
            // Rotating by -90 around the point turns the canvas counterclockwise, so text runs
            // upward. In the rotated frame, x+20 moves the label 20 pixels above the point and y+5
            // nudges it 5 pixels to the right. save and restore undo the rotation before the next
            // label is drawn.
            c.rotate(-90, x, y);
            c.drawText(formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler), x+20, y+5, mValuePaint);
            c.restore();
        }
    }

    /**
     * Same vertical label drawing for the bar chart, with the label starting further from the
     * point so it clears the top of the bar.
     */
    public class CustomBarChartRenderer extends BarChartRenderer {

        public CustomBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
        }

        @Override
        public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
            mValuePaint.setColor(color);
            c.save();
            c.rotate(-90, x, y);
            // x+40 in the rotated frame starts the text 40 pixels above the value's point, and y+5
            // shifts it 5 pixels to the right on screen.
            c.drawText(formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler), x+40, y+5, mValuePaint);
            c.restore();
        }
    }
}
