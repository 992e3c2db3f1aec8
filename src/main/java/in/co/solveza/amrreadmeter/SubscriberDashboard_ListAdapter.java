/*
 * Loads all meter readings for the current subscriber once, when the adapter is built, and turns
 * them into dashboard cards in a list. The constructor runs a database procedure through the jTDS
 * JDBC driver and groups consecutive result rows into one string list per meter, keyed 1, 2, 3 in
 * the order they arrive. getView reads the list at position+1 using the fixed indexes held in the
 * intCol fields. Each card shows the latest reading and a freshness colour based on the minutes
 * since that reading. It also shows one widget chosen by the widget type: a gauge, a stacked bar,
 * a switch, a door image or a motion image. Tapping a gauge or bar card opens a meter summary
 * screen.
 */
package in.co.solveza.amrreadmeter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.angads25.toggle.LabeledSwitch;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import de.nitri.gauge.Gauge;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class SubscriberDashboard_ListAdapter extends BaseAdapter {

    private Activity activity;
    private ResultSet rs1 = null;
    /**
     * Keys start at 1 and rise by one per meter, which is why getView looks up position+1. In each
     * value list, index 0 holds the meter's row count and indexes 1 to 16 line up with the intCol
     * fields. Index 17 onward holds the meter's later rows, each as value-plus-unit text.
     */
    LinkedHashMap<Integer, ArrayList<String>> mapMeter = new LinkedHashMap<>();
    ProgressDialog dialog;
    ProgressBar progressbar;

    /**
     * These are indexes into a meter's string list, not result-set columns. Index 0 is taken by
     * the row count, so WidgetType starts at 1. intColTotalizer, 17, points at the second row's
     * text and exists only when the count is above 1.
     */
    int intColWidgetType = 1, intColMeterID = 2, intColMeterName = 3, intColValue = 4;
    int intColDate = 5, intColTime = 6, intColMeterType = 7, intColUOM = 8, intColMinimum = 9, intColMaximum = 10;
    int intColMeterStatus = 11, intColTimeDiff = 12, intColStatusOn = 13, intColStatusOff = 14, intColColourOn = 15, intColColourOff = 16;
    int intColTotalizer = 17;
    /**
     * These fields are shared by all rows, and every gauge or bar card overwrites them in getView,
     * so they hold the limits of the card built most recently.
     */
    float MinLevel = 0, MaxLevel=0, MaxLevel_Adjust = 0;

    LinearLayout LayoutProgress ;

    public SubscriberDashboard_ListAdapter(Activity activity,String strConnectionString,String strUser,String strPassword) {
        this.activity = activity;
        Connection connection = null;

        try{
            // Loads the jTDS driver class so that DriverManager can open the connection string
            // passed in.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            connection = DriverManager.getConnection(strConnectionString, strUser, strPassword);




            // Looked up in the hosting activity's layout rather than in a row; the card click
            // handler shows it before opening the summary screen.
            progressbar = (ProgressBar) activity.findViewById(R.id.progressBar);


            // The subscriber comes from SharedHelper.SubscriberID as read at construction time.
            // Each meter in the result spans as many consecutive rows as its Cnt column says.
            PreparedStatement preparedStatement = connection.prepareStatement("EXEC USP_APP_S_00009_Subsciber_Reading ?");
            // The query waits at most 60 seconds; a timeout throws into the catch below and leaves
            // the map empty.
            preparedStatement.setQueryTimeout(60);
            preparedStatement.setInt(1,SharedHelper.SubscriberID);

            rs1 = preparedStatement.executeQuery();
            rs1.getMetaData();

            mapMeter.clear();
            Integer PrimaryRowID=0;
            SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy");

            // Each outer pass consumes one whole meter. The inner loop advances the cursor itself
            // for rows 2 to Cnt, so the next outer next() lands on the first row of the following
            // meter.
            while(rs1.next()){
                // Cnt is read only from a group's first row. A Cnt of 0 or less skips the inner
                // loop, so nothing is stored for that row.
                Integer metercounter = rs1.getInt("Cnt");
                ArrayList<String> MeterArray = new ArrayList<String>();

                // A meter spans "Cnt" consecutive rows; the first row carries the details, the rest only values
                for(int i=1;i<=metercounter;i++) {
                    // Worked example with Cnt 3: row 1 fills indexes 0 to 16, and rows 2 and 3 add
                    // indexes 17 and 18, e.g. "3.200 m3". The later rows are formatted with the
                    // device's default locale and are only displayed, never parsed back.
                    if (i==1) {
                        MeterArray.clear();
                        MeterArray.add(String.valueOf(metercounter));
                        MeterArray.add(String.valueOf(rs1.getInt("WidgetType")));
                        MeterArray.add(String.valueOf(rs1.getInt("MeterID")));
                        MeterArray.add(rs1.getString("MeterName"));
                        // Locale.US keeps a dot as the decimal separator so getView's
                        // Double.parseDouble and Float.parseFloat can read the value back. For
                        // example, 12.5 is stored as "12.500".
                        MeterArray.add(String.format(Locale.US, "%.3f",rs1.getDouble("Value")));
                        // A null reading date makes format throw, which ends loading in the catch;
                        // only meters stored before that point remain.
                        MeterArray.add(dt.format(rs1.getDate("ReadingDate")));
                        MeterArray.add(rs1.getString("ReadingTime"));
                        MeterArray.add(String.valueOf(rs1.getInt("MeterTypeID")));
                        MeterArray.add(rs1.getString("UOM"));
                        MeterArray.add(String.valueOf(rs1.getInt("MinimumValue")));
                        MeterArray.add(String.valueOf(rs1.getInt("MaximumValue")));
                        MeterArray.add(rs1.getString("MeterStatus"));
                        // TimeDiff is stored as text, but getView parses it as a whole number of
                        // minutes, so it must be numeric.
                        MeterArray.add(rs1.getString("TimeDiff"));
                        MeterArray.add(rs1.getString("StatusOn"));
                        MeterArray.add(rs1.getString("StatusOff"));
                        MeterArray.add(rs1.getString("ColourOn"));
                        MeterArray.add(rs1.getString("ColourOff"));
                    } else
                    {    MeterArray.add(String.format("%.3f",rs1.getDouble("Value"))+" "+rs1.getString("UOM"));
                    }

                    // The list is stored only after the group's last row has been read, and each
                    // stored meter takes the next key.
                    if (i==metercounter){
                        PrimaryRowID += 1;
                        mapMeter.put(PrimaryRowID,MeterArray);
                    } else{
                        // Moves the cursor to the next row of the same group; the outer while
                        // never sees these rows.
                        rs1.next();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
             // Any failure, from loading the driver to reading a column, is reported with one
             // toast. Meters stored before the failure still appear in the list.
             Toast.makeText(activity,"Error in Subscriber Dashboard List Adapter " + e.getMessage() ,Toast.LENGTH_LONG).show();
        } finally {
            // Runs on both success and failure. The rows have already been copied into mapMeter,
            // so getView never touches the database.
            SharedHelper.closeConnection(connection);
        }

    }

    @Override
    public int getCount() {
        // Returns one list row per meter group, not one per result row.
        return mapMeter.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the meter's data; getView reads mapMeter
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater layoutInflater = activity.getLayoutInflater();

        View rowView = convertView;

        // A recycled row keeps everything set for its previous meter. That is why the code below
        // first resets the freshness buttons and hides every widget before showing the ones this
        // meter needs.
        if (rowView == null)
        {
            rowView = layoutInflater.inflate(R.layout.list_subscriberdashboard,null);
        }

        try {

//=================LatestReading Display===============================================
            final CardView cardView = (CardView) rowView.findViewById(R.id.cardView_Dashboard);
            final TextView txtViewMeterID = (TextView) rowView.findViewById(R.id.txtView_MeterID);
            final TextView txtViewMeter = (TextView) rowView.findViewById(R.id.txtView_Meter);
            final TextView txtViewDate = (TextView) rowView.findViewById(R.id.txtView_Date);
            final TextView txtViewTime = (TextView) rowView.findViewById(R.id.txtView_Time);
            final TextView txtViewFlow = (TextView) rowView.findViewById(R.id.txtView_Flow);
            final TextView txtViewTotalizer = (TextView) rowView.findViewById(R.id.txtView_Totalizer);
            final TextView txtViewMeterReading = (TextView) rowView.findViewById(R.id.txtView_ReadingStatus);
            final TextView txtViewMeterStatus = (TextView) rowView.findViewById(R.id.txtView_MeterStatus);
            final TextView txtViewTimeDiff = (TextView) rowView.findViewById(R.id.txtView_TimeDiff);
            final TextView txtViewLive = (TextView) rowView.findViewById(R.id.txtView_Live);
            final TextView txtViewWidgetType = (TextView) rowView.findViewById(R.id.txtView_WidgetType);

            txtViewLive.setVisibility(View.GONE);

            final Button btnLive = (Button) rowView.findViewById(R.id.btn_Live);
            final Button btnHour = (Button) rowView.findViewById(R.id.btn_Hour);
            final Button btnDay = (Button) rowView.findViewById(R.id.btn_Day);
            final Button btnMonth = (Button) rowView.findViewById(R.id.btn_Month);

            LinearLayout Layout_Spacing = (LinearLayout) rowView.findViewById(R.id.Layout_Spacing);
            RelativeLayout Layout_Status = (RelativeLayout) rowView.findViewById(R.id.Layout_Status);
            final TextView txtViewMaxReading = (TextView) rowView.findViewById(R.id.txtView_MeterMax);

            BarChart chartReading = (BarChart) rowView.findViewById(R.id.BarChart_Reading);
            final Gauge gauge = (Gauge) rowView.findViewById(R.id.gauge1);

            Button btnOpenClose = (Button) rowView.findViewById(R.id.btn_OpenClose);
            RelativeLayout Layout_OpenClose = (RelativeLayout) rowView.findViewById(R.id.Layout_OpenClose);
            TextView txtViewOpenCloseStatus= (TextView) rowView.findViewById(R.id.txtView_OpenCloseStatus);
            ImageView imgOpenClose= (ImageView) rowView.findViewById(R.id.imgView_OpenClose);
            RelativeLayout Layout_DigitalIO= (RelativeLayout) rowView.findViewById(R.id.Layout_DigitalIO);
            ImageView imgDigitalIO = (ImageView) rowView.findViewById(R.id.imgView_DigitalIO);
            TextView txtViewDigitalIOStatus = (TextView) rowView.findViewById(R.id.txtView_DigitalIOStatus);

            LabeledSwitch labeledSwitch = (LabeledSwitch) rowView.findViewById(R.id.switch_MeterStatus);

            final ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

            // Keys start at 1, so list position 0 reads key 1. A position with no entry gives
            // null, and the resulting exception is caught at the end.
            ArrayList<String> MeterArray = mapMeter.get(position+1);

            txtViewMeterID.setText(MeterArray.get(intColMeterID));
            txtViewMeter.setText(MeterArray.get(intColMeterName));
            // Shows the first row's value with its unit, e.g. "12.500 kWh".
            txtViewFlow.setText(MeterArray.get(intColValue)+" "+MeterArray.get(intColUOM));
            txtViewDate.setText(MeterArray.get(intColDate));
            txtViewTime.setText(MeterArray.get(intColTime));
            txtViewMaxReading.setText(MeterArray.get(intColMaximum));
            txtViewMeterStatus.setText(MeterArray.get(intColMeterStatus));
            txtViewTimeDiff.setText(MeterArray.get(intColTimeDiff));
            txtViewWidgetType.setText(MeterArray.get(intColWidgetType));

            Integer isOn = 0;
            // A reading above zero counts as on: the on-status text is shown, and isOn later
            // drives the switch, door and motion widgets. Zero or a negative value shows the off
            // text.
            if (Double.parseDouble(MeterArray.get(intColValue)) >0) {
                txtViewMeterReading.setText(MeterArray.get(intColStatusOn));
                isOn =1;
            } else {
                txtViewMeterReading.setText(MeterArray.get(intColStatusOff));
            }

            // All four freshness buttons start as unfilled circles so a recycled row drops the
            // filled circle of an earlier meter. The branch below then fills exactly one.
            btnLive.setCompoundDrawablesWithIntrinsicBounds( activity.getResources().getDrawable( R.drawable.circle_unfilled_green ), null, null, null );
            btnHour.setCompoundDrawablesWithIntrinsicBounds( activity.getResources().getDrawable( R.drawable.circle_unfilled_blue ), null, null, null );
            btnDay.setCompoundDrawablesWithIntrinsicBounds( activity.getResources().getDrawable( R.drawable.circle_unfilled_orange ), null, null, null );
            btnMonth.setCompoundDrawablesWithIntrinsicBounds( activity.getResources().getDrawable( R.drawable.circle_unfilled_red ), null, null, null );

            txtViewMeterStatus.setVisibility(View.VISIBLE);
            txtViewLive.setVisibility(View.VISIBLE);

            // Worked example: 45 minutes fails the first test, passes the 16 to 60 test, and fills
            // the blue hour circle. Text that is not a whole number throws into the catch.
            int TimeDiff = Integer.parseInt(MeterArray.get(intColTimeDiff));

            // Only the live branch hides the status text and shows the live label. The other
            // branches keep the status text visible, recolour it, and hide the live label.
            if(TimeDiff <=15){
// Live(Green) = 0-15 mins
                btnLive.setCompoundDrawablesWithIntrinsicBounds( activity.getResources().getDrawable( R.drawable.circle_filled_green ), null, null, null );
                txtViewMeterStatus.setTextColor(activity.getResources().getColor(R.color.ActiveGreen));
                txtViewMeterStatus.setVisibility(View.GONE);
                txtViewLive.setTextColor(activity.getResources().getColor(R.color.ActiveGreen));
                txtViewLive.setVisibility(View.VISIBLE);


            } else if((Integer.parseInt(MeterArray.get(intColTimeDiff)) >15) && (Integer.parseInt(MeterArray.get(intColTimeDiff)) <=60)){
// Hour(Blue) = 16-60 mins
                btnHour.setCompoundDrawablesWithIntrinsicBounds( activity.getResources().getDrawable( R.drawable.circle_filled_blue ), null, null, null );
                txtViewMeterStatus.setTextColor(activity.getResources().getColor(R.color.Caption1));
                txtViewLive.setVisibility(View.GONE);


            } else if ((Integer.parseInt(MeterArray.get(intColTimeDiff)) >60) && (Integer.parseInt(MeterArray.get(intColTimeDiff)) <=24*60)){
// Day(Orange) = 60-1440 mins
                btnDay.setCompoundDrawablesWithIntrinsicBounds( activity.getResources().getDrawable( R.drawable.circle_filled_orange ), null, null, null );
                txtViewMeterStatus.setTextColor(activity.getResources().getColor(R.color.Orange));
                txtViewLive.setVisibility(View.GONE);


            } else {
// Month(Red) = > 1440 mins
                btnMonth.setCompoundDrawablesWithIntrinsicBounds( activity.getResources().getDrawable( R.drawable.circle_filled_red ), null, null, null );
                txtViewMeterStatus.setTextColor(activity.getResources().getColor(R.color.color_red));
                txtViewLive.setVisibility(View.GONE);

            }

            //----------------------------------------------------------------------

            int WidgetType=Integer.parseInt(txtViewWidgetType.getText().toString());
//=================LatestReading Display===============================================

            chartReading.setVisibility(View.GONE);
            // Every widget, the flow and totalizer labels, and the open/close and digital layouts
            // start hidden. The matching WidgetType branch below shows only its own pieces, so a
            // type outside 1 to 5 leaves just the header details.
            gauge.setVisibility(View.GONE);

            txtViewFlow.setVisibility(View.GONE);
            txtViewTotalizer.setVisibility(View.GONE);
            txtViewMeterReading.setVisibility(View.GONE);
            labeledSwitch.setVisibility(View.GONE);

            btnOpenClose.setVisibility(View.GONE);
            Layout_DigitalIO.setVisibility(View.GONE);
            Layout_OpenClose.setVisibility(View.GONE);

if (WidgetType == 1) {
//===================Speedometer===================================================
    Layout_Spacing.setVisibility(View.VISIBLE);
    Layout_Status.setVisibility(View.VISIBLE);
    //========================================================================
    MaxLevel = Float.parseFloat(MeterArray.get(intColMaximum)); //Meter Max value
    // The limits come from the integer text stored in the constructor and feed both the gauge and
    // the bar chart.
    MinLevel = Float.parseFloat(MeterArray.get(intColMinimum));; //Meter Min value

        //=====================SpeedoMeter=====================================
        chartReading.setVisibility(View.GONE);
        gauge.setVisibility(View.VISIBLE);

        gauge.setMinValue(MinLevel);
        gauge.setMaxValue(MaxLevel);
        // 120 nicks of MaxLevel/100 each span 1.2 times the maximum. For a maximum of 500 that is
        // 5 per nick and 600 in all.
        gauge.setValuePerNick((MaxLevel / 100));
        gauge.setTotalNicks(120);
        txtViewFlow.setVisibility(View.VISIBLE);

        // To resize card
        int cardHeight = (int) activity.getResources().getDimension(R.dimen.CardHeight_Meter);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        layoutParams.height = cardHeight;
        cardView.setLayoutParams(layoutParams);

        //labels Start

        if(Integer.parseInt(MeterArray.get(0))>1){
            txtViewTotalizer.setText(MeterArray.get(intColTotalizer));
            txtViewTotalizer.setVisibility(View.VISIBLE);
        }else{
            txtViewTotalizer.setVisibility(View.GONE);
        }

        // The needle takes the first row's value, parsed back from the dot-decimal text built in
        // the constructor.
        gauge.setValue(Float.parseFloat(MeterArray.get(intColValue)));
        gauge.setLowerText(MeterArray.get(intColUOM));
        //labels End
//====================BarChart==================================================
} else if (WidgetType == 2){
        Layout_Spacing.setVisibility(View.VISIBLE);
        Layout_Status.setVisibility(View.VISIBLE);
        //========================================================================
        MaxLevel = Float.parseFloat(MeterArray.get(intColMaximum)); //Meter Max value
        MinLevel = Float.parseFloat(MeterArray.get(intColMinimum));; //Meter Min value

        //==================BarChart===========================================
        chartReading.setVisibility(View.VISIBLE);
        gauge.setVisibility(View.GONE);
        txtViewFlow.setVisibility(View.VISIBLE);

        // To resize card
        int cardHeight = (int) activity.getResources().getDimension(R.dimen.CardHeight_Meter);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        layoutParams.height = cardHeight;

        // entries is created fresh in each getView call, so this starts from an empty list; the
        // chart gets a single stacked entry at x 0.
        entries.clear();

        // Worked example: a value of 30 with a maximum of 100 gives a stack of 30 and 70 that
        // fills the axis exactly. A value above the maximum gives a negative second segment.
        Float fltValue = Float.parseFloat(MeterArray.get(intColValue));


        // Stacked bar: current value plus the remainder up to the maximum
        entries.add(new BarEntry(0, new float[] { fltValue,  (MaxLevel - fltValue)}));

        BarDataSet dataSet = new BarDataSet(entries, "");

        BarData data = new BarData(dataSet);
        float barWidth = 0.5f; // 50% of 1f
        data.setBarWidth(barWidth);
        chartReading.setData(data);

        chartReading.getDescription().setEnabled(false);
        // The two colours apply to the stack segments in order: first the reading, then the
        // remainder up to the maximum.
        dataSet.setColors(new int[] { ContextCompat.getColor(activity, R.color.RowColor2), ContextCompat.getColor(activity, R.color.RowColor1) });
        dataSet.setValueTextSize(10f);


        XAxis lbl = chartReading.getXAxis();
        lbl.setDrawLabels(true);
        // At most one label is drawn, and the formatter below prints text only at x 0, where the
        // single bar sits. The bar is therefore captioned with the meter's maximum.
        lbl.setLabelCount(1,false);
        lbl.setPosition(XAxis.XAxisPosition.TOP);
        lbl.setEnabled(true);
        lbl.setDrawGridLines(false);

        lbl.setValueFormatter(new IAxisValueFormatter(){
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The label reads the maximum from the row's text view each time the axis is
                // drawn, not from a value copied here.
                if(value ==0) {
                    return txtViewMaxReading.getText().toString();
                }
                else{
                    return "";//This indicates that no label will be drawn
                }
            }
        });

        YAxis leftAxis = chartReading.getAxisLeft();
        YAxis rightAxis = chartReading.getAxisRight();

        leftAxis.setAxisMinimum(0f);
        // Both axes run from 0 to the meter maximum, so a full-height stack means the reading
        // equals the maximum. The left axis is hidden and the right axis shows the scale.
        leftAxis.setAxisMaximum(MaxLevel);
        leftAxis.setEnabled(false);

        rightAxis.setAxisMinimum(0);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMaximum(MaxLevel);
        rightAxis.setDrawTopYLabelEntry(false);


        // Touch, pinch zoom and double-tap zoom are turned off, so the chart is display-only.
        chartReading.setTouchEnabled(false);
        chartReading.setPinchZoom(false);
        chartReading.setDoubleTapToZoomEnabled(false);

        chartReading.getLegend().setEnabled(false);

        chartReading.getDescription().setText("");


        //labels End

//====================DigitalMeter==========================================
} else if (WidgetType == 3) {

    // Digital-style cards hide the spacing and status rows and use the shorter digital card
    // height.
    Layout_Spacing.setVisibility(View.GONE);
    Layout_Status.setVisibility(View.GONE);

    // To resize card
    int digitalcardHeight = (int) activity.getResources().getDimension(R.dimen.CardHeight_DigitalMeter);
    RelativeLayout.LayoutParams deigitallayoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
    deigitallayoutParams.height = digitalcardHeight;
    cardView.setLayoutParams(deigitallayoutParams);

    labeledSwitch.setVisibility(View.VISIBLE);

    Drawable drawableLeftiOn= activity.getResources().getDrawable(R.drawable.ic_home);
    labeledSwitch.setBackground(drawableLeftiOn);

    // The switch cannot be clicked, focused or enabled, so it only reflects isOn and never changes
    // on user input.
    labeledSwitch.setClickable(false);
    labeledSwitch.setFocusable(false);
    labeledSwitch.setEnabled(false);

    if (isOn ==1) {
        labeledSwitch.setOn(true);
        labeledSwitch.setLabelOn(txtViewMeterReading.getText().toString().toUpperCase());
        labeledSwitch.setColorDisabled(activity.getResources().getColor(R.color.ActiveGreen));

        //================Text color========================//
        labeledSwitch.setColorDisabled(Color.parseColor(MeterArray.get(intColColourOn)));

    } else {
        labeledSwitch.setOn(false);
        labeledSwitch.setColorDisabled(activity.getResources().getColor(R.color.color_red));
        labeledSwitch.setLabelOff(txtViewMeterReading.getText().toString().toUpperCase());

        //================Text color========================//
        labeledSwitch.setColorDisabled(Color.parseColor(MeterArray.get(intColColourOff)));

    }


//=========================Open/Close Door==============================================
} else if (WidgetType == 4) {

    Layout_Spacing.setVisibility(View.GONE);
    Layout_Status.setVisibility(View.GONE);
    Layout_OpenClose.setVisibility(View.VISIBLE);

    // To resize card
    int digitalcardHeight = (int) activity.getResources().getDimension(R.dimen.CardHeight_DigitalMeter);
    RelativeLayout.LayoutParams deigitallayoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
    deigitallayoutParams.height = digitalcardHeight;
    cardView.setLayoutParams(deigitallayoutParams);

    // Repeats the on or off status text chosen earlier, in upper case.
    txtViewOpenCloseStatus.setText(txtViewMeterReading.getText().toString().toUpperCase());

    if (isOn ==1) {
        // An on reading shows the closed-door image and an off reading shows the open-door image.
        // In both cases the colour from the data becomes the final text colour, replacing the
        // resource colour.
        imgOpenClose.setBackground(activity.getResources().getDrawable(R.drawable.doorclosed));
        txtViewOpenCloseStatus.setTextColor(activity.getResources().getColor(R.color.color_red));

        //================Text color========================//
        txtViewOpenCloseStatus.setTextColor(Color.parseColor(MeterArray.get(intColColourOn)));

    } else {

        imgOpenClose.setBackground(activity.getResources().getDrawable(R.drawable.dooropen));
        txtViewOpenCloseStatus.setTextColor(activity.getResources().getColor(R.color.ActiveGreen));

        //================Text color========================//
        txtViewOpenCloseStatus.setTextColor(Color.parseColor(MeterArray.get(intColColourOff)));
    }


//==================Motion Detection==============================================
} else if (WidgetType == 5) {

        Layout_Spacing.setVisibility(View.GONE);
        Layout_Status.setVisibility(View.GONE);

        // To resize card
        int digitalcardHeight = (int) activity.getResources().getDimension(R.dimen.CardHeight_DigitalMeter);
        RelativeLayout.LayoutParams deigitallayoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        deigitallayoutParams.height = digitalcardHeight;
        cardView.setLayoutParams(deigitallayoutParams);

        Layout_DigitalIO.setVisibility(View.VISIBLE);

        // Repeats the on or off status text chosen earlier, in upper case, under the motion image.
        txtViewDigitalIOStatus.setText(txtViewMeterReading.getText().toString().toUpperCase());

        if (isOn ==1) {
        // On shows the motion-found image and off shows the motion-not-found image. The data's on
        // or off colour replaces the resource colour as the final text colour.
        imgDigitalIO.setBackground(activity.getResources().getDrawable(R.drawable.motionfound));
        txtViewDigitalIOStatus.setTextColor(activity.getResources().getColor(R.color.ActiveGreen));

        //================Text color========================//
        txtViewDigitalIOStatus.setTextColor(Color.parseColor(MeterArray.get(intColColourOn)));

    } else {

        imgDigitalIO.setBackground(activity.getResources().getDrawable(R.drawable.motionnotfound));
        txtViewDigitalIOStatus.setTextColor(activity.getResources().getColor(R.color.color_red));

        //================Text color========================//
        txtViewDigitalIOStatus.setTextColor(Color.parseColor(MeterArray.get(intColColourOff)));
    }

}

        //================onClick===================================

     rowView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // WidgetType is captured from this getView call, so only gauge and bar cards respond
             // to taps; switch, door and motion cards ignore them.
             if (WidgetType ==1 || WidgetType ==2) {
                 // Shows the activity's progress bar just before the summary screen starts;
                 // nothing in this adapter hides it again.
                 progressbar.setVisibility(View.VISIBLE);
                 Intent I = new Intent(view.getContext(), Meter_Summary.class);
                 // The ID and name are read back from the row's text views, so they match what the
                 // card shows.
                 I.putExtra("MeterID", Integer.parseInt(txtViewMeterID.getText().toString()));
                 I.putExtra("Meter", txtViewMeter.getText().toString());
                 view.getContext().startActivity(I);
             }
         }
     });
        //================End onClick===============================


        } catch (Exception ex) {
            ex.printStackTrace();
             // A failure stops filling the card at that step and shows a toast. The row is still
             // returned, so it may keep values from an earlier meter.
             Toast.makeText(activity,"Error in Dashboard List Adapter getView " + ex.getMessage(),Toast.LENGTH_LONG).show();
        }

        return rowView;
    }

}
