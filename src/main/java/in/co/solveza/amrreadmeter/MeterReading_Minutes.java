/*
 * Shows one meter's periodic readings as a table and, when the result has a volume column, as a
 * horizontal bar chart that the user can swap with the table. onCreate reads the intent extras
 * (MeterID, Meter, Date, Time), wires the views and calls FillData. FillData runs one stored
 * procedure over a jTDS JDBC connection and adds a header row, a date column and reading columns.
 * While it reads, it collects VolumeEntries and VolumeLabels, which FillChart then hands to the
 * chart. The navigation drawer's item listener is attached in onResume, and each menu choice
 * starts another screen and finishes this one.
 */
package in.co.solveza.amrreadmeter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeterReading_Minutes extends AppCompatActivity {
    DrawerLayout mDrawerLayout;
    NavigationView navigation;
    View NavigationHeader;
    private Context ctx;
    TextView txtView_CompanyName;
    ImageView imgView_CompanyLogo;
    /**
     * Header, date cells and reading cells go into three separate tables, so the date row and
     * reading row for a result row line up only because both are added once per row, in the same
     * order.
     */
    TableLayout Layout_tblheader,Layout_tblDate,Layout_tblReadings;
    RelativeLayout Layout_Data;
    TableRow.LayoutParams wrapWrapTableRowParams
            = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
    /**
     * Reused, first for the header row and then for each data row in turn.
     */
    TableRow row;
    TextView txtView_Meter,txtView_Caption;
    Button btnView;
    /**
     * These keep their defaults when the activity starts without extras, and an empty strDate
     * selects the no-timestamp form of the query.
     */
    Integer intMeterID=0;
    String strMeter="",strDate="",strTime="";
    /**
     * Holds the most recently built cell, since each makeTableRowWithText call overwrites it.
     */
    private TextView recyclableTextView;

    //region Bar Chart variable need to declare
    HorizontalBarChart BarChart_Volume;
    RelativeLayout Layout_ChartVolume;
    /**
     * Filled by FillData and read by FillChart, which must run afterwards; each entry's x is the
     * zero-based row index, which matches its label's position in VolumeLabels.
     */
    ArrayList<BarEntry> VolumeEntries =new ArrayList<BarEntry>();
    final ArrayList<String> VolumeLabels = new ArrayList<String>();
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meterreading_minutes);
        txtView_CompanyName = (TextView)findViewById(R.id.txtView_CompanyName);
        imgView_CompanyLogo = (ImageView)findViewById(R.id.imgView_CompanyLogo);
        Layout_tblheader = (TableLayout)findViewById(R.id.Layout_TableHeader);

        txtView_CompanyName.setText(SharedHelper.SubscriberName) ;
        // The logo arrives as encoded image bytes in SharedHelper and is decoded into a bitmap
        // here.
        Bitmap bmpCompanyLogo = BitmapFactory.decodeByteArray(SharedHelper.SubscriberLogo, 0, SharedHelper.SubscriberLogo.length);
        imgView_CompanyLogo.setImageBitmap(bmpCompanyLogo);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.Layout_Drawer);
        navigation = (NavigationView) findViewById(R.id.navView);
        NavigationHeader = navigation.inflateHeaderView(R.layout.navigation_header);

        txtView_Meter =(TextView)findViewById(R.id.txtView_Meter);
        txtView_Caption=(TextView)findViewById(R.id.txtView_Caption);

        Layout_Data=(RelativeLayout) findViewById(R.id.Layout_Data);

        //region Bar Chart hard code
        Layout_ChartVolume=(RelativeLayout)findViewById(R.id.Layout_VolumeChart);
        BarChart_Volume = (HorizontalBarChart) findViewById(R.id.BarChart_VolumeMinute);
        //endregion

        btnView=(Button)findViewById(R.id.btnView);

        // The Volume menu item appears only when SharedHelper.ShowVolumeMenu is non-zero.
        if (SharedHelper.ShowVolumeMenu==0){
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(false);
        }else{
            navigation.getMenu().findItem(R.id.menu_Volume).setVisible(true);
        }

        TextView txtView_Navigation_Header=(TextView)NavigationHeader.findViewById(R.id.txtView_Navigation_Header);
        txtView_Navigation_Header.setText(SharedHelper.SubscriberName);
        // Kept so the anonymous listener in onResume can build intents, because inside it "this"
        // refers to the listener.
        ctx=this;
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The up button shows a menu icon, and onOptionsItemSelected turns its tap into opening
        // the drawer.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        getSupportActionBar().setTitle(" ");
        Layout_tblDate=(TableLayout)findViewById(R.id.Layout_TableDateTime);
        Layout_tblReadings=(TableLayout)findViewById(R.id.Layout_TableMeterReadings);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            intMeterID = extras.getInt("MeterID");
            strMeter= extras.getString("Meter");
            strDate= extras.getString("Date");
            strTime= extras.getString("Time");
        }else {
            intMeterID = 0;
        }

        txtView_Meter.setText(strMeter);
        txtView_Meter.setAllCaps(true);

        // This caption is provisional when no date was passed, because FillData replaces it with
        // the first row's DateTime value.
        if (strDate.equals("")){
            txtView_Caption.setText("Meter Statement (Last 1 hour)");
        }else {
            txtView_Caption.setText("Meter Statement (" + strDate +" " +strTime + ")");
        }

        // Runs synchronously, so the tables and chart are filled before onCreate returns.
        FillData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(" ");

        // Registered on every resume, so each call replaces the previous listener.
        navigation.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // The Live and Summary screens receive isSubscriber = 1, while the Volume
                        // screen is started without extras.
                        Integer isSubscriber=1;
                        Intent intent;
                        switch (item.getItemId()){
                            case R.id.menu_Live:
                                intent = new Intent(ctx, Live_Principal.class);
                                intent.putExtra("isSubscriber", isSubscriber);
                                startActivity(intent);
                                finish();
                                break;
                            case R.id.menu_Summary:
                                intent = new Intent(ctx, subscriber_meter_selection.class);
                                intent.putExtra("isSubscriber", isSubscriber);
                                startActivity(intent);
                                finish();
                                break;
                            case R.id.menu_Volume:
                                // The flag is checked again here, so the Volume screen opens only
                                // when the flag allows it, whatever the item's visibility.
                                if (SharedHelper.ShowVolumeMenu!=0){
                                    intent = new Intent(ctx, volume_principal.class);
                                    startActivity(intent);
                                    finish();
                                }
                                break;
                        }
                        // Reached for every item, including ids the switch does not match, so any
                        // selection closes this screen; returning false leaves the item unmarked
                        // as selected.
                        finish();
                        return false;
                    }
                }
        );
    }

    private void FillData(){
        Connection con = null;
        try {
            // The server URL and credentials come from string resources.
            String ConnectionURL = getResources().getString(R.string.ConnectionString);
            String sqlusername = getResources().getString(R.string.username);
            String sqlpassword = getResources().getString(R.string.password);
            // Loads the jTDS driver class so DriverManager can resolve the connection URL.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            con = DriverManager.getConnection(ConnectionURL, sqlusername, sqlpassword);
            PreparedStatement cmd;
            if (strDate.equals("")) {
                cmd = con.prepareStatement("EXEC  USP_APP_S_00011_MeterReading_Periodic ?");
                cmd.setInt(1, intMeterID);
            }else {
                cmd = con.prepareStatement("EXEC  USP_APP_S_00011_MeterReading_Periodic ?,?");

                // Date and time are joined and parsed as day, abbreviated month name, four-digit
                // year, then 24-hour hours and minutes; text that does not match throws, and the
                // catch below turns that into a toast.
                String dateInString = strDate +" " +strTime;
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                Date date = sdf.parse(dateInString);
                Timestamp ts = new Timestamp(date.getTime());

                cmd.setInt(1, intMeterID);
                cmd.setTimestamp(2,ts);
            }
            // The query is given at most 60 seconds before the driver abandons it.
            cmd.setQueryTimeout(60);
            ResultSet resultSet = cmd.executeQuery();
            ResultSetMetaData meta   = resultSet.getMetaData();
            // The column count picks the layout: column 5 is the reading, column 6 the accumulated
            // reading and column 7 the volume, while the date cell is read by column name.
            int columnCount = meta.getColumnCount();
            row = new TableRow(this);
            // Column widths in percent of screen width, shared by header and data rows
            int dateWidth, readingWidth, accReadingWidth;
            // With up to five columns the two cells take 50 + 48 = 98 percent of the screen width;
            // otherwise three cells take 40 + 27 + 32 = 99 percent.
            if (columnCount<=5){
                dateWidth=50;
                readingWidth=48;
                accReadingWidth=0;
                row.addView(makeTableRowWithText("Date & Time", dateWidth,60,Gravity.CENTER,1));
                row.addView(makeTableRowWithText(meta.getColumnName(5), readingWidth,60,Gravity.CENTER,1));
            }else{
                dateWidth=40;
                readingWidth=27;
                accReadingWidth=32;
                row.addView(makeTableRowWithText("Date & Time", dateWidth,60,Gravity.CENTER,1));
                row.addView(makeTableRowWithText(meta.getColumnName(5), readingWidth,60,Gravity.CENTER,1));
                row.addView(makeTableRowWithText(meta.getColumnName(6), accReadingWidth,60,Gravity.CENTER,1));
            }

            // The table/chart toggle is shown only when a seventh (volume) column exists.
            if (columnCount > 6){
                btnView.setVisibility(View.VISIBLE);
            }else{
                btnView.setVisibility(View.GONE);
            }
            row.setLayoutParams(wrapWrapTableRowParams);
            Layout_tblheader.addView(row);

            // A 1-based row counter, used for row striping, for the first-row caption and, minus
            // one, as the chart's x position.
            int i=0;
            while(resultSet.next()){
                i++;
                // With no requested date, the caption shows the DateTime value of the first
                // returned row.
                if (i==1 && strDate.equals("")){
                    txtView_Caption.setText("Meter Statement (" +resultSet.getString("DateTime").toString() +")");
                }
                row = new TableRow(this);
                TableRow rowDateTime = new TableRow(this);
                 rowDateTime.addView(makeTableRowWithText(resultSet.getString("Date_Time").toString(), dateWidth,50,Gravity.CENTER,i));

                Float reading = resultSet.getFloat(5);
                Float accReading=0f;
                Float volume=0f;
                // The pattern "#.000" with grouping off always prints three decimals and allows no
                // integer digit, so 12.5 becomes "12.500" and 0.25 becomes ".250".
                DecimalFormat df = new DecimalFormat("#.000");
                df.setMaximumFractionDigits(3);
                df.setGroupingUsed(false);
                // The cell is built with the raw float text, then that text is replaced by the
                // formatted value; it is right-aligned with 8 px of right padding.
                TextView txtReading=makeTableRowWithText(reading.toString(),readingWidth,50,Gravity.RIGHT | Gravity.CENTER_VERTICAL,i);
                txtReading.setText(df.format(reading));
                txtReading.setPadding(0,0,8,0);
                row.addView(txtReading);
                if (columnCount > 5){//Check Acc Reading is Available else not
                    accReading=resultSet.getFloat(6);
                    TextView txtAccReading=makeTableRowWithText(accReading.toString(),accReadingWidth,50,Gravity.RIGHT | Gravity.CENTER_VERTICAL,i);
                    txtAccReading.setText(df.format(accReading));
                    txtAccReading.setPadding(0,0,8,0);
                    row.addView(txtAccReading);
                }
                if (columnCount > 6){//Check Volume is Available else not
                    volume=resultSet.getFloat(7);
                    // x = i - 1 places the first row at 0, so IndexAxisValueFormatter finds this
                    // bar's label at the same index in VolumeLabels.
                    VolumeEntries.add(new BarEntry(i-1, volume));
                    VolumeLabels.add(resultSet.getString("Time"));
                }
                Layout_tblDate.addView(rowDateTime);
                Layout_tblReadings.addView(row);
            }
            // Called even when there is no volume column, in which case the chart gets empty entry
            // and label lists.
            FillChart();
        }catch (Exception ex)
        {
            // Any failure (driver, connection, date parse or SQL) stops the loop, keeps the rows
            // already added and shows the message in a toast.
            ex.printStackTrace();
            Toast.makeText(this, "Error in Meter Reading Minutes " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        finally
        {
            // Runs whether or not the query succeeded; con is still null if the connection was
            // never opened.
            SharedHelper.closeConnection(con);
        }
    }

    /**
     * Builds one table cell whose width is a share of the screen and whose background alternates
     * by Index.
     */
    public TextView makeTableRowWithText(String text, int widthInPercentOfScreenWidth, int HeightPercentage, int GRAVITY, int Index) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setTextSize(getResources().getDimension(R.dimen.HourTableText));
        // Multiplying before dividing keeps the integer result; 40 percent of a 1080 px wide
        // screen gives 40 * 1080 / 100 = 432 px.
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recyclableTextView.setGravity(GRAVITY);
        // Even Index values get rowcolor2 and odd ones rowcolor1; the header passes 1, so it
        // shares rowcolor1 with the first data row.
        if (Index % 2 == 0) {
            recyclableTextView.setBackground(getResources().getDrawable(R.drawable.rowcolor2));
        } else {
            recyclableTextView.setBackground(getResources().getDrawable(R.drawable.rowcolor1));
        }
        return recyclableTextView;
    }

    public void onHomeClick(View view) {
        // Goes to the dashboard, and finishAffinity closes this task's activities below it as
        // well.
        Intent intent = new Intent(ctx, SubscriberDashboard.class);
        ctx.startActivity(intent);
        finishAffinity();
    }

    private void FillChart(){
        // Formats with grouping and three decimals, so 1234.5 is drawn as "1,234.500".
        final DecimalFormat mFormat = new DecimalFormat("###,###,##0.000");

        BarDataSet BarSet = new BarDataSet(VolumeEntries,"");
        BarSet.setValueTextColor(getResources().getColor(R.color.Black));
        BarData BarChartData = new BarData(BarSet);
        // A bar width of 0.80 x-units leaves a 0.20 gap between neighbouring bars.
        BarChartData.setBarWidth(0.80f);
        BarSet.setValueFormatter(new LabelDecimalValueFormatter());

        // Bars whose value is exactly zero get no value label, and every other bar is labelled
        // through mFormat.
        BarSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if(value==0){
                    return "";
                }else {
                    return mFormat.format(value);
                }
            }
        });
        BarSet.setValueTextSize(8f);

        BarChart_Volume.setDrawValueAboveBar(true);
        BarChart_Volume.setFitBars(true);
        BarChart_Volume.setTouchEnabled(true);
        BarChart_Volume.setPinchZoom(false);
        BarChart_Volume.setDoubleTapToZoomEnabled(false);
        BarChart_Volume.setScaleXEnabled(false);
        BarChart_Volume.setScaleYEnabled(true);
        // Only scaling along Y is enabled, and it is capped at twice the normal size.
        BarChart_Volume.getViewPortHandler().setMaximumScaleY(2f); // allow 2x zoom
        BarChart_Volume.getLegend().setEnabled(false);
        BarChart_Volume.getDescription().setText("");
        BarChart_Volume.setData(BarChartData);

        YAxis leftAxis = BarChart_Volume.getAxisLeft();
        // Both value axes are hidden but kept at a minimum of 0, so every bar starts from the
        // baseline.
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = BarChart_Volume.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setAxisMinimum(0f);

        XAxis xAxis = BarChart_Volume.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // One label per entry, so each bar is named by its row's Time value rather than by a
        // numeric index.
        xAxis.setLabelCount(VolumeLabels.size());
        xAxis.setValueFormatter(new IndexAxisValueFormatter(VolumeLabels));
    }


    /**
     * Swaps the table and the chart; the button icon shows the view the next tap will open, a grid
     * while the chart is shown and bars while the table is shown.
     */
    public void onVolumeChartClick(View view) {
        if (Layout_Data.getVisibility() == View.VISIBLE) {
            Layout_Data.setVisibility(View.GONE);
            Layout_ChartVolume.setVisibility(View.VISIBLE);
            btnView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_grid), null);
        } else {
            Layout_Data.setVisibility(View.VISIBLE);
            Layout_ChartVolume.setVisibility(View.GONE);
            btnView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_bars), null);
        }
    }
    public void onCompanyNameClick(View view) {
        // Returns to company selection and closes this task's other activities.
        startActivity(new Intent(this,CompanySelection.class));
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (menu) icon opens the drawer from the start edge and consumes the event; other
        // items go to the default handling.
        if(item.getItemId()==android.R.id.home){
            mDrawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
